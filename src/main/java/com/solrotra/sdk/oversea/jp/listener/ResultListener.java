package com.solrotra.sdk.oversea.jp.listener;

public interface ResultListener<T> {

    void onResult(T presenter);

    void onProgress(int progress);
}

package com.solrotra.sdk.oversea.jp.core.http.callback;

import com.solrotra.sdk.oversea.jp.core.http.converter.Converter;

/**
 * Outcome of one request, delivered on the main thread: onSuccess for any HTTP answer (whatever
 * its status), onFailure for transport errors.
 */
public abstract class ResponseCallback<T> {

    /**
     * Runs on the network thread before onSuccess is posted.
     */
    private final Converter<T> converter;

    public ResponseCallback(Converter<T> converter) {
        this.converter = converter;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public abstract void onSuccess(int httpCode, T body);

    public abstract void onFailure(Throwable throwable);
}

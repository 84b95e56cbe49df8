/*
 * Single-method callback through which the SDK hands each RSResult to the game.
 */
package com.solrotra.sdk.oversea.jp.api;

import android.support.annotation.NonNull;

public interface RSCallback<T> {

    void onResult(@NonNull RSResult<T> result);
}

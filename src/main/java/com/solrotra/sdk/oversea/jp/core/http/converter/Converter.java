package com.solrotra.sdk.oversea.jp.core.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into a value; runs on the network thread.
 */
public interface Converter<T> {

    /**
     * Throwing here turns the whole response into onFailure.
     */
    T convert(ResponseBody body) throws IOException;
}

/*
 * Reads the whole response body as text; a missing body becomes "".
 */
package com.solrotra.sdk.oversea.jp.core.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

public class StringConverter implements Converter<String> {

    @Override
    public String convert(ResponseBody body) throws IOException {
        return body == null ? "" : body.string();
    }
}

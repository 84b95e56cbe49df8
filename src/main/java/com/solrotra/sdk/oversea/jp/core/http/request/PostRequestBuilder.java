/*
 * Builds a POST request whose form-encoded body holds the params in insertion order, sent to the
 * resolved URL unchanged.
 */
package com.solrotra.sdk.oversea.jp.core.http.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * POST: params go into a form body.
 */
public class PostRequestBuilder extends RequestBuilder {

    @Override
    protected Request build(Request.Builder builder, HttpUrl url) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key or value are left out of the form.
            if (entry.getKey() != null && entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.url(url).post(body.build()).build();
    }
}

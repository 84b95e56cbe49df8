/*
 * Builds a GET request by appending each param to the resolved URL's query, after any query the
 * URL already has.
 */
package com.solrotra.sdk.oversea.jp.core.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET: params go into the query.
 */
public class GetRequestBuilder extends RequestBuilder {

    @Override
    protected Request build(Request.Builder builder, HttpUrl url) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key or value are skipped instead of being sent.
            if (entry.getKey() != null && entry.getValue() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}

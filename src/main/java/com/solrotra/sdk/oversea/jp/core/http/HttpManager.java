package com.solrotra.sdk.oversea.jp.core.http;

import com.solrotra.sdk.oversea.jp.core.http.request.GetRequestBuilder;
import com.solrotra.sdk.oversea.jp.core.http.request.PostRequestBuilder;
import com.solrotra.sdk.oversea.jp.core.http.request.RequestBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP layer: holds the OkHttp client and the optional base URL, and starts
 * request builders.
 */
public class HttpManager {

    private static final HttpManager instance = new HttpManager();

    /**
     * volatile so a client or base URL set on one thread is seen by the network path.
     */
    private static volatile OkHttpClient client;
    private static volatile HttpUrl baseUrl;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return instance;
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        // setClient must come before the first request; otherwise a default client is created here
        // and kept.
        OkHttpClient c = client;
        if (c == null) {
            synchronized (HttpManager.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
                c = client;
            }
        }
        return c;
    }

    /**
     * Points every request at another server: its scheme, host and port replace the request's,
     * the request keeps its own path and query.
     */
    public static void setBaseUrl(String url) {
        baseUrl = HttpUrl.get(url);
    }

    /** The URL a request for url is sent to, after the base URL (if set) is applied. */
    public static HttpUrl resolve(String url) {
        // HttpUrl.get throws on a malformed URL; RequestBuilder turns that into onFailure.
        HttpUrl httpUrl = HttpUrl.get(url.trim());
        HttpUrl base = baseUrl;
        if (base == null) {
            return httpUrl;
        }
        return httpUrl.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }

    /** Starts a POST request. */
    public RequestBuilder url(String url) {
        // Instance method, unlike the static get().
        return new PostRequestBuilder().url(url);
    }

    /** Starts a GET request; call url(..) on it. */
    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }
}

/*
 * Sends GET and POST requests through HttpManager using one shared instance, whose constructor
 * installs an OkHttpClient with 15-second connect, read and write timeouts. Each request method
 * follows the same order: build headers with RequestParams.buildBaseParams, build and sign
 * parameters with RequestParams.buildParams, log them, call the callback's onStart, then enqueue.
 * The enqueued callback reports back to the HttpCallback, passing the URL as its tag. The Tag
 * variants also attach a caller tag object to the request and add its string form to the log,
 * while post and get send only the fixed header.
 */
package com.solrotra.sdk.oversea.jp.api2;

import android.content.Context;

import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.core.http.HttpManager;
import com.solrotra.sdk.oversea.jp.core.http.request.GetRequestBuilder;
import com.solrotra.sdk.oversea.jp.core.http.request.PostRequestBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiClient {

    /**
     * Prefixes that RequestParams puts on its request and signature log lines.
     */
    public static final String requestLogTag = "HTTP_API_REQUEST : ";
    public static final String signLogTag = "HTTP_API_SIGN : ";
    public static final String responseLogTag = "HTTP_API_RESPONSE : ";

    //连接、写入、读取
    private static final int connectTimeout = 15;
    private static final int writeTimeout = 15;
    private static final int readTimeout = 15;

    /**
     * Created lazily on the first getInstance call; building it replaces the client held by
     * HttpManager.
     */
    private static ApiClient instance;

    private ApiClient() {
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        HttpManager.setClient(okHttpClient);
    }

    /**
     * The null check outside the lock skips synchronizing once the instance exists, and
     * createInstance repeats the check while holding the class lock before constructing.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            return createInstance();
        } else {
            return instance;
        }
    }

    private static ApiClient createInstance() {
        synchronized (ApiClient.class) {
            if (instance == null) {
                instance = new ApiClient();
            }
        }
        return instance;
    }

    /**
     * The caller's headers are merged over the fixed api_type header. The tag must not be null,
     * because its toString is logged before the request is built.
     */
    public void postWithTag(Context context, Object tag, String url, Map<String, String> headerMap, HashMap<String, String> params, boolean addCommonParams, HttpCallback callback) {
        Map<String, String> headers = RequestParams.buildBaseParams(headerMap);
        Map<String, String> paramObj = RequestParams.buildParams(context, params, addCommonParams);
        RequestParams.logRequest(url, headers, paramObj, tag.toString());
        // onStart runs on the calling thread before the request is enqueued, so it always comes
        // before any response or error callback.
        callback.onStart();

        // HttpManager.getInstance() is cast to a POST builder here, while the GET methods cast
        // HttpManager.get() to a GET builder, so these casts depend on what those factories
        // return.
        PostRequestBuilder builder = (PostRequestBuilder)HttpManager.getInstance().url(url).tag(tag);
        builder.headers(headers);
        builder.params(paramObj);
        builder.enqueue(
                RequestParams.createCallback(
                        url,
                        callback
                )
        );
    }

    public void getWithTag(Context context, Object tag, String url, Map<String, String> headerMap, HashMap<String, String> params, boolean addCommonParams, HttpCallback callback) {
        Map<String, String> headers = RequestParams.buildBaseParams(headerMap);
        Map<String, String> paramObj = RequestParams.buildParams(context, params, addCommonParams);
        RequestParams.logRequest(url, headers, paramObj, tag.toString());
        callback.onStart();

        GetRequestBuilder builder = (GetRequestBuilder)HttpManager.get().url(url).tag(tag);
        builder.headers(headers);
        builder.params(paramObj);
        builder.enqueue(
                RequestParams.createCallback(
                        url,
                        callback
                )
        );
    }

    /**
     * Same flow as postWithTag but with no caller headers and no request tag. The URL given to
     * createCallback is the tag the HttpCallback receives.
     */
    public void post(Context context, String url, Map<String, String> params, boolean addCommonParams, HttpCallback callback) {
        Map<String, String> headers = RequestParams.buildBaseParams(null);
        Map<String, String> paramObj = RequestParams.buildParams(context, params, addCommonParams);
        RequestParams.logRequest(url, headers, paramObj);
        callback.onStart();

        PostRequestBuilder builder = (PostRequestBuilder)HttpManager.getInstance().url(url);
        builder.headers(headers);
        builder.params(paramObj);
        builder.enqueue(
                RequestParams.createCallback(
                        url,
                        callback
                )
        );
    }

    public void get(Context context, String url, Map<String, String> params, boolean addCommonParams, HttpCallback callback) {
        Map<String, String> headers = RequestParams.buildBaseParams(null);
        Map<String, String> paramObj = RequestParams.buildParams(context, params, addCommonParams);
        RequestParams.logRequest(url, headers, paramObj);
        callback.onStart();

        GetRequestBuilder builder = (GetRequestBuilder)HttpManager.get().url(url);
        builder.headers(headers);
        builder.params(paramObj);
        builder.enqueue(
                RequestParams.createCallback(
                        url,
                        callback
                )
        );
    }

    /**
     * A null base URL is ignored, leaving HttpManager's current base URL in place.
     */
    public void setBaseUrl(String baseUrl) {
        if (null != baseUrl) {
            HttpManager.setBaseUrl(baseUrl);
        }
    }

}

package com.solrotra.sdk.oversea.jp.api.callback;

import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The callback of every SDK request. The HTTP layer calls onResponse / onError(tag, ..) on the
 * main thread; the body is parsed into an HttpResponse and handed to onResult, then onFinish runs.
 */
public abstract class HttpCallback {

    /** Called by ApiClient before the request is sent. */
    public void onStart() {
    }

    /** Called after onResult or onError. */
    public void onFinish() {
    }

    public abstract void onResult(int httpCode, HttpResponse<String> response);

    public abstract void onError(Throwable throwable);

    public void onResponse(String tag, int httpCode, String body) {
        // finally makes onFinish run even when onResult throws; that exception still reaches the
        // caller.
        try {
            onResult(httpCode, parse(httpCode, body));
        } finally {
            onFinish();
        }
    }

    public void onError(String tag, Throwable throwable) {
        try {
            onError(throwable);
        } finally {
            onFinish();
        }
    }

    /**
     * {"code":..,"msg":..,"data":..} → its code, msg and data as text (an object or array as its
     * JSON text); any other body → code = httpCode, msg = body, no data.
     */
    static HttpResponse<String> parse(int httpCode, String body) {
        // A null body gives code = httpCode, a null msg and no data.
        if (body != null) {
            try {
                // trim allows surrounding whitespace. nextValue reads only the first JSON value,
                // so text after it is ignored.
                Object value = new JSONTokener(body.trim()).nextValue();
                if (value instanceof JSONObject && ((JSONObject) value).has("code")) {
                    JSONObject json = (JSONObject) value;
                    Object msg = json.opt("msg");
                    Object data = json.opt("data");
                    // E.g. {"code":0,"msg":null,"data":{"a":1}} gives 0, "" and "{\"a\":1}". A
                    // non-numeric code falls back to httpCode.
                    return new HttpResponse<>(
                            json.optInt("code", httpCode),
                            msg == null || msg == JSONObject.NULL ? "" : msg.toString(),
                            data == null || data == JSONObject.NULL ? null : data.toString());
                }
            } catch (JSONException ignored) {
                // not JSON: handled below
            }
        }
        // E.g. a 502 answer with body "Bad Gateway" gives code 502 and msg "Bad Gateway".
        return new HttpResponse<>(httpCode, body, null);
    }
}

/*
 * Builds the header and parameter maps for ApiClient requests and signs the parameters.
 * buildParams can merge device and app fields from buildDeviceParams, then overlays caller
 * parameters, so caller values win on duplicate keys. It trims every value and hands the map to
 * signParams, which adds a "sign" entry computed from the sorted pairs and the app key from
 * SdkManager. createCallback adapts the HTTP layer's response callback to HttpCallback, logRequest
 * writes request details through Logger, and requestToken posts its own fields to the token
 * endpoint without the common ones.
 */
package com.solrotra.sdk.oversea.jp.api2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.core.http.callback.ResponseCallback;
import com.solrotra.sdk.oversea.jp.core.http.converter.StringConverter;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.core.util.Md5Util;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class RequestParams {


    public static Map<String, String> buildParams(@NonNull Context context, Map<String, String> params, boolean addCommonParams) {
        Map<String, String> paramMap = new HashMap<>();
        if (addCommonParams) {
            paramMap.putAll(buildDeviceParams(context));
        }

        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null caller value is sent as the literal string "null" rather than dropped, so
                // it is both signed and transmitted; for example {"uid": null} becomes uid=null.
                if (entry.getValue() == null) {
                    paramMap.put(entry.getKey(), "null");
                } else {
                    paramMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Values are trimmed in place after merging, so the text sent matches the text signParams
        // hashes.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            entry.setValue(entry.getValue().trim());
        }
        return signParams(paramMap);
    }

    /**
     * A caller header with the key api_type overwrites the fixed entry; a null map yields just
     * that one header.
     */
    public static Map<String, String> buildBaseParams( Map<String, String> params) {
        Map<String, String> paramMap = new HashMap<>();

        paramMap.put("api_type", "rastar_na_android");

        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramMap.put(entry.getKey(), entry.getValue());
            }
        }

        return paramMap;
    }

    /**
     * These common fields are added only when addCommonParams is true. ad_id is included only if a
     * non-empty value is stored under "ad_id" in the "rs_sdk_config" preferences; otherwise it is
     * absent from both the request and the signature.
     */
    private static Map<String, String> buildDeviceParams(@NonNull Context context) {
        Map<String, String> paramMap = new HashMap<>();

        paramMap.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
        paramMap.put("cch_id", SdkManager.getInstance().getCchId());
        paramMap.put("app_id", SdkManager.getInstance().getAppId());
        paramMap.put("md_id", SdkManager.getInstance().getMdId());
        paramMap.put("sys_language", CryptoUtils.getSystemLanguage());
        paramMap.put("time_zone", CryptoUtils.getTimeZone());
        paramMap.put("device_id", DeviceInfo.getDeviceId(context));
        paramMap.put("sdk_ver", "1.1.1");

        String ad_id = new PreferenceStore(context, "rs_sdk_config").getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            paramMap.put("ad_id", ad_id);
        }

        return paramMap;
    }

    // Sign: sorted non-empty "key=value&" pairs followed by the app key, MD5 in lower case
    public static Map<String, String> signParams(Map<String, String> params) {
        // The map is changed in place, so the caller's map gains the "sign" key; a null map is
        // returned as null with no signature.
        if (null != params) {
            String[] keys = new String[params.keySet().size()];

            int ptr = 0;
            for (String key : params.keySet()) {
                keys[ptr] = key;
                ptr++;
            }

            // Sorting fixes the order of the signed string. For example, {b="2", a="1", c=""}
            // sorts to a, b, c, and c is skipped as empty, giving "a=1&b=2&" before the app key is
            // appended.
            Arrays.sort(keys);

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < params.keySet().size(); i++) {
                String key = keys[i];
                String rawValue = params.get(key);

                // Empty values are left out of the signed string but stay in the map that is sent.
                if (!TextUtils.isEmpty(rawValue)) {
                    String value = rawValue.trim();
                    sb.append(key).append("=").append(value).append("&");
                }
            }

            Logger.log(ApiClient.signLogTag + "before sign --> " + sb.toString());
            sb.append(SdkManager.getInstance().getAppKey());
            String sign = Md5Util.md5(sb.toString()).toLowerCase();
            Logger.log(ApiClient.signLogTag + "sign data --> " + sign);
            params.put("sign", sign);
        }
        return params;
    }

    /**
     * ApiClient passes the request URL as the tag, so HttpCallback implementations can tell
     * responses apart by URL. The StringConverter delivers the response body as a String.
     */
    public static ResponseCallback<String> createCallback(final String tag, final HttpCallback callback) {

        return new ResponseCallback<String>(new StringConverter()) {
            @Override
            public void onSuccess(int code, String response) {
                callback.onResponse(tag, code, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onError(tag, throwable);
            }
        };
    }

    /**
     * Writes two log lines. One is a multi-line dump of the url, headers, params and any extra
     * strings. The other is a query-style line such as "url?a=1&b=2&", built from the params only,
     * with headers left out.
     */
    public static void logRequest(String url, Map<String, String> headers, Map<String, String> params, String... logString) {
        StringBuilder logBuilder = new StringBuilder();
        StringBuilder urlBuilder = new StringBuilder();

        // When url is empty, the query line starts directly with the params.
        if (!TextUtils.isEmpty(url)) {
            logBuilder.append("url -> ").append(url).append("\n");
            urlBuilder.append(url).append("?");
        }

        if (headers != null && headers.size() > 0) {
            logBuilder.append("header ==>> \n");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                logBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
        }

        if (params != null && params.size() > 0) {
            logBuilder.append("params ==>> \n");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                logBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");

                urlBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }


        // Extra strings are joined by newlines, with no trailing newline after the last one.
        if (logString != null && logString.length > 0) {
            for (int i = 0; i < logString.length - 1; i++) {
                logBuilder.append(logString[i]).append("\n");
            }
            logBuilder.append(logString[logString.length - 1]);
        }

        Logger.log(ApiClient.requestLogTag +  logBuilder.toString());
        Logger.log(ApiClient.requestLogTag +  urlBuilder.toString());
    }

    /**
     * Posts with addCommonParams false, so only these five fields plus the sign reach the token
     * endpoint. The random value falls between 0 and 99999998 inclusive.
     */
    public static void requestToken(Context context, HttpCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        final Random r = new Random();
        paramMap.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
        paramMap.put("random", String.valueOf(r.nextInt(99999999)));
        paramMap.put("cch_id", SdkManager.getInstance().getCchId());
        paramMap.put("app_id", SdkManager.getInstance().getAppId());
        paramMap.put("md_id", SdkManager.getInstance().getMdId());

        ApiClient.getInstance().post(
                context,
                ApiUrls.tokenUrl,
                paramMap,
                false,
                callback
        );
    }
}

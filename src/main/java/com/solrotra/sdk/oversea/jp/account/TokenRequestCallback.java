/*
 * Second step of silent login: handles the verify-token response that AccountManager.startLogin
 * requested. On HTTP 200 with body code 200 it builds the silent-login form from the stored user
 * info, device brand and model, Android ID and the token. It posts that form with a
 * VisitorLoginCallback, which reads this object's fields. A failed token response or an error goes
 * straight to onLoginResult as 400, and errors are also reported to TrackManager.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.app.Activity;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api2.ApiUrls;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.jp.user.entity.UserInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;

class TokenRequestCallback extends HttpCallback
{
    final AccountManager accountManager;
    final Activity activity;
    final RSCallback callback;

    TokenRequestCallback(AccountManager accountManager, Activity activity, RSCallback callback)
    {
        this.accountManager = accountManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResult(int code, HttpResponse<String> response)
    {
        // Both the HTTP status and the code inside the body must be 200; if either is not, the
        // login request is skipped.
        if (HttpURLConnection.HTTP_OK == code && 200 == response.getCode())
        {
            // The capacity of 1 is only a starting size; the map grows to hold the five entries
            // put below.
            HashMap<String, String> requestParams = new HashMap<>(1);
            // 如果已经有账号信息，发送静默登录请求
            AccountInfo accountInfo = accountManager.loadAccountFromStorage(activity);
            // With no stored account or no user info, uinfo is sent as an empty string rather than
            // omitted, so the key is always present.
            if (accountInfo == null)
            {
                requestParams.put("uinfo", "");
            }
            else
            {
                UserInfo userInfo = accountInfo.getUserInfo();
                if (userInfo == null)
                {
                    requestParams.put("uinfo", "");
                }
                else
                {
                    // The user info is sent in its toString form, encrypted with the same app key
                    // that parseAccountInfo uses to decrypt uinfo from the response.
                    requestParams.put("uinfo", CryptoUtils.encrypt(userInfo.toString(), SdkManager.getInstance().getAppKey()));
                }
            }

            // 添加手机型号
            requestParams.put("device_brand", DeviceInfo.getBrand());
            requestParams.put("device_model", DeviceInfo.getModel());
            // 需要一个设备唯一码
            requestParams.put("android_id", DeviceInfo.getAndroidId(activity));
            // 添加验证码
            requestParams.put("token", response.getData());

            // VisitorLoginCallback handles the reply and reaches activity, callback and
            // accountManager back through this object.
            ApiClient.getInstance().post(activity, ApiUrls.silentLoginUrl, requestParams, true, new VisitorLoginCallback(this));
        }
        else
        {
            // The message names the token step so callers can tell it apart from a failure of the
            // login request itself.
            accountManager.onLoginResult(activity, new RSResult<AccountInfo>(400, "Login failed: Get verify token failed."), callback);
        }
    }

    @Override
    public void onError(Throwable ex)
    {
        // If the exception has no message, the text null appears in the result message.
        accountManager.onLoginResult(activity, new RSResult<AccountInfo>(400, "Login failed: " + ex.getMessage()), callback);

        TrackManager.getInstance().reportErrorLog(activity, "login_error", "静默登录失败，获取通用token失败: " + ex.getMessage(), null);
    }
}

/*
 * Final step of silent login: turns the response of the silent-login POST into an RSResult of
 * AccountInfo. Both onResult and onError end in AccountManager.onLoginResult with the callback
 * from TokenRequestCallback. A body code of 200 is parsed by parseAccountInfo; a visitor account
 * also gets the bind-now prompt, and each success logs login_success. Other body codes and HTTP
 * errors become 400 and are reported to TrackManager.
 */
package com.solrotra.sdk.oversea.jp.account;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.dialog.AlertDialog;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

import java.net.HttpURLConnection;

/**
 * 玩家静默登录结果
 */
class VisitorLoginCallback extends HttpCallback
{
    final TokenRequestCallback tokenCallback;

    VisitorLoginCallback(TokenRequestCallback tokenCallback)
    {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResult(int code, HttpResponse<String> response)
    {
        RSResult<AccountInfo> result = new RSResult<AccountInfo>();

        // The HTTP status is checked first; the body code decides the outcome only when the HTTP
        // status is 200.
        if (HttpURLConnection.HTTP_OK == code)
        {
            // 静默登录成功，更新用户账号信息
            if (200 == response.getCode())
            {
                // parseAccountInfo checks code 200 again itself, which this branch already knows
                // holds.
                AccountInfo accountInfo = AccountManager.getInstance().parseAccountInfo(response);
                result.setCode(200);
                // The server's message is passed through unchanged, both on success and on the
                // failure branch below.
                result.setMsg(response.getMsg());
                result.setData(accountInfo);

                // Unlike the login-screen path, no vs_login_success event is logged here, only
                // login_success.
                if (accountInfo.isVisitor())
                {
                    new AlertDialog(tokenCallback.activity)
                            .setDialogTitleRes(R.string.rsdk_jp_guest_tips_title)
                            .setDialogMessageRes(R.string.rsdk_jp_guest_tips_content)
                            .setNegativeButtonRes(R.string.rsdk_jp_next_time, new VisitorNextTimeDialogListener(this))
                            .setPositiveButtonRes(R.string.rsdk_jp_bind_now, new VisitorBindDialogListener(this))
                            .show();
                }

                AppsFlyerTracker.getInstance().logEvent(tokenCallback.activity, "login_success", null);
            }
            else
            {
                result.setCode(400);
                result.setMsg(response.getMsg());

                TrackManager.getInstance().reportErrorLog(tokenCallback.activity, "login_error", "静默登录失败： " + response.getMsg(), null);
            }
        }
        else
        {
            result.setCode(400);
            // For example, an HTTP 500 gives the message Http error, response code: 500.
            result.setMsg("Http error, response code: " + code);

            TrackManager.getInstance().reportErrorLog(tokenCallback.activity, "login_error", "静默登录失败，网络请求失败：" + code, null);
        }

        // onLoginResult saves and caches the account only when the code is 200 and data is
        // non-null.
        tokenCallback.accountManager.onLoginResult(tokenCallback.activity, result, tokenCallback.callback);
    }

    @Override
    public void onError(Throwable ex)
    {
        // An exception from the request itself becomes a 400 with the exception message; the error
        // is tracked after the caller has been told.
        tokenCallback.accountManager.onLoginResult(tokenCallback.activity,
                new RSResult<AccountInfo>(400, "Login failed with exception: " + ex.getMessage()),
                tokenCallback.callback);

        TrackManager.getInstance().reportErrorLog(tokenCallback.activity, "login_error", "静默登录失败: " + ex.getMessage(), null);
    }
}

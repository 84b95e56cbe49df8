/*
 * Runnable posted by AccountManager.startLoginActivity that picks the login path on the UI thread.
 * With no stored account it registers a LoginResultListener under the login request code and
 * starts RSLoginActivity for a result; otherwise it goes straight to silent login with the
 * caller's callback. Its three fields are read later by LoginResultListener and
 * BindDialogListener.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.app.Activity;
import android.content.Intent;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.user.activity.RSLoginActivity;

class LoginStarter implements Runnable
{
    final AccountManager accountManager;
    final Activity activity;
    final RSCallback callback;

    LoginStarter(AccountManager accountManager, Activity activity, RSCallback callback)
    {
        this.accountManager = accountManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        if (accountManager.hasNoAccount(activity))
        {
            // 没有用户账户，启动登录UI
            CallbackHolder.getInstance().registerCallback(AccountManager.loginRequestCode, new LoginResultListener(this));

            Intent intent = new Intent(activity, RSLoginActivity.class);
            // 设置是否启动沉浸模式
            intent.putExtra("extra_full_screen", DeviceInfo.isFullScreen(activity));
            // Uses the same request code as the registration above, so CallbackHolder can route
            // the result to the LoginResultListener; registering first means the listener is in
            // place before the Activity can return.
            activity.startActivityForResult(intent, AccountManager.loginRequestCode);
        }
        else
        {
            // 已有登录用户，使用静默登录
            accountManager.startLogin(activity, callback);
        }
    }
}

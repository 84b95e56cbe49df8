/*
 * Handles the bind-now button of the visitor prompt that LoginResultListener shows. It reaches
 * AccountManager and the Activity through that listener's LoginStarter and calls bindAccount with
 * no callback, so the bind outcome is not reported anywhere.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.content.DialogInterface;

/**
 * 游客状态登录时，玩家直接去绑定的回调方法
 */
class BindDialogListener implements DialogInterface.OnClickListener
{
    final LoginResultListener resultListener;

    BindDialogListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 打开绑定账号界面
        resultListener.loginStarter.accountManager.bindAccount(resultListener.loginStarter.activity, null);
    }
}

/*
 * Handles the later button of the visitor prompt from LoginResultListener. It takes no action, and
 * the login result is delivered whatever the player picks.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.content.DialogInterface;

/**
 * 以游客状态登录时，玩家选择下次再说的回调方法
 */
class NextTimeDialogListener implements DialogInterface.OnClickListener
{
    final LoginResultListener resultListener;

    NextTimeDialogListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 直接关闭
    }
}

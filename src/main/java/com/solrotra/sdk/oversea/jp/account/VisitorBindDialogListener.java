/*
 * Handles the bind-now button of the visitor prompt shown after silent login. It reaches
 * AccountManager and the Activity through the VisitorLoginCallback's TokenRequestCallback and
 * calls bindAccount with no result callback.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.content.DialogInterface;

class VisitorBindDialogListener implements DialogInterface.OnClickListener {
    final VisitorLoginCallback loginCallback;

    VisitorBindDialogListener(VisitorLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 打开绑定账号界面
        loginCallback.tokenCallback.accountManager.bindAccount(loginCallback.tokenCallback.activity, null);
    }
}

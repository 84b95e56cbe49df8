/*
 * Handles the later button of the visitor prompt shown after silent login. It takes no action; the
 * login result has already been passed on without waiting for this choice.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.content.DialogInterface;

class VisitorNextTimeDialogListener implements DialogInterface.OnClickListener {
    final VisitorLoginCallback loginCallback;

    VisitorNextTimeDialogListener(VisitorLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 直接关闭
    }
}

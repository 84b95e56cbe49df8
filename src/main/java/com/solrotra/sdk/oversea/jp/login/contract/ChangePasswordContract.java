/*
 * Pairs the change-password screen with its presenter: the view is given the presenter through
 * ResultListener, passes the old and new password to changePassword, and receives the outcome as
 * an RSResult.
 */
package com.solrotra.sdk.oversea.jp.login.contract;

import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.listener.ResultListener;
import com.solrotra.sdk.oversea.jp.marker.Marker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

public interface ChangePasswordContract {
    /**
     * View
     */
    interface ChangePwdView extends ResultListener<ChangePwdPresenter> {
        void onChangePasswordResult(RSResult<AccountInfo> result);
    }

    /**
     * Presenter
     */
    interface ChangePwdPresenter extends Marker {
        void changePassword(String oldPwd, String newPwd);
    }
}

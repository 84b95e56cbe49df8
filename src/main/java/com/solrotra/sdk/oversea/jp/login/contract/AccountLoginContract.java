/*
 * Pairs the account-and-password login screen with its presenter: the view is given the presenter
 * and progress through ResultListener, calls login, and later receives one RSResult carrying
 * AccountInfo.
 */
package com.solrotra.sdk.oversea.jp.login.contract;

import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.listener.ResultListener;
import com.solrotra.sdk.oversea.jp.marker.Marker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

public interface AccountLoginContract {
    /**
     * View
     */
    interface AccountLoginView extends ResultListener<AccountLoginPresenter> {
        void onLoginResult(RSResult<AccountInfo> result);
    }

    /**
     * Presenter
     */
    interface AccountLoginPresenter extends Marker {
        void login(String account, String pwd);
    }
}

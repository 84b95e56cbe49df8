/*
 * Pairs the bind-account screen with its presenter: the view is given the presenter through
 * ResultListener, calls register with an account name and password, and receives an RSResult
 * holding AccountInfo.
 */
package com.solrotra.sdk.oversea.jp.login.contract;

import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.listener.ResultListener;
import com.solrotra.sdk.oversea.jp.marker.Marker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

public interface RegisterContract {
    /**
     * View
     */
    interface BindAccountView extends ResultListener<BindAccountPresenter> {
        void onRegisterResult(RSResult<AccountInfo> registerResult);
    }

    /**
     * Presenter
     */
    interface BindAccountPresenter extends Marker {
        void register(String account, String pwd);
    }
}

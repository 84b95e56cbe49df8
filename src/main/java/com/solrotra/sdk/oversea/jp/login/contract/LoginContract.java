/*
 * Pairs the first login screen with a presenter whose only action, agree, takes no input; the
 * screen is given the presenter through ResultListener and receives the outcome through
 * onLoginResult.
 */
package com.solrotra.sdk.oversea.jp.login.contract;

import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.listener.ResultListener;
import com.solrotra.sdk.oversea.jp.marker.Marker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

public interface LoginContract {

    /**
     * View
     */
    interface LoginResultListener extends ResultListener<RegisterCallback> {
        void onLoginResult(RSResult<AccountInfo> loginResult);
    }

    /**
     * Presenter
     */
    interface RegisterCallback extends Marker {
        void agree();
    }
}

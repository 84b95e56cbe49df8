/*
 * Registers a new account in two asynchronous network steps. It first requests a token, then posts
 * the device brand, model and Android ID with that token to the registration endpoint. Every path
 * through both callbacks ends in a call to the LoginResultListener with an RSResult: code 200 with
 * the parsed AccountInfo, or code 400 with a message. Progress is reset through onProgress(0) in
 * the token request's onFinish, not in the registration request's.
 */
package com.solrotra.sdk.oversea.jp.login.register;

import android.content.Context;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类只负责注册。
 */
public class AccountRegister implements com.solrotra.sdk.oversea.jp.login.contract.LoginContract.RegisterCallback {

    /**
     * Used for device info, string resources and both requests; stored as given rather than
     * converted to the application context.
     */
    private Context context;

    /**
     * Receives the single result of each agree() call and the progress reset.
     */
    private com.solrotra.sdk.oversea.jp.login.contract.LoginContract.LoginResultListener listener;

    public AccountRegister(Context context, com.solrotra.sdk.oversea.jp.login.contract.LoginContract.LoginResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Invoked through the RegisterCallback contract and returns at once; the outcome arrives later
     * on the listener.
     */
    @Override
    public void agree() {
        // 先获取令牌，再携带设备信息请求注册
        com.solrotra.sdk.oversea.jp.api2.RequestParams.requestToken(context, new HttpCallback() {

            @Override
            public void onResult(int status, HttpResponse<String> response) {
                // Both the HTTP status and the body's code must be 200 before the token is used;
                // otherwise the server's message is forwarded with code 400 and no registration is
                // attempted.
                if (HttpURLConnection.HTTP_OK == status && 200 == response.getCode()) {
                    final Map<String, String> params = new HashMap<>(1);
                    params.put("device_brand", com.solrotra.sdk.oversea.jp.core.util.DeviceInfo.getBrand());
                    params.put("device_model", com.solrotra.sdk.oversea.jp.core.util.DeviceInfo.getModel());
                    params.put("android_id", com.solrotra.sdk.oversea.jp.core.util.DeviceInfo.getAndroidId(context));
                    // The token request's data string is sent as the token field of the
                    // registration request.
                    params.put("token", response.getData());
                    ApiClient.getInstance().post(context, "https://api.game-sdk.example/v1/reg/index/", params, true, new HttpCallback() {

                        @Override
                        public void onResult(int status, HttpResponse<String> response) {
                            final RSResult<AccountInfo> result = new RSResult<>();
                            // A transport failure, where the HTTP status is not 200, reports the
                            // localized network-error string, while a server rejection, where the
                            // body code is not 200, reports the server's own message; both use
                            // code 400.
                            if (HttpURLConnection.HTTP_OK == status) {
                                if (200 == response.getCode()) {
                                    // The response is handed to AccountManager to build the
                                    // AccountInfo that becomes the result's data.
                                    final AccountInfo accountInfo = com.solrotra.sdk.oversea.jp.account.AccountManager.getInstance().parseAccountInfo(response);
                                    result.setCode(200);
                                    result.setMsg(response.getMsg());
                                    result.setData(accountInfo);
                                } else {
                                    result.setCode(400);
                                    result.setMsg(response.getMsg());
                                }
                            } else {
                                result.setCode(400);
                                result.setMsg(context.getString(R.string.rsdk_jp_network_error));
                            }
                            listener.onLoginResult(result);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.error(Logger.getStackTraceString(throwable));
                            // Exceptions in the registration step report the exception's own
                            // message.
                            listener.onLoginResult(new RSResult<AccountInfo>(400, throwable.getMessage(), null));
                        }

                        @Override
                        public void onFinish() {}

                    });
                } else {
                    listener.onLoginResult(new RSResult<AccountInfo>(400, response.getMsg(), null));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error(Logger.getStackTraceString(throwable));
                // Exceptions in the token step report the localized network-error text instead of
                // the exception message.
                listener.onLoginResult(new RSResult<AccountInfo>(400, context.getString(R.string.rsdk_jp_network_error), null));
            }

            @Override
            public void onFinish() {
                listener.onProgress(0);
            }

        });
    }

}

/*
 * Sends an account name and password together with the access token of the account already stored
 * on the device. It uses a token-first chain: a token is fetched, then the device fields, token,
 * stored access token and encrypted credentials are posted to the person-info URL. On success the
 * reply is parsed into AccountInfo. Each outcome the callbacks handle reaches the view as a single
 * onRegisterResult call, 200 on success and 400 otherwise.
 */
package com.solrotra.sdk.oversea.jp.login.register;

import android.content.Context;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api2.ApiUrls;
import com.solrotra.sdk.oversea.jp.api2.RequestParams;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.login.contract.RegisterContract;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindAccountPresenterImpl implements RegisterContract.BindAccountPresenter {
    private Context context;
    private RegisterContract.BindAccountView view;

    public BindAccountPresenterImpl(Context context, RegisterContract.BindAccountView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void register(final String account, final String pwd) {
        // The token must be fetched before anything else, since its payload is sent as the token
        // parameter.
        RequestParams.requestToken(context, new HttpCallback() {
            @Override
            public void onStart() {
                view.onProgress(0);
            }

            @Override
            public void onResult(int status, HttpResponse<String> response) {
                // The request only goes on when both the HTTP status and the body code are 200;
                // otherwise the token response's message is reported.
                if (HttpURLConnection.HTTP_OK == status && 200 == response.getCode()) {
                    Map<String, String> params = new HashMap<>(1);
                    params.put("device_brand", DeviceInfo.getBrand());
                    params.put("device_model", DeviceInfo.getModel());
                    params.put("android_id", DeviceInfo.getAndroidId(context));
                    params.put("token", response.getData());
                    // The stored account is read from AccountManager so that its access token can
                    // go with the request.
                    AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo(context);
                    // When no account is stored, neither access_token nor uinfo is added, and the
                    // post below still goes out with only the device fields and token.
                    if (accountInfo != null) {
                        params.put("access_token", accountInfo.getAccessToken());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("uname", account);
                            jsonObject.putOpt("pwd", pwd);
                        } catch (Exception e) {
                            Logger.error("BindAccount--Package uinfo error: " + Logger.getStackTraceString(e));
                        }
                        // The credentials are encrypted with the app key from SdkManager and
                        // appear only inside uinfo.
                        params.put("uinfo", CryptoUtils.encrypt(jsonObject.toString(), SdkManager.getInstance().getAppKey()));
                    }
                    // Posts to the person-info URL whether or not an account was found above; the
                    // nested callback builds the register result.
                    ApiClient.getInstance().post(context, ApiUrls.personInfoUrl, params, true, new HttpCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(int status, HttpResponse<String> response) {
                            RSResult<AccountInfo> registerResult = new RSResult<AccountInfo>();
                            if (HttpURLConnection.HTTP_OK == status) {
                                if (200 == response.getCode()) {
                                    // On full success the reply is parsed into AccountInfo by
                                    // AccountManager and returned as the result data together with
                                    // the server message.
                                    AccountInfo accountInfo = AccountManager.getInstance().parseAccountInfo(response);
                                    registerResult.setCode(200);
                                    registerResult.setMsg(response.getMsg());
                                    registerResult.setData(accountInfo);
                                } else {
                                    // A rejected request keeps the server's message. For example,
                                    // a body code of 409 still yields result code 400 with that
                                    // message.
                                    registerResult.setCode(400);
                                    registerResult.setMsg(response.getMsg());
                                }
                            } else {
                                // A bad HTTP status is reported with the localized network-error
                                // text.
                                registerResult.setCode(400);
                                registerResult.setMsg(context.getString(R.string.rsdk_jp_network_error));
                            }
                            view.onRegisterResult(registerResult);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport errors are logged and mapped to the same network-error
                            // result.
                            Logger.error(Logger.getStackTraceString(e));
                            view.onRegisterResult(new RSResult<AccountInfo>(400, context.getString(R.string.rsdk_jp_network_error), null));
                        }
                    });
                } else {
                    // Without a valid token nothing is posted, and the view gets the token
                    // response's message.
                    view.onRegisterResult(new RSResult<AccountInfo>(400, response.getMsg(), null));
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed token request is logged and reported as a network error.
                Logger.error(Logger.getStackTraceString(e));
                view.onRegisterResult(new RSResult<AccountInfo>(400, context.getString(R.string.rsdk_jp_network_error), null));

            }
        });
    }
}

/*
 * Changes the signed-in user's password in two requests. The first fetches a token; the second
 * posts data whose encrypted uinfo carries the stored user profile plus the old and new passwords.
 * Its plain parameters are tm, cch_id, app_id, md_id, sys_language, time_zone, device_id and
 * token, not the brand and model fields the login and bind posts send. A missing stored account or
 * user profile ends the call with code 401, and nothing is posted. Each handled outcome reaches
 * the view through onChangePasswordResult, and a successful change carries no AccountInfo data.
 */
package com.solrotra.sdk.oversea.jp.login.register;

import android.content.Context;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api2.RequestParams;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.login.contract.ChangePasswordContract;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.jp.user.entity.UserInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePwdPresenterImpl implements ChangePasswordContract.ChangePwdPresenter {
    private Context context;
    private ChangePasswordContract.ChangePwdView view;

    public ChangePwdPresenterImpl(Context context, ChangePasswordContract.ChangePwdView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void changePassword(final String oldPwd, final String newPwd) {
        // The token is required first because its payload becomes the token parameter of the
        // change request.
        RequestParams.requestToken(context, new HttpCallback() {
            @Override
            public void onStart() {
                view.onProgress(0);
            }

            @Override
            public void onResult(int status, HttpResponse<String> response) {
                if (HttpURLConnection.HTTP_OK == status && 200 == response.getCode()) {
                    Map<String, String> params = new HashMap<>(1);
                    // tm is the current timestamp from CryptoUtils, taken when the token arrives
                    // rather than when changePassword was called.
                    params.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
                    params.put("cch_id", SdkManager.getInstance().getCchId());
                    params.put("app_id", SdkManager.getInstance().getAppId());
                    params.put("md_id", SdkManager.getInstance().getMdId());
                    params.put("sys_language", CryptoUtils.getSystemLanguage());
                    params.put("time_zone", CryptoUtils.getTimeZone());
                    params.put("device_id", DeviceInfo.getDeviceId(context));
                    params.put("token", response.getData());
                    try {
                        // The stored account is read inside the try. An exception anywhere while
                        // building uinfo is logged, and the post still goes out without uinfo.
                        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo(context);
                        // No stored account means no logged-in user: the view gets 401, and the
                        // return skips the post.
                        if (accountInfo == null) {
                            view.onChangePasswordResult(new RSResult<AccountInfo>(401, "Not login", null));
                            return;
                        }
                        UserInfo userInfo = accountInfo.getUserInfo();
                        // An account without a user profile is handled the same way, since the
                        // profile is the base of the payload.
                        if (userInfo == null) {
                            view.onChangePasswordResult(new RSResult<AccountInfo>(401, "Not login", null));
                            return;
                        }
                        // Gson serializes the whole UserInfo into JSON and the passwords are added
                        // to that object, so uinfo carries every serialized profile field plus
                        // old_pwd and pwd.
                        JSONObject json = new JSONObject(new Gson().toJson(userInfo));
                        json.putOpt("old_pwd", oldPwd);
                        json.putOpt("pwd", newPwd);
                        // The combined JSON is encrypted with the app key; this is the only place
                        // the passwords appear in the request.
                        params.put("uinfo", CryptoUtils.encrypt(json.toString(), SdkManager.getInstance().getAppKey()));
                    } catch (Exception e) {
                        Logger.error(Logger.getStackTraceString(e));
                        Logger.error("Change password--Package uinfo error: " + Logger.getStackTraceString(e));
                    }
                    // This post passes false as its fourth argument, where the login and bind
                    // posts pass true.
                    ApiClient.getInstance().post(context, "https://sdk-api.example/v1/pwd/change-old/", params, false, new HttpCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(int status, HttpResponse<String> response) {
                            RSResult<AccountInfo> result = new RSResult<>();
                            if (HttpURLConnection.HTTP_OK == status) {
                                // Success carries only the code and the server message. No
                                // AccountInfo is parsed, so the result data stays unset.
                                if (200 == response.getCode()) {
                                    result.setCode(200);
                                    result.setMsg(response.getMsg());
                                } else {
                                    // A body code other than 200 becomes 400 with the server's
                                    // message.
                                    result.setCode(400);
                                    result.setMsg(response.getMsg());
                                }
                            } else {
                                // A non-200 HTTP status is reported with the localized
                                // network-error text.
                                result.setCode(400);
                                result.setMsg(context.getString(R.string.rsdk_jp_network_error));
                            }
                            view.onChangePasswordResult(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport errors on this post report the exception's own message
                            // rather than the network-error text, and they are not logged.
                            view.onChangePasswordResult(new RSResult<AccountInfo>(400, e.getMessage(), null));
                        }
                    });
                } else {
                    // A refused token stops the flow before the stored account is even read.
                    view.onChangePasswordResult(new RSResult<AccountInfo>(400, response.getMsg(), null));
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed token request is logged and reported as a network error.
                Logger.error(Logger.getStackTraceString(e));
                view.onChangePasswordResult(new RSResult<AccountInfo>(400, context.getString(R.string.rsdk_jp_network_error), null));

            }
        });
    }
}

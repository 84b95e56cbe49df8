/*
 * Starts a purchase in three asynchronous stages: it checks that the SDK is initialized, that a
 * user is logged in and that no other pay is marked busy; then it fetches a request token; then it
 * creates an order on the server. The order request combines SDK settings, device data, the
 * account token and the caller's PayInfo. The server's order data is packed into a new PayInfo and
 * passed to GooglePurchaseManager on the main thread. Nearly every failure answers the caller's
 * callback, when there is one, with an RSResult code and message, and logs an error through
 * TrackManager. The singleton's busy flag is shared by all calls and is cleared by a timer, not by
 * the outcome of the pay.
 */
package com.solrotra.sdk.oversea.jp.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.jp.api.callback.HttpCallback;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.dialog.PromptDialog;
import com.solrotra.sdk.oversea.jp.api2.ApiClient;
import com.solrotra.sdk.oversea.jp.api2.RequestParams;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.pay.entity.OrderData;
import com.solrotra.sdk.oversea.jp.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.jp.pay.googlepurchase.GooglePurchaseManager;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Pay manager: creates the order on the server and hands it to Google billing.
 */
public class PayManager {

    /**
     * Order-creation endpoint. createOrder calls it with GET, using the parameters from
     * buildOrderParams.
     */
    private static final String CCH_URL = "https://gamepay.example/ch-create-order/";
    private static PayManager instance;

    /**
     * This flag is set only in startPay and cleared only by the delayed runnable posted to
     * mainHandler.
     */
    private boolean payInProgress;
    /**
     * Bound to the main looper, so the busy-flag reset runs on the UI thread whichever thread
     * called startPay.
     */
    private final Handler mainHandler;

    private PayManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        payInProgress = false;
    }

    /**
     * The singleton is created lazily under the class lock, so two first calls made at the same
     * moment still share one instance.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (null == instance) {
                instance = new PayManager();
            }
            return instance;
        }
    }

    /**
     * This method only initializes GooglePurchaseManager with the given context. The callback is
     * passed on unchanged and nothing else is done here.
     */
    public void checkUnfinishedOrders(Context context, RSCallback<String> consumePurchaseResultCallback) {
        GooglePurchaseManager.getInstance().init(context, consumePurchaseResultCallback);
    }

    /**
     * The checks run in a fixed order: initialization (code 202), then login (401), then busy
     * (500). None of these early exits sets the busy flag, so a rejected call does not block the
     * next one.
     */
    public void startPay(@NonNull Activity activity, @NonNull PayInfo payInfo, RSCallback<String> resultCallback) {
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("user pay fail. sdk not int.");
            if (null != resultCallback) {
                resultCallback.onResult(new RSResult<String>(202, "please init first.", null));
            }
            TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，SDK未初始化", null);
            return;
        }

        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.error("user pay fail. sdk not login.");
            if (null != resultCallback) {
                resultCallback.onResult(new RSResult<String>(401, "please login first.", null));
            }
            TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，SDK未登录", null);
            return;
        }

        // A second call within 3000 ms of an accepted call gets 500, even if the first pay has
        // already failed. Example: an accepted call at t=0 fails at t=1; a retry at t=2 is
        // refused; a retry at t=3.1 is accepted.
        if (payInProgress) {
            Logger.error("user pay fail. pay busy.");
            if (null != resultCallback) {
                resultCallback.onResult(new RSResult<String>(500, "please try again later.", null));
            }
            TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，另一个支付正在进行", null);
            return;
        }

        // The flag is set before any network work, so a quick second tap is refused while the
        // token request is still in flight.
        payInProgress = true;

        // Release the busy flag after a short delay
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 3000 ms after the pay was accepted, whatever stage the token request,
                // order creation or billing has reached by then.
                payInProgress = false;
            }
        }, 3000);

        // The token arrives asynchronously. Order creation starts only from this callback, and
        // only with a non-empty token.
        RequestParams.requestToken(activity, new HttpCallback() {
            @Override
            public void onResult(int httpCode, HttpResponse<String> response) {
                // Success needs both the HTTP status and the response body code to be 200. Any
                // other pair gets the same 400 "Get token failed" result as an empty token.
                if (HttpURLConnection.HTTP_OK == httpCode && 200 == response.getCode()) {
                    String token = response.getData();
                    if (TextUtils.isEmpty(token)) {
                        if (null != resultCallback) {
                            resultCallback.onResult(new RSResult<String>(400, "Get token failed", null));
                        }
                        TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，获取通用token失败", null);
                    } else {
                        createOrder(activity, payInfo, token, resultCallback);
                    }
                } else {
                    if (null != resultCallback) {
                        resultCallback.onResult(new RSResult<String>(400, "Get token failed", null));
                    }
                    TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，获取通用token失败", null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On a transport error the throwable's message is added to the result text, unlike
                // the code-based failures above.
                Logger.error(Logger.getStackTraceString(throwable));
                if (null != resultCallback) {
                    resultCallback.onResult(new RSResult<String>(400, "Get token failed: " + throwable.getMessage(), null));
                }
                TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，下单失败：" + throwable.getMessage(), null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * This disposes the billing manager but leaves payInProgress as it is.
     */
    public void release() {
        GooglePurchaseManager.getInstance().dispose();
    }

    /**
     * This method posts the order, maps the server's reply to a result or a dialog, and on success
     * hands the parsed order data to startChannelPay.
     */
    private void createOrder(final Activity activity, final PayInfo payInfo, final String token, final RSCallback<String> resultCallback) {
        HashMap<String, String> params = buildOrderParams(activity, payInfo, token);
        ApiClient.getInstance().get(activity, CCH_URL, params, false, new HttpCallback() {
            @Override
            public void onResult(int httpCode, HttpResponse<String> httpResponse) {
                // 是否被防代充封禁
                if (1524 == httpResponse.getCode()) {
                    // Code 1524 is checked before the generic non-200 branch. The error log is
                    // reported at once, but the caller's callback fires only from the prompt's
                    // click listener.
                    PromptDialog.showPrompt(activity, activity.getString(R.string.rsdk_jp_prompt), httpResponse.getMsg(),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != resultCallback) {
                                resultCallback.onResult(new RSResult<String>(400, httpResponse.getMsg(), null));
                            }
                        }
                    });
                    TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，防代充封禁", null);
                    return;
                }

                // Any other body code other than 200 is passed back as 400, carrying the server's
                // own message.
                if (200 != httpResponse.getCode()) {
                    if (null != resultCallback) {
                        resultCallback.onResult(new RSResult<String>(400, httpResponse.getMsg(), null));
                    }
                    TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，下单失败", null);
                    return;
                }

                OrderData orderData;
                try {
                    // String.valueOf turns null data into the text "null", which Gson parses to a
                    // null object. That case is then answered by the check below.
                    orderData = new Gson().fromJson(String.valueOf(httpResponse.getData()), OrderData.class);
                    // A null result is answered as a failure, so the caller always gets a result.
                    if (null == orderData) {
                        if (null != resultCallback) {
                            resultCallback.onResult(new RSResult<String>(400, "create order data failed", null));
                        }
                        return;
                    }
                } catch (Exception e) {
                    // If the parse throws, the raw order data is attached to the error log so the
                    // unparsable payload can be inspected.
                    Logger.debug("handle create order data exception -> " + e.toString());
                    if (null != resultCallback) {
                        resultCallback.onResult(new RSResult<String>(400, "create order data failed: " + e.getMessage(), null));
                    }

                    Map<String, String> data = new HashMap<>();
                    data.put("orderData", String.valueOf(httpResponse.getData()));
                    TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，解析订单数据错误", data);
                    return;
                }

                // From the server reply only the product id, the server order number and the
                // notify URL are used. The goods name, money, currency and subscription flag still
                // come from the caller's PayInfo.
                startChannelPay(activity, payInfo.isSubscription(), orderData.getCch_data().getProduct_id(),
                        payInfo.getGoodsName(), orderData.getR_order_no(),
                        payInfo.getMoney(), payInfo.getCurrency(),
                        orderData.getCch_data().getNotify_url(), resultCallback);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.debug("create order fail -> " + throwable.toString());
                if (null != resultCallback) {
                    resultCallback.onResult(new RSResult<String>(400, "Pay failed: " + throwable.getMessage(), null));
                }
                TrackManager.getInstance().reportErrorLog(activity, "enterPay", "支付失败，下单失败：" + throwable.getMessage(), null);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The values are put exactly as the getters return them. access_token falls back to "" when no
     * account is stored, cch_pay_data is always "", and ad_id is added only when non-empty.
     */
    private HashMap<String, String> buildOrderParams(Context context, PayInfo payInfo, String token) {
        HashMap<String, String> params = new HashMap<>();
        // The timestamp is taken when the request is built, so each order request carries a fresh
        // one.
        params.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
        params.put("cch_id", SdkManager.getInstance().getCchId());
        params.put("app_id", SdkManager.getInstance().getAppId());
        params.put("md_id", SdkManager.getInstance().getMdId());

        params.put("sys_language", CryptoUtils.getSystemLanguage());
        params.put("time_zone", CryptoUtils.getTimeZone());
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("sdk_ver", RastarSDKProxy.getInstance().getSDkVersion());
        params.put("token", token);

        // 用户参数
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("role_level", payInfo.getRoleLevel());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());

        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo(context);
        // With no stored account the key is still sent, holding an empty value.
        params.put("access_token", null == accountInfo ? "" : accountInfo.getAccessToken());

        // 订单参数
        params.put("order_amt", payInfo.getMoney());
        params.put("app_order_no", payInfo.getOrderId());
        params.put("app_subject", payInfo.getGoodsName());
        params.put("app_ext", payInfo.getOrderExt());
        params.put("currency", payInfo.getCurrency());

        // 上传设备信息
        params.put("device_brand", DeviceInfo.getBrand());
        params.put("device_model", DeviceInfo.getModel());
        params.put("os", "android");
        params.put("android_id", DeviceInfo.getAndroidId(context));

        // The key is always present, but it is sent empty.
        params.put("cch_pay_data", "");

        // ad_id is read from the "rs_sdk_config" store. The key is left out entirely when nothing
        // has been saved there.
        PreferenceStore sp = new PreferenceStore(context, "rs_sdk_config");
        String adId = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }

        return params;
    }

    private void startChannelPay(final Activity activity, boolean isSubscription, String productId, String productName, String orderId,
                                 String money, String currency, String notifyUrl, final RSCallback<String> callback) {
        // GooglePurchaseManager.pay receives the order through reused PayInfo fields: the product
        // id goes in goodsDesc, the server order number in orderId and the notify URL in orderExt.
        final PayInfo payInfo = new PayInfo();
        payInfo.setSubscription(isSubscription);
        payInfo.setGoodsDesc(productId);
        payInfo.setGoodsName(productName);
        payInfo.setOrderId(orderId);
        payInfo.setMoney(money);
        payInfo.setCurrency(currency);
        payInfo.setOrderExt(notifyUrl);

        // The billing call is posted through runOnMainThread rather than run directly inside the
        // HTTP callback.
        SdkManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GooglePurchaseManager.getInstance().pay(activity, payInfo, callback);
            }
        });
    }

}

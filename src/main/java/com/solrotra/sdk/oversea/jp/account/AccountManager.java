/*
 * Keeps the signed-in account for the SDK in one process-wide instance: it stores the account as
 * encrypted JSON in a PreferenceStore, keeps a copy in memory, and tracks whether a login has
 * finished in this process. startLoginActivity posts a LoginStarter to the UI thread. That starter
 * either opens RSLoginActivity when storage holds no account, or runs the silent path through
 * startLogin, TokenRequestCallback and VisitorLoginCallback. Both paths end in onLoginResult,
 * which on code 200 with non-null data saves and caches the account, sets loggedIn, reports to
 * AppsFlyerTracker and gives the caller a JSON string of LoginResultData. logout clears storage,
 * cache and flag, and the bind and unbind calls check loggedIn and the visitor flag before opening
 * their dialogs.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.dialog.BindAccountDialog;
import com.solrotra.sdk.oversea.jp.dialog.ChangePwdDialog;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.api2.RequestParams;
import com.solrotra.sdk.oversea.jp.api.result.HttpResponse;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.jp.user.entity.LoginResultData;
import com.solrotra.sdk.oversea.jp.user.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager
{
    // 登录UI请求码
    static final int loginRequestCode = ActivityResultCodes.ActivityRequestCode.RSLoginDialog.getCode();

    // 缓存使用的key
    private static final String Key_UserAccount = "rs_account_data";

    /**
     * Guards initStorage so the store is created once; storage stays null until then, which is why
     * every read and write path calls initStorage first.
     */
    private boolean storageLoaded = false;
    private PreferenceStore storage;

    /**
     * Filled lazily by getAccountInfo and replaced by onLoginResult; logout resets it to null so
     * the next read falls back to storage.
     */
    private AccountInfo cachedAccount = null;

    // 用户是否已登录
    private boolean loggedIn = false;

    private AccountManager(){}
    private static AccountManager instance = null;
    /**
     * Creates the instance on first call under the class lock; later calls return the same object,
     * so every caller shares the cached account and the loggedIn flag.
     */
    public static AccountManager getInstance()
    {
        synchronized (AccountManager.class)
        {
            if (instance == null)
            {
                instance = new AccountManager();
            }

            return instance;
        }
    }

    /**
     * 保存用户账号信息，传入null时清空
     */
    private void saveAccount(@NonNull Context context, @Nullable AccountInfo accountInfo)
    {
        // Opens storage before the write; with a null account the entry is overwritten with an
        // empty string, which loadAccountFromStorage reads as no account.
        initStorage(context);

        String userAccountData = "";
        if (accountInfo != null)
        {
            Gson gson = new Gson();
            // The account is stored as Gson JSON passed through CryptoUtils.encrypt;
            // loadAccountFromStorage decrypts with the same second argument to read it back.
            userAccountData = CryptoUtils.encrypt(gson.toJson(accountInfo), "key");
        }

        // 保存账户信息
        storage.putString(Key_UserAccount, userAccountData);
    }

    /**
     * Passes the application context rather than the given one, so the store is not tied to the
     * calling Activity.
     */
    public void initStorage(@NonNull Context context)
    {
        if (!storageLoaded)
        {
            storage = PreferenceStore.getInstance(context.getApplicationContext(), Key_UserAccount);
            storageLoaded = true;
        }
    }

    /**
     * 静默登录：先获取验证token，再发送登录请求
     */
    final void startLogin(@NonNull Activity activity, RSCallback<String> callback)
    {
        // First step of silent login: fetches a verify token, after which TokenRequestCallback
        // posts the stored user info with it, and the outcome reaches onLoginResult with this
        // callback.
        RequestParams.requestToken(activity, new TokenRequestCallback(this, activity, callback));
    }

    /**
     * 从本地缓存读取账户信息
     */
    @Nullable
    final AccountInfo loadAccountFromStorage(@NonNull Context context)
    {
        // 初始化本地缓存数据
        initStorage(context);

        AccountInfo result = null;
        String userAccountData = storage.getString(Key_UserAccount, "");
        // An empty entry, as written by logout, returns null without attempting to decrypt.
        if (!TextUtils.isEmpty(userAccountData))
        {
            try
            {
                Gson gson = new Gson();
                String jsonString = CryptoUtils.decrypt(userAccountData, "key");

                result = gson.fromJson(jsonString, AccountInfo.class);
            }
            catch (Exception e)
            {
                // 解密或解析失败时视为没有账号
            }
        }

        return result;
    }

    /**
     * Reads storage directly instead of cachedAccount, so it reflects what was last saved;
     * LoginStarter uses it to choose between the login screen and silent login.
     */
    public boolean hasNoAccount(Context context)
    {
        return loadAccountFromStorage(context) == null;
    }

    /**
     * loggedIn is set only by onLoginResult and cleared only by logout; it is not restored from
     * storage, so a saved account does not count as logged in until a login succeeds in this
     * process.
     */
    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    /**
     * With no account this returns false, so bindAccount answers 402 and unbindAccount goes on to
     * its dialog in that case.
     */
    public boolean isGuest(Context context)
    {
        AccountInfo accountInfo = getAccountInfo(context);

        return accountInfo != null && accountInfo.isVisitor();
    }

    /**
     * Same lookup as isGuest but reads isRegularLogin; false when there is no account.
     */
    public boolean isRegisteredAccount(Context context)
    {
        AccountInfo accountInfo = getAccountInfo(context);

        return accountInfo != null && accountInfo.isRegularLogin();
    }

    /**
     * Loads from storage only while the cache is null, so a null load is retried on every call;
     * once set, the cache changes only through onLoginResult or logout.
     */
    public AccountInfo getAccountInfo(Context context)
    {
        if (cachedAccount == null)
        {
            cachedAccount = loadAccountFromStorage(context);
        }
        return cachedAccount;
    }

    /**
     * Builds an AccountInfo from a login response: access_token is read as plain text, and uinfo
     * is decrypted with the SdkManager app key and parsed into UserInfo. Missing user_login_type
     * and is_visitor default to 1. Returns null for any code other than 200 or when parsing or
     * decryption throws.
     */
    public AccountInfo parseAccountInfo(HttpResponse<String> response)
    {
        if (response.getCode() == 200)
        {
            try
            {
                AccountInfo accountInfo = new AccountInfo();
                // 解析accessToken和用户信息
                JSONObject dataJson = new JSONObject(response.getData());
                accountInfo.setAccessToken(dataJson.optString("access_token", ""));

                // 解析用户信息
                String accountDataStr = CryptoUtils.decrypt(dataJson.optString("uinfo"), SdkManager.getInstance().getAppKey());
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(accountDataStr, UserInfo.class);
                accountInfo.setUserInfo(userInfo);
                accountInfo.setUserLoginType(dataJson.optInt("user_login_type", 1));
                accountInfo.setIsVisitor(dataJson.optInt("is_visitor", 1));

                Logger.log("User account data parsed");
                return accountInfo;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.log("get account info from response. exception -> " + e.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Logger.log("get account info from response. exception -> " + e.toString());
            }
        }

        // Reached on a non-200 code or after a caught exception.
        return null;
    }

    /**
     * 处理登录结果：成功时保存账户信息，并回调开发者登录结果
     */
    public void onLoginResult(@NonNull Context context, @NonNull RSResult<AccountInfo> result, @Nullable RSCallback<String> callback)
    {
        // Code and message pass through unchanged for every outcome; data is filled in only on
        // success.
        RSResult<String> callbackResult = new RSResult<String>(result.getCode(),
                result.getMsg());

        if (200 == result.getCode())
        {
            AccountInfo accountInfo = result.getData();
            // A 200 with null data still reports 200 to the caller, but it saves nothing, skips
            // tracking and leaves loggedIn unchanged.
            if (accountInfo != null)
            {
                // Storage and cache are updated together so that hasNoAccount and getAccountInfo
                // agree afterwards.
                saveAccount(context, accountInfo);

                cachedAccount = accountInfo;

                LoginResultData resultData = new LoginResultData(accountInfo);
                Gson gson = new Gson();

                // The caller receives LoginResultData serialized as a JSON string, not the
                // AccountInfo itself.
                callbackResult.setData(gson.toJson(resultData));
                AppsFlyerTracker.getInstance().onLogin(context, accountInfo);

                loggedIn = true;
            }
        }

        if (callback != null)
        {
            callback.onResult(callbackResult);
        }
    }

    /**
     * 登录：本地没有账号时启动登录界面，否则静默登录
     */
    public void startLoginActivity(@NonNull Activity activity, RSCallback<String> callback)
    {
        // Posts to the UI thread because LoginStarter may start an Activity; the choice between
        // the login screen and silent login is made there.
        activity.runOnUiThread(new LoginStarter(this, activity, callback));
    }

    /**
     * 退出登录
     */
    public void logout(@NonNull Activity activity, RSCallback<String> callback)
    {
        // 清空账户信息
        saveAccount(activity, null);
        // Clearing the cache matters as well as clearing storage, since getAccountInfo would
        // otherwise keep returning the old account.
        cachedAccount = null;
        loggedIn = false;

        if (callback != null)
        {
            // Always reports 200 when a callback is given; switchAccount relies on this code to
            // continue into login.
            callback.onResult(new RSResult<String>(200, "Logout success"));
        }
    }

    /**
     * 切换登录
     */
    public void switchAccount(@NonNull final Activity activity, final RSCallback<String> callback)
    {
        // Chains logout into startLoginActivity: storage is empty by then, so LoginStarter's
        // hasNoAccount check opens the login screen rather than silent login.
        logout(activity, new RSCallback<String>()
        {
            @Override
            public void onResult(@NonNull RSResult<String> result)
            {
                if (200 == result.getCode())
                {
                    // 退出成功，重新登录
                    startLoginActivity(activity, callback);
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * 绑定账号
     */
    public void bindAccount(@NonNull final Activity activity, final RSCallback<String> callback)
    {
        // Answers 401 when no login has finished in this process and 402 when the current account
        // is not a visitor; otherwise it opens BindAccountDialog on the UI thread with the
        // caller's callback. With a null callback, failed checks just return.
        if (!isLoggedIn())
        {
            if (callback != null)
            {
                callback.onResult(new RSResult<String>(401, "Not login!"));
            }

            return;
        }

        if (!isGuest(activity))
        {
            if (callback != null)
            {
                callback.onResult(new RSResult<String>(402, "Already bound a user name."));
            }

            return;
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BindAccountDialog.create(activity, callback);
            }
        });
    }

    /**
     * 解绑账号
     */
    public void unbindAccount(@NonNull final Activity activity, final RSCallback<String> callback)
    {
        // Mirrors bindAccount: 401 when not logged in, 403 for a visitor account, otherwise
        // ChangePwdDialog on the UI thread.
        if (!isLoggedIn())
        {
            if (callback != null)
            {
                callback.onResult(new RSResult<String>(401, "Not login!"));
            }

            return;
        }

        if (isGuest(activity))
        {
            if (callback != null)
            {
                callback.onResult(new RSResult<String>(403, "This account had not bound use name yet."));
            }

            return;
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ChangePwdDialog.create(activity, callback);
            }
        });
    }
}

/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK. logInWithReadPermissions
 * starts the Facebook login activity for result (request code
 * CallbackManagerImpl.RequestCodeOffset.Login, 0xFB00); the result that comes back through the
 * host's onActivityResult -> CallbackManager decides: RESULT_OK with an EXTRA_ACCESS_TOKEN is a
 * success (the token becomes the current token), RESULT_OK without one and any other code but
 * RESULT_CANCELED are errors, RESULT_CANCELED is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LoginManager {

    private static final String TAG = "FacebookLoginManager";

    /** Component the login intent names (the host's Facebook activity). */
    public static final String FACEBOOK_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

    /** Login intent: the requested permissions (String[]). Result intent: the granted ones, optional. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** Result intent: the access token (String), required for a success. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    /** Result intent: the user id (String), optional. */
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    /** Result intent: expiry in epoch milliseconds (long), optional; 60 days from now by default. */
    public static final String EXTRA_EXPIRES = "com.facebook.login.EXPIRES";
    /** Result intent: error message (String) for a failed login, optional. */
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static final long DEFAULT_VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private List<String> pendingPermissions = new ArrayList<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        FacebookSdk.getApplicationContext();
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * The permissions are not checked here. The real SDK throws FacebookException when a publish
     * permission is passed.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        synchronized (this) {
            pendingPermissions = new ArrayList<>(permissions);
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setClassName(activity, FACEBOOK_ACTIVITY);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        Log.d(TAG, "logInWithReadPermissions: " + permissions);
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        // This clears only the token. The real SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (TextUtils.isEmpty(error)) {
                error = resultCode == Activity.RESULT_OK
                        ? "Login result has no access token"
                        : "Login failed with result code " + resultCode;
            }
            callback.onError(new FacebookException(error));
            return true;
        }
        String[] granted = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        Collection<String> permissions;
        synchronized (this) {
            permissions = granted != null ? Arrays.asList(granted) : pendingPermissions;
        }
        long expires = data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + DEFAULT_VALIDITY_MS);
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                permissions, new Date(expires));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}

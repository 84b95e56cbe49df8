/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient of Twitter Kit for Android.
 * authorize starts the Twitter authorisation activity for result (request code 0x7E01, the app's
 * consumer key in EXTRA_CONSUMER_KEY); the result that comes back through the host's
 * onActivityResult -> onActivityResult decides: RESULT_OK with EXTRA_TOKEN and EXTRA_TOKEN_SECRET
 * is a success (the new session, with EXTRA_USER_ID and EXTRA_SCREEN_NAME, becomes the active
 * session), anything else a failure (RESULT_CANCELED as a cancelled request).
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final String TAG = "TwitterAuthClient";

    /**
     * The real kit's default authorisation request code is 140.
     */
    private static final int REQUEST_CODE = 0x7E01;

    /** Component the authorisation intent names. */
    public static final String OAUTH_ACTIVITY = "com.twitter.sdk.android.core.identity.OAuthActivity";

    /** Authorisation intent: the app's consumer key (String). */
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    /** Result intent: OAuth token and secret (String), both required for a success. */
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    /** Result intent: user id (long) and screen name (String), optional. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    /** Result intent: error message (String) for a failed authorisation, optional. */
    public static final String EXTRA_ERROR = "auth_error";

    private final TwitterCore twitterCore;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A null callback is stored here and its result later dropped, unlike the real client,
        // which rejects a null activity or callback with IllegalArgumentException.
        synchronized (this) {
            pendingCallback = callback;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, OAUTH_ACTIVITY);
        intent.putExtra(EXTRA_CONSUMER_KEY, twitterCore.getAuthConfig().getConsumerKey());
        Log.d(TAG, "authorize");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (this) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (callback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_TOKEN_SECRET);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret),
                    data.getLongExtra(EXTRA_USER_ID, 0L), data.getStringExtra(EXTRA_SCREEN_NAME));
            twitterCore.getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session));
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (TextUtils.isEmpty(error)) {
            if (resultCode == Activity.RESULT_OK) {
                error = "Failed to get authorization, bundle incomplete";
            } else if (resultCode == Activity.RESULT_CANCELED) {
                error = "Authorization failed, request was canceled.";
            } else {
                error = "Authorization failed with result code " + resultCode;
            }
        }
        Log.e(TAG, error);
        callback.failure(new TwitterException(error));
    }
}

/*
 * Runs Twitter login through TwitterAuthClient and reports the outcome as an RSResult of
 * TwitterSession. login registers a listener under the auth client's request code, so
 * CallbackHolder forwards the Activity result to TwitterAuthClient.onActivityResult. That call
 * then invokes the success or failure callback defined here. A success with a missing session or
 * auth token is treated as failure; the session is returned with 200 only when both are present.
 */
package com.solrotra.sdk.oversea.jp.social.twitter;

import android.app.Activity;
import android.content.Intent;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginManager
{
    private static TwitterLoginManager instance = null;
    private TwitterLoginManager()
    {

    }
    /**
     * Created on first call under the class lock, so one shared instance, and with it one auth
     * client, backs every login.
     */
    public static TwitterLoginManager getInstance()
    {
        synchronized (TwitterLoginManager.class)
        {
            if (instance == null)
            {
                instance = new TwitterLoginManager();
            }

            return instance;
        }
    }

    /**
     * Registers the result listener before calling authorize so the forwarded result has somewhere
     * to go. The callback must be non-null, because every outcome calls it without a check.
     */
    public void login(Activity activity, String configKey, final RSCallback<TwitterSession> callback)
    {
        Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>()
        {
            @Override
            public void success(Result<TwitterSession> result)
            {
                // A null session and a null auth token both give the same 400 message as a
                // failure, so the caller cannot tell these cases apart.
                if (result.data == null)
                {
                    callback.onResult(new RSResult<TwitterSession>(400, "Login Twitter user failed", null));
                    return;
                }

                TwitterAuthToken authToken = result.data.getAuthToken();
                if (authToken == null)
                {
                    callback.onResult(new RSResult<TwitterSession>(400, "Login Twitter user failed", null));
                    return;
                }

                callback.onResult(new RSResult<TwitterSession>(200, "Login Twitter success", result.data));
            }

            @Override
            public void failure(TwitterException e)
            {
                callback.onResult(new RSResult<TwitterSession>(400, "Login Twitter user failed", null));
            }
        };

        CallbackHolder.getInstance().registerCallback(getAuthClient().getRequestCode(), new ActivityResultCodes.ActivityResultListener()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                // Passes the auth client's own request code back in so the client accepts the
                // forwarded result.
                getAuthClient().onActivityResult(getAuthClient().getRequestCode(), resultCode, data);

                return true;
            }
        });
        // Starts authorization from the given Activity; twitterCallback fires once the forwarded
        // result reaches the auth client.
        getAuthClient().authorize(activity, twitterCallback);
    }

    /**
     * Created on first use and then kept, so the listener and the authorize call in login both use
     * the same client.
     */
    private TwitterAuthClient authClient;
    /**
     * 获取Twitter登录需要的TwitterAuthClient对象
     */
    private TwitterAuthClient getAuthClient()
    {
        if (authClient == null)
        {
            synchronized (TwitterAuthClient.class)
            {
                authClient = new TwitterAuthClient();
            }
        }

        return authClient;
    }
}

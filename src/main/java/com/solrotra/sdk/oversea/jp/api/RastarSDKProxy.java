/*
 * Lazily created singleton that reports the SDK version string and sends share requests to the
 * Facebook, Twitter or LINE handler. The platform name is matched exactly and case-sensitively, so
 * "facebook" counts as unsupported.
 */
package com.solrotra.sdk.oversea.jp.api;

import android.app.Activity;

import com.solrotra.sdk.oversea.jp.facebook.share.FacebookShareImpl;
import com.solrotra.sdk.oversea.jp.share.model.RSShareContent;
import com.solrotra.sdk.oversea.jp.sharing.line.LineShare;
import com.solrotra.sdk.oversea.jp.twitter.share.TwitterShareManager;

/**
 * Entry point for the game: the SDK version and sharing to Facebook, Twitter or LINE.
 */
public class RastarSDKProxy {

    private static final String SDK_VERSION = "1.1.1";

    private static RastarSDKProxy instance = null;

    private RastarSDKProxy() {
    }

    public static RastarSDKProxy getInstance() {
        // Locking on the class lets concurrent first callers share one instance.
        synchronized (RastarSDKProxy.class) {
            if (instance == null) {
                instance = new RastarSDKProxy();
            }
            return instance;
        }
    }

    public String getSDkVersion() {
        return SDK_VERSION;
    }

    /**
     * platform is "FACEBOOK", "TWITTER" or "LINE"; any other platform answers 400.
     */
    public void share(Activity activity, RSShareContent content, String platform, RSCallback<String> callback) {
        // Calling equals on the literal lets a null platform fall through to the 400 answer
        // instead of throwing.
        if ("FACEBOOK".equals(platform)) {
            FacebookShareImpl.getInstance().share(activity, content, callback);
        } else if ("TWITTER".equals(platform)) {
            TwitterShareManager.getInstance().share(activity, content, callback);
        } else if ("LINE".equals(platform)) {
            // LINE gets a new LineShare for each call, while the other two platforms go through
            // their getInstance().
            new LineShare().shareToLine(activity, content, callback);
        } else if (callback != null) {
            // With a null callback an unsupported platform is dropped without any answer.
            callback.onResult(new RSResult<String>(400, "Unsupported share platform: " + platform, null));
        }
    }
}

/*
 * Shares text, links, photos or videos to Twitter and reports each outcome to a caller's
 * RSCallback. share makes sure a Twitter session exists, logging in first if needed, then
 * dispatchShare picks a path by content type. Text, link and photo shares launch the Twitter kit
 * composer with a generated task id and park the callback in pendingCallbacks until onShareResult
 * is called with that id, as RSTWUploadResultReceiver does. Video shares send an ACTION_SEND
 * intent to the installed Twitter app and receive the outcome through a request-code listener in
 * CallbackHolder.
 */
package com.solrotra.sdk.oversea.jp.twitter.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.social.twitter.TwitterLoginManager;
import com.solrotra.sdk.oversea.jp.share.model.RSShareContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareMessageContent;
import com.solrotra.sdk.oversea.jp.share.model.RSSharePhotoContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareVideoContent;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.HashMap;
import java.util.Map;

public class TwitterShareManager {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TWITTER_BETA_PACKAGE = "com.twitter.android.beta";
    private static final String COMPOSER_ACTIVITY = "com.twitter.composer.ComposerActivity";
    private static TwitterShareManager instance = null;
    /**
     * Maps composer task ids to the callbacks awaiting them; entries are added by the text, link
     * and photo shares and removed only in onShareResult, and may hold null callbacks.
     */
    private final Map<String, RSCallback<String>> pendingCallbacks = new HashMap<>();

    private TwitterShareManager() {}

    /**
     * Lazily creates the one shared instance under a class lock; the pending-callback map lives on
     * it, so every share and result must go through this instance.
     */
    public static TwitterShareManager getInstance() {
        synchronized (TwitterShareManager.class) {
            if(null == instance) {
                instance = new TwitterShareManager();
            }
            return instance;
        }
    }

    public void share(final Activity activity, final RSShareContent content, final RSCallback<String> callback) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            // With no active session the share waits for a login; on success the session is read
            // again from the session manager rather than from the login result.
            TwitterLoginManager.getInstance().login(activity, "", new RSCallback<TwitterSession>() {

                @Override
                public void onResult(@NonNull RSResult<TwitterSession> result) {
                    if (200 == result.getCode()) {
                        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                        if (session == null) {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(400,
                                        "Share to Twitter failed: user login failed.",
                                        null));
                            }
                            TrackManager.getInstance().reportErrorLog(activity, "run_error", "分享Twitter失败：登录到Twitter失败", null);
                        } else {
                            dispatchShare(activity, session, content, callback);
                        }
                    } else {
                        // Any login result code other than 200 fails the share with 400 and also
                        // sends an error log through TrackManager, the same as a 200 that still
                        // leaves no session.
                        if (callback != null) {
                            callback.onResult(new RSResult<String>(400, "Share to Twitter failed: user login failed.", null));
                        }
                        TrackManager.getInstance().reportErrorLog(activity, "run_error", "分享Twitter失败：登录到Twitter失败", null);
                    }
                }
            });
        } else {
            dispatchShare(activity, session, content, callback);
        }
    }

    void onShareResult(final String taskId, final int code, final String msg, final String data) {
        // Results with an empty or unknown task id are dropped, so each pending callback fires at
        // most once.
        if(!TextUtils.isEmpty(taskId) && pendingCallbacks.containsKey(taskId)) {
            // A null callback may be stored by the share methods; that task is only removed.
            RSCallback<String> callback = pendingCallbacks.remove(taskId);
            if (callback != null) {
                callback.onResult(new RSResult<String>(code, msg, data));
            }
        }
    }

    private void dispatchShare(final Activity activity, final TwitterSession session, final RSShareContent content, final RSCallback<String> callback) {
        if (content instanceof RSShareMessageContent) {
            shareText(activity, session, (RSShareMessageContent) content, callback);
        } else if (content instanceof RSShareLinkContent) {
            shareLink(activity, session, (RSShareLinkContent) content, callback);
        } else if (content instanceof RSSharePhotoContent) {
            sharePhoto(activity, session, (RSSharePhotoContent) content, callback);
        } else if (content instanceof RSShareVideoContent) {
            shareVideo(activity, session, (RSShareVideoContent) content, callback);
        } else {
            // Content of any other type, including null, fails at once with 400 and nothing is
            // launched.
            if (callback != null) {
                callback.onResult(new RSResult<String>(400, "Unknown share type.", null));
            }
        }
    }

    private void shareText(Activity activity, TwitterSession session, RSShareMessageContent content, RSCallback<String> callback) {
        final ComposerActivity.Builder builder = new ComposerActivity.Builder(activity);
        // The id joins the builder's hash code and the current time in milliseconds, e.g. 12345
        // and 1000 give "12345@1000"; onShareResult expects this same id back.
        final String taskId = builder.hashCode() + "@" + System.currentTimeMillis();
        builder.taskId(taskId);
        builder.session(session);

        final String tag = content.getTag();
        if(!TextUtils.isEmpty(tag)) {
            // Adds a leading # when missing: "game" becomes "#game", while "#game" is kept.
            builder.hashtags(tag.startsWith("#") ? tag : ("#" + tag));
        }
        builder.text(content.getText());

        // Stored under the task id before launching; the composer's outcome reaches the caller
        // only through onShareResult.
        pendingCallbacks.put(taskId, callback);
        activity.startActivity(builder.createIntent());
    }

    private void shareLink(Activity activity, TwitterSession session, RSShareLinkContent content, RSCallback<String> callback) {
        final ComposerActivity.Builder builder = new ComposerActivity.Builder(activity);
        final String taskId = builder.hashCode() + "@" + System.currentTimeMillis();
        builder.taskId(taskId);
        builder.session(session);

        final String tag = content.getTag();
        if(!TextUtils.isEmpty(tag)) {
            builder.hashtags(tag.startsWith("#") ? tag : ("#" + tag));
        }
        final String text = TextUtils.isEmpty(content.getText()) ? "" : content.getText();
        // The link goes on a new line after the text: text "Hi" and link u give "Hi\n u"; with
        // empty text the message starts with the line break.
        builder.text(String.format("%s\n %s", text, content.getLinkUri()));

        pendingCallbacks.put(taskId, callback);
        activity.startActivity(builder.createIntent());
    }

    private void sharePhoto(Activity activity, TwitterSession session, RSSharePhotoContent content, RSCallback<String> callback) {
        final ComposerActivity.Builder builder = new ComposerActivity.Builder(activity);
        final String taskId = builder.hashCode() + "@" + System.currentTimeMillis();
        builder.taskId(taskId);
        builder.session(session);

        final String tag = content.getTag();
        if(!TextUtils.isEmpty(tag)) {
            builder.hashtags(tag.startsWith("#") ? tag : ("#" + tag));
        }
        builder.text(content.getText());
        // Unlike the text path, the photo URI is attached as an image; the callback handling is
        // the same.
        builder.image(content.getPhotoUri());
        pendingCallbacks.put(taskId, callback);
        activity.startActivity(builder.createIntent());
    }

    private void shareVideo(final Activity activity, TwitterSession session, RSShareVideoContent content, final RSCallback<String> callback) {
        String twitterPackage = getTwitterPackage(activity);
        // An empty package name means neither the stable nor the beta Twitter app is installed, so
        // the share fails with 400 without launching anything.
        if(TextUtils.isEmpty(twitterPackage)) {
            if(callback != null) {
                callback.onResult(new RSResult<String>(400, "You need to install Twitter app to share video", null));
            }
            Logger.error("Share video to Twitter failed: You need to install Twitter app to share video");
        } else {
            int requestCode = ActivityResultCodes.ActivityRequestCode.TwitterShare.getCode();
            // The listener is keyed by the fixed TwitterShare request code, and maps RESULT_OK to
            // 200, RESULT_CANCELED to 201 and any other result code to 400.
            CallbackHolder.getInstance().registerCallback(requestCode, new ActivityResultCodes.ActivityResultListener() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if(callback != null) {
                        if(Activity.RESULT_OK == resultCode) {
                            callback.onResult(new RSResult<String>(200, "Shared to Twitter success", null));
                        } else if(Activity.RESULT_CANCELED == resultCode) {
                            callback.onResult(new RSResult<String>(201, "Share video to Twitter user canceled", null));
                        } else {
                            callback.onResult(new RSResult<String>(400, "Shared to Twitter failed", null));
                        }
                    }
                    return true;
                }
            });

            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String tag = content.getTag();
            String text = content.getText();
            // Tag and text are each followed by a space and skipped when empty, e.g. tag "#a" and
            // text "hi" give "#a hi "; here the tag is not given a leading #.
            String tagAndText = (TextUtils.isEmpty(tag) ? "" : (tag + " ") )
                    + (TextUtils.isEmpty(text) ? "" : (text + " "));

            shareIntent.putExtra(Intent.EXTRA_TEXT, tagAndText);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_STREAM, content.getVideoUri());
            shareIntent.setType("video/*");

            shareIntent.setPackage(twitterPackage);
            // Targets the composer activity by class name inside the chosen package, so no chooser
            // is shown.
            shareIntent.setClassName(twitterPackage, COMPOSER_ACTIVITY);

            try {
                activity.startActivityForResult(shareIntent, requestCode);
            } catch (Exception e) {
                // Any exception from the launch, such as the activity not being found, is reported
                // as a 400 result.
                if(callback != null) {
                    callback.onResult(new RSResult<String>(400, "You need to install Twitter app to share video", null));
                }
            }
        }
    }

    /**
     * Prefers the stable package over the beta one and returns an empty string when neither is
     * installed.
     */
    private String getTwitterPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if(isPackageInstalled(packageManager, TWITTER_PACKAGE)) {
            return TWITTER_PACKAGE;
        } else if(isPackageInstalled(packageManager, TWITTER_BETA_PACKAGE)) {
            return TWITTER_BETA_PACKAGE;
        } else {
            return "";
        }
    }
    private boolean isPackageInstalled(PackageManager pm, String packageName) {
        try{
            // GET_ACTIVITIES only adds activity info to the lookup; a missing package throws
            // NameNotFoundException, which counts as not installed.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if(packageInfo == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}

/*
 * Shares link, photo or video content to Facebook through ShareDialog and reports the outcome to
 * an RSCallback as an RSResult coded 200 (success), 201 (canceled) or 400 (failure). share()
 * checks the inherited token expiry and, when the token has expired, logs in through
 * FacebookUserImpl first, dispatching only after a 200 login result. dispatchShare picks the
 * builder method by the content's runtime type. Each of those methods registers a callback on the
 * inherited callbackManager under shareRequestCode and shows a new dialog. The constructor makes
 * CallbackHolder forward activity results for that code to callbackManager, which is how dialog
 * outcomes reach those callbacks.
 */
package com.solrotra.sdk.oversea.jp.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.facebook.FacebookLoginBase;
import com.solrotra.sdk.oversea.jp.login.facebook.FacebookUserImpl;
import com.solrotra.sdk.oversea.jp.share.model.RSShareContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.jp.share.model.RSSharePhotoContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareVideoContent;
import com.solrotra.sdk.oversea.jp.track.TrackManager;

public class FacebookShareImpl  extends FacebookLoginBase {

    /**
     * Prefix for Logger output; some calls pass it as a separate tag and others concatenate it
     * into the message.
     */
    private static final String LOG_TAG = "RSFBShareImpl: ";

    /**
     * One request code is shared by every ShareDialog created here and by the CallbackHolder
     * listener. Both must use the same value, or activity results are not routed back to the share
     * callbacks.
     */
    private static final int shareRequestCode =
            ActivityResultCodes.ActivityRequestCode.FBShare.getCode();

    /**
     * Lazily created single instance, handed out only through getInstance.
     */
    private static FacebookShareImpl instance = null;
    public static FacebookShareImpl getInstance() {
        // The null check and the creation both happen inside a lock on the class, so concurrent
        // first calls still construct one instance and register the listener once.
        synchronized (FacebookShareImpl.class) {
            if (instance == null) {
                instance = new FacebookShareImpl();
            }
            return instance;
        }
    }

    private FacebookShareImpl() {
        // Registered once per instance. The listener hands results for shareRequestCode to the
        // inherited callbackManager and passes the request code back in, so the manager can match
        // them to the dialog callbacks registered below. Its boolean return is whatever
        // callbackManager returns.
        CallbackHolder.getInstance()
                .registerCallback(
                        shareRequestCode,
                        new ActivityResultCodes.ActivityResultListener() {
                            @Override
                            public boolean onActivityResult(int resultCode, Intent data) {
                                return callbackManager.onActivityResult(
                                        shareRequestCode, resultCode, data);
                            }
                        });
    }

    /** 分发分享动作 */
    private void dispatchShare(Activity activity,
                               RSShareContent content,
                               RSCallback<String> callback) {
        // Checks run in the order link, photo, video. A null content fails every instanceof and
        // falls to the last branch. That gives a 400 "Unknown share type." when a callback is
        // given, and no result at all when the callback is null.
        if (content instanceof RSShareLinkContent) {
            shareLink(activity, (RSShareLinkContent) content, callback);
        } else if (content instanceof RSSharePhotoContent) {
            sharePhoto(activity, (RSSharePhotoContent)content, callback);
        } else if (content instanceof RSShareVideoContent) {
            shareVideo(activity, (RSShareVideoContent) content, callback);
        } else if (callback != null) {
            callback.onResult(new RSResult<String>(400,
                    "Unknown share type.", null));
        }
    }

    /** 分享Facebook */
    public void share(final Activity activity,
                      final RSShareContent content,
                      final RSCallback<String> callback) {
        // isTokenExpired is also true when no current token exists, so a first-time user goes
        // through login before any dialog is built.
        if (!isTokenExpired()) {
            dispatchShare(activity, content, callback);
        } else {
            // The login result code decides what happens next. 200 continues to the share with the
            // same arguments, 201 becomes a canceled share, and any other code becomes a 400 plus
            // an error report to tracking.
            FacebookUserImpl.getInstance()
                    .login(activity, new RSCallback<AccessToken>() {
                        @Override
                        public void onResult(@NonNull RSResult<AccessToken> result) {
                            switch (result.getCode()) {
                                case 200:
                                    // The token is not checked again here; the 200 code alone lets
                                    // the share go ahead.
                                    dispatchShare(activity, content, callback);
                                    break;

                                case 201:
                                    if (callback != null) {
                                        // In the login-derived results the text is the second
                                        // RSResult argument and the third is null, whereas the
                                        // dialog callbacks below put their text third.
                                        callback.onResult(new RSResult<String>(201,
                                                "Share user canceled.", null));
                                    }
                                    break;

                                default:
                                    if (callback != null) {
                                        callback.onResult(new RSResult<String>(400,
                                                "Share to facebook failed: " +
                                                        "login to facebook failed..",
                                                null));
                                    }
                                    // Tracking is reported whether or not a callback was given, so
                                    // a login failure is still recorded without a caller.
                                    TrackManager.getInstance()
                                            .reportErrorLog(activity,
                                                    "run_error",
                                                    "分享Facebook失败：登录到Facebook失败",
                                                    null);
                                    break;
                            }
                        }
                    });
        }
    }

    /** 分享链接 */
    private void shareLink(final Activity activity,
                           RSShareLinkContent content,
                           final RSCallback<String> callback) {
        // When canShow is false for link content, nothing is built and the only outcome is the
        // optional 400 callback in the else branch, with no logging or tracking.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(content.getLinkUri());
            // TextUtils.isEmpty is true for both null and "", so either leaves the content without
            // a hashtag. A tag such as "#game" is passed to the hashtag builder as it is.
            if (!TextUtils.isEmpty(content.getTag())) {
                ShareHashtag hashtag = new ShareHashtag.Builder()
                        .setHashtag(content.getTag())
                        .build();
                builder.setShareHashtag(hashtag);
            }
            // Kept final so the Runnable below can capture it.
            final ShareLinkContent shareContent = builder.build();
            // A new dialog is created on each call, and each registers its own callback on the
            // shared callbackManager under shareRequestCode.
            final ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            // On success the Sharer.Result is serialized with Gson into the second
                            // RSResult argument, and the success text goes third.
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(200,
                                        new Gson().toJson(result),
                                        "Share to facebook success"));
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                // A user cancel maps to code 201 with no data.
                                callback.onResult(new RSResult<String>(201,
                                        null,
                                        "Share user canceled."));
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // The error is reported to the caller when there is one, and to
                            // tracking in every case.
                            if (callback != null) {
                                // The caller's message embeds error.toString(), while the tracking
                                // text below uses error.getMessage().
                                callback.onResult(new RSResult<String>(400,
                                        null,
                                        String.format("Share to facebook error: %s",
                                                error.toString())));
                            }
                            TrackManager.getInstance()
                                    .reportErrorLog(activity,
                                            "run_error",
                                            "分享连接到Facebook失败：" + error.getMessage(),
                                            null);
                        }
                    },
                    shareRequestCode
            );

            // The callback is registered before the show is handed to SdkManager.runOnMainThread,
            // so it is already in place when the dialog opens and its result comes back through
            // callbackManager.
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show(shareContent);
                }
            });
        } else {
            // The link path logs nothing here, unlike the photo and video paths, so a null
            // callback makes this case silent.
            if (callback != null) {
                callback.onResult(new RSResult<String>(400,
                        null,
                        "You need to install Facebook app to share link."));
            }
        }
    }

    /** 分享图片 */
    private void sharePhoto(final Activity activity,
                            RSSharePhotoContent content,
                            final RSCallback<String> callback) {
        // Follows the same flow as shareLink for a single photo: the canShow check, the builder,
        // the optional hashtag, the dialog with callbacks, and the show through runOnMainThread.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            Logger.debug(LOG_TAG, "Share photo to Facebook");
            // The photo is referenced by URL through setImageUrl, and only one photo is added to
            // the content.
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(content.getPhotoUri())
                    .build();
            SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
            builder.addPhoto(photo);
            if (!TextUtils.isEmpty(content.getTag())) {
                ShareHashtag hashtag = new ShareHashtag.Builder()
                        .setHashtag(content.getTag())
                        .build();
                builder.setShareHashtag(hashtag);
            }
            final SharePhotoContent sharePhotoContent = builder.build();

            final ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        // Result codes and texts match shareLink; only the tracking text differs
                        // by content type.
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(200,
                                        new Gson().toJson(result),
                                        "Share to facebook success"));
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(201,
                                        null,
                                        "Share user canceled."));
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(400,
                                        null,
                                        String.format("Share to facebook error: %s",
                                                error.toString())));
                            }
                            // The photo failure is reported to tracking whether or not a callback
                            // exists.
                            TrackManager.getInstance()
                                    .reportErrorLog(activity,
                                            "run_error",
                                            "分享图片到Facebook失败：" + error.getMessage(),
                                            null);
                        }
                    },
                    shareRequestCode
            );

            // As in shareLink, the show is queued only after the callback registration above.
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show(sharePhotoContent);
                }
            });
        } else {
            // Logged at debug before the optional callback, so the case is recorded even when no
            // callback was given.
            Logger.debug(LOG_TAG + "You need to install Facebook app to share photo.");
            if (callback != null) {
                callback.onResult(new RSResult<String>(400,
                        null,
                        "You need to install Facebook app to share photo."));
            }
        }
    }

    /** 分享视频 */
    private void shareVideo(final Activity activity,
                            RSShareVideoContent content,
                            final RSCallback<String> callback) {
        // Follows the same flow again for video, which also carries a title and a description from
        // the content.
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            // The content's video URI is set as the video's local URL.
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(content.getVideoUri()).build();
            ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
            // Title and description are set unconditionally, even when null or empty; only the
            // hashtag is guarded by an emptiness check.
            builder.setVideo(video)
                    .setContentTitle(content.getContentTitle())
                    .setContentDescription(content.getContentDescription());
            if (!TextUtils.isEmpty(content.getTag())) {
                ShareHashtag hashtag = new ShareHashtag.Builder()
                        .setHashtag(content.getTag())
                        .build();
                builder.setShareHashtag(hashtag);
            }
            final ShareVideoContent shareVideoContent = builder.build();

            Logger.debug(LOG_TAG, "Share video to facebook");
            // A new dialog again, bound to the same callbackManager and request code as the link
            // and photo dialogs, so the constructor's listener serves all three.
            final ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(200,
                                        new Gson().toJson(result),
                                        "Share to facebook success"));
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(201,
                                        null,
                                        "Share user canceled."));
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (callback != null) {
                                callback.onResult(new RSResult<String>(400,
                                        null,
                                        String.format("Share to facebook error: %s",
                                                error.toString())));
                            }
                            // The video failure goes to tracking with its own Chinese text plus
                            // getMessage(), independent of the callback.
                            TrackManager.getInstance()
                                    .reportErrorLog(activity,
                                            "run_error",
                                            "分享视频到Facebook失败：" + error.getMessage(),
                                            null);
                        }
                    },
                    shareRequestCode
            );

            // The show is queued after the callback is registered, matching the order in the other
            // two methods.
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show(shareVideoContent);
                }
            });
        } else {
            // The missing-app case for video is logged before the optional 400 callback.
            Logger.debug(LOG_TAG + "You need to install Facebook app to share video.");
            if (callback != null) {
                callback.onResult(new RSResult<String>(400,
                        null,
                        "You need to install Facebook app to share video."));
            }
        }
    }
}

/*
 * Stand-in for com.facebook.share.widget.ShareDialog of the Facebook Android SDK. It presents link,
 * photo and video contents (canShow answers by content type). show() starts the Facebook share
 * activity for result with the request code given to registerCallback (by default
 * CallbackManagerImpl.RequestCodeOffset.Share, 0xFB01), the content in the intent's extras; the
 * result that comes back through the host's onActivityResult -> CallbackManager decides:
 * RESULT_OK is a success (post id from EXTRA_POST_ID, optional), RESULT_CANCELED a cancel, any
 * other code an error (message from EXTRA_ERROR, optional).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

public final class ShareDialog {

    private static final String TAG = "FacebookShareDialog";

    /** Component the share intent names (the host's Facebook activity). */
    public static final String FACEBOOK_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    /** Share intent: "link", "photo" or "video". */
    public static final String EXTRA_CONTENT_TYPE = "com.facebook.share.CONTENT_TYPE";
    /** Share intent: the link (String). */
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.CONTENT_URL";
    /** Share intent: the photos' URIs (String ArrayList). */
    public static final String EXTRA_PHOTO_URLS = "com.facebook.share.PHOTO_URLS";
    /** Share intent: the video's local URI (String), title and description. */
    public static final String EXTRA_VIDEO_URL = "com.facebook.share.VIDEO_URL";
    public static final String EXTRA_TITLE = "com.facebook.share.TITLE";
    public static final String EXTRA_DESCRIPTION = "com.facebook.share.DESCRIPTION";
    /** Share intent: the hashtag, when the content has one. */
    public static final String EXTRA_HASHTAG = "com.facebook.share.HASHTAG";
    /** Result intent: the post id (String), optional. */
    public static final String EXTRA_POST_ID = "com.facebook.share.POST_ID";
    /** Result intent: error message (String) for a failed share, optional. */
    public static final String EXTRA_ERROR = "com.facebook.share.ERROR";

    private final Activity activity;
    private int requestCode = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    public ShareDialog(Activity activity) {
        FacebookSdk.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Answers by type alone. The real SDK also checks whether the Facebook app or web dialog can
     * present the content.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType)
                || SharePhotoContent.class.equals(contentType)
                || ShareVideoContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        // Any code is accepted here. The real SDK throws IllegalArgumentException for a code
        // inside its reserved range.
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                    callback.onError(new FacebookException(TextUtils.isEmpty(error)
                            ? "Share failed with result code " + resultCode : error));
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setClassName(activity, FACEBOOK_ACTIVITY);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_CONTENT_TYPE, "link");
            intent.putExtra(EXTRA_CONTENT_URL, toText(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> urls = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                urls.add(toText(photo.getImageUrl()));
            }
            intent.putExtra(EXTRA_CONTENT_TYPE, "photo");
            intent.putStringArrayListExtra(EXTRA_PHOTO_URLS, urls);
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent videoContent = (ShareVideoContent) content;
            intent.putExtra(EXTRA_CONTENT_TYPE, "video");
            intent.putExtra(EXTRA_VIDEO_URL,
                    videoContent.getVideo() == null ? null : toText(videoContent.getVideo().getLocalUrl()));
            intent.putExtra(EXTRA_TITLE, videoContent.getContentTitle());
            intent.putExtra(EXTRA_DESCRIPTION, videoContent.getContentDescription());
        } else {
            throw new FacebookException("Unsupported share content: " + content);
        }
        if (content.getShareHashtag() != null) {
            intent.putExtra(EXTRA_HASHTAG, content.getShareHashtag().getHashtag());
        }
        Log.d(TAG, "show: " + intent.getStringExtra(EXTRA_CONTENT_TYPE) + ", request code " + requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    private static String toText(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}

/*
 * Stand-in for com.twitter.sdk.android.tweetcomposer.ComposerActivity of Twitter Kit for Android:
 * only its Builder, which makes the intent that opens the composer. The composer's outcome is not
 * an activity result: it arrives as the broadcasts
 * com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS (extras EXTRA_TASK_ID, EXTRA_TWEET_ID long),
 * UPLOAD_FAILURE and TWEET_COMPOSE_CANCEL (extra EXTRA_TASK_ID).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {

    /** Component the composer intent names. */
    public static final String COMPOSER_ACTIVITY = "com.twitter.sdk.android.tweetcomposer.ComposerActivity";

    /** Composer intent: the session's OAuth token (String) and user id (long). */
    public static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    /** Composer intent: the text, followed by the hashtags (String). */
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    /** Composer intent: the image (Uri), when given. */
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    /** Composer intent and result broadcasts: the task id (String). */
    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";

    private ComposerActivity() {
    }

    public static class Builder {

        private final Context context;
        private TwitterSession session;
        private String text;
        private String hashtags;
        private Uri imageUri;
        private String taskId;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * A null session is accepted until createIntent, unlike the real builder, which throws at
         * once.
         */
        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            // Entries are joined as given, with no hashtag check, unlike the real builder, which
            // drops entries that are not valid hashtags.
            this.hashtags = TextUtils.join(" ", hashtags);
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Intent createIntent() {
            if (session == null || session.getAuthToken() == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            String fullText = TextUtils.isEmpty(text) ? "" : text;
            if (!TextUtils.isEmpty(hashtags)) {
                fullText = fullText.isEmpty() ? hashtags : fullText + " " + hashtags;
            }
            Intent intent = new Intent();
            intent.setClassName(context, COMPOSER_ACTIVITY);
            intent.putExtra(EXTRA_USER_TOKEN, session.getAuthToken().token);
            intent.putExtra(EXTRA_USER_ID, session.getUserId());
            intent.putExtra(EXTRA_TEXT, fullText);
            if (imageUri != null) {
                intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            }
            intent.putExtra(EXTRA_TASK_ID, taskId);
            return intent;
        }
    }
}

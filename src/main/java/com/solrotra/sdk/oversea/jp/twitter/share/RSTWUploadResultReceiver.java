/*
 * Receives the tweet composer's upload broadcasts and forwards each outcome to TwitterShareManager
 * under the task id carried in the extras, using code 200 for success, 400 for failure and 201 for
 * a user cancel; other actions are ignored.
 */
package com.solrotra.sdk.oversea.jp.twitter.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RSTWUploadResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        String taskId = "";
        if(extras != null) {
            taskId = extras.getString("EXTRA_TASK_ID");
        }

        if("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            Long tweetId = null;
            if(extras != null) {
                // getLong returns a primitive, 0 when the key is absent, so tweetId is null only
                // when there are no extras, and then an empty string is passed.
                tweetId = extras.getLong("EXTRA_TWEET_ID");
            }
            TwitterShareManager.getInstance().onShareResult(taskId,
                    200,
                    "Share to Twitter success.",
                    tweetId == null ? "" : String.valueOf(tweetId)
                );
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            TwitterShareManager.getInstance().onShareResult(taskId, 400, "Share to Twitter failed.", null);
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            TwitterShareManager.getInstance().onShareResult(taskId, 201, "Share to Twitter user canceled.", null);
        }
    }
}

/*
 * Stand-in for com.twitter.sdk.android.core.TwitterException of Twitter Kit for Android.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}

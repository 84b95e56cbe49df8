/*
 * Stand-in for com.twitter.sdk.android.core.Twitter of Twitter Kit for Android (sign-in and
 * composer are not rebuilt here): initialize keeps the configuration (application context, logger,
 * consumer key and secret) that TwitterCore and the auth client need, as the real kit does.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        // Every call replaces the configuration, unlike the real kit, which keeps the first one.
        config = twitterConfig;
        twitterConfig.logger.log(Log.DEBUG, "Twitter", "initialize: consumer key "
                + twitterConfig.twitterAuthConfig.getConsumerKey() + ", debug " + twitterConfig.debug);
    }

    /**
     * @throws IllegalStateException when initialize has not run yet
     */
    static TwitterConfig getConfig() {
        TwitterConfig twitterConfig = config;
        if (twitterConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return twitterConfig;
    }
}

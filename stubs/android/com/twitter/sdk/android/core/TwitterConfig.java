/*
 * Stand-in for com.twitter.sdk.android.core.TwitterConfig of Twitter Kit for Android: what
 * Twitter.initialize is given.
 */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

/**
 * Carries the settings that Twitter.initialize keeps, built through Builder; unlike the kit's
 * TwitterConfig.Builder, this stub has no executorService setting, so no executor can be passed
 * on.
 */
public class TwitterConfig {

    final Context context;
    final DefaultLogger logger;
    final TwitterAuthConfig twitterAuthConfig;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        context = builder.context;
        logger = builder.logger;
        twitterAuthConfig = builder.twitterAuthConfig;
        debug = builder.debug;
    }

    public static class Builder {

        private final Context context;
        private DefaultLogger logger = new DefaultLogger(Log.INFO);
        private TwitterAuthConfig twitterAuthConfig;
        private boolean debug;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext();
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            if (twitterAuthConfig == null) {
                throw new IllegalArgumentException("TwitterAuthConfig must not be null.");
            }
            return new TwitterConfig(this);
        }
    }
}

/*
 * Stand-in for com.twitter.sdk.android.core.TwitterCore of Twitter Kit for Android: the session
 * manager (the active session lives in memory) and the auth configuration given to
 * Twitter.initialize.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    /**
     * @throws IllegalStateException when Twitter.initialize has not run yet
     */
    public static synchronized TwitterCore getInstance() {
        Twitter.getConfig();
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        // Read anew on each call, so a later initialize changes it, unlike the real core, which
        // keeps the config it was built with.
        return Twitter.getConfig().twitterAuthConfig;
    }
}

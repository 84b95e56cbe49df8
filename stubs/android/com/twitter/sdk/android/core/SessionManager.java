/*
 * Stand-in for com.twitter.sdk.android.core.SessionManager of Twitter Kit for Android: holds the
 * active session (in memory); setActiveSession(null) clears it.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    /**
     * Null clears the session here, unlike the real kit's manager, which rejects a null session
     * and persists sessions.
     */
    public void setActiveSession(T session) {
        activeSession = session;
    }
}

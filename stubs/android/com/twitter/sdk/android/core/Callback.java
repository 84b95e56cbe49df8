/*
 * Stand-in for com.twitter.sdk.android.core.Callback of Twitter Kit for Android: the outcome of an
 * authorisation.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK: the outcome of a login or
 * share dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

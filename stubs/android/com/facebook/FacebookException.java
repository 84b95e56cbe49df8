/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK: the error a login or
 * share result reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}

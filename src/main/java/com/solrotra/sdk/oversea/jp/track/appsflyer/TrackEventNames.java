/*
 * String constants for tracking event names. None of them equals a key in AppsFlyerTracker's event
 * rename map, so logEvent sends them unchanged.
 */
package com.solrotra.sdk.oversea.jp.track.appsflyer;

public interface TrackEventNames {

    String INIT_SUCCESS = "init_success";
    String LOGIN_SUCCESS = "login_success";
    String PAY_SUCCESS = "pay_success";
    String CREATE_ROLE = "Create_Role";
    String ENTER_GAME = "Enter_Game";
    String LEVEL_UP = "Level_Up";
    String LEVEL_PREFIX = "level_";
    String VS_LOGIN_SUCCESS = "vs_login_success";
    String SWITCH_VS_LOGIN_SUCCESS = "switch_vs_login_success";
}

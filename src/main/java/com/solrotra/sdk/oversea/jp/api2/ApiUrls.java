/*
 * Holds endpoint URLs as static strings; within this code only tokenUrl is read, by
 * RequestParams.requestToken. tokenUrl and the login and profile URLs are not final, so they can
 * be reassigned at runtime, while the other entries are constants.
 */
package com.solrotra.sdk.oversea.jp.api2;

public class ApiUrls {
    public static final String userAgreementUrl = "https://www.portal.example/protocol/user/index.html";

    static String tokenUrl = "https://api.game.example/v1/token/index/";

    public static final String registerUrl = "https://api.game.example/v1/reg/index/";

    public static String silentLoginUrl = "https://api.game.example/v1/login/silent/";
    public static String normalLoginUrl = "https://api.game.example/v1/login/normal/";
    public static String personInfoUrl = "https://api.game.example/v1/per/normal/";

    public static final String changePasswordUrl = "https://api.game.example/v1/pwd/change-old/";

    public static final String deviceCollectUrl = "https://collect.game.example/v1/device/devicecl/";

    public static final String createOrderUrl = "https://pay.game.example/ch-create-order/";

    public static final String errorLogUrl = " https://collect.game.example/v1/sdkrunLog/errorlogcl/";
}

/*
 * Constant event names used as string keys when recording tracking events; as interface fields
 * they are implicitly public, static and final, so any class can read them or implement the
 * interface to use them unqualified.
 */
package com.solrotra.sdk.oversea.jp.track;

/**
 * Two constants hold values that differ from their Java names: EVENT_PAY_ERROR holds enterPay and
 * LINE_HUAWEI holds huawei_login, so search by the string value when tracing an event.
 */
public interface RastarEventName {

    /**
     * The only event name here with an rs_ prefix.
     */
    String PURCHASE = "rs_purchase";

    /**
     * 初始化
     */
    String INIT = "init";

    /**
     * 初始化成功
     */
    String INIT_SUCCESS = "init_success";

    /**
     * 登录
     */
    String LOGIN = "login";

    /**
     * 运行错误日志
     */
    String EVENT_RUN_ERROR = "run_error";

    /**
     * 初始化错误日志
     */
    String EVENT_INIT_ERROR = "init_error";

    /**
     * 登录错误日志
     */
    String EVENT_LOGIN_ERROR = "login_error";

    /**
     * 支付错误日志
     */
    String EVENT_PAY_ERROR = "enterPay";

    /**
     * gp绑定成功
     */
    String GP_BIND_SUCCESS = "gp_bind_success";
    /**
     * gp解绑
     */
    String GP_UNBIND_SUCCESS = "gp_unbind_success";

    /**
     * fb绑定成功
     */
    String FB_BIND_SUCCESS = "fb_bind_success";
    /**
     * fb解绑
     */
    String FB_UNBIND_SUCCESS = "fb_unbind_success";

    /**
     * line绑定成功
     */
    String LINE_BIND_SUCCESS = "line_bind_success";
    /**
     * line解绑
     */
    String LINE_UNBIND_SUCCESS = "line_unbind_success";

    /**
     * twitter绑定成功
     */
    String TWITTER_BIND_SUCCESS = "twitter_bind_success";
    /**
     * twitter解绑
     */
    String TWITTER_UNBIND_SUCCESS = "twitter_unbind_success";

    /**
     * 邮箱绑定成功
     */
    String EMAIL_BIND_SUCCESS = "email_bind_success";

    /**
     * 更换绑定邮箱成功
     */
    String EMAIL_CHANGE_BIND_SUCCESS = "email_change_bind_success";


    /**
     * 切换vs登录成功
     */
    String SWITCH_VS_LOGIN_SUCCESS = "switch_vs_login_success";

    /**
     * 帐号登录成功
     */
    String ACCOUNT_LOGIN_SUCCESS = "account_login_success";

    /**
     * Paired with VS_LOGIN, in the same way that the FB, GP, SL and EMAIL login names each have a
     * plain form and a _success form.
     */
    String VS_LOGIN_SUCCESS = "vs_login_success";
    // vs登录
    String VS_LOGIN = "vs_login";
    // GP登录成功
    String GP_LOGIN_SUCCESS = "gp_login_success";
    /**
     * FB登录
     */
    String FB_LOGIN = "fb_login";
    /**
     * GP登录
     */
    String GP_LOGIN = "gp_login";
    /**
     * LINE登录
     */
    String LINE_LOGIN = "line_login";
    /**
     * fb登陆成功
     */
    String FB_LOGIN_SUCCESS = "fb_login_success";

    /**
     * twitter登陆
     */
    String TWITTER_LOGIN = "twitter_login";
    /**
     * The SL login names have no doc comment; they follow the same plain and _success pairing.
     */
    String SL_LOGIN = "sl_login";
    String SL_LOGIN_SUCCESS = "sl_login_success";

    /**
     * email 登录成功
     */
    String EMAIL_LOGIN_SUCCESS = "email_login_success";

    /**
     * email 登录
     */
    String EMAIL_LOGIN = "email_login";

    /**
     * 忘记密码
     */
    String FORGET_PWD = "forget_pwd";

    /**
     * 忘记密码成功
     */
    String FORGET_PWD_SUCCESS = "forget_pwd_success";

    /**
     * 华为登录
     */
    String LINE_HUAWEI = "huawei_login";

}

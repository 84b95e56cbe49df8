/*
 * Constant parameter keys attached to tracking events: role and server fields, app subject fields,
 * order and payment fields, and keys carried inside the msg field.
 */
package com.solrotra.sdk.oversea.jp.track;

public interface RastarParamsName {

    //新打点
    String PARAM_ROLE_ID = "role_id";
    String PARAM_ROLE_LEVEL = "role_level";
    String PARAM_ROLE_NAME = "role_name";
    String PARAM_UID = "uid";
    String PARAM_SERVER_ID = "server_id";
    String PARAM_SERVER_NAME = "server_name";

    /**
     * Both subject keys start with app_, but the name key drops the _name suffix.
     */
    String PARAM_SUBJECT_ID = "app_subject_id";
    String PARAM_SUBJECT_NAME = "app_subject";

    //订单与支付参数
    String PARAM_ORDER_NO = "r_order_no";
    String PARAM_CURRENCY = "currency";
    String PARAM_ORDER_AMOUNT = "order_amt";
    String PARAM_ORDER_TIME = "corder_time";
    String PARAM_ORDER_SERVER_TIME = "corder_localtime";
    String PARAM_PAY_SUCCESS_TIME = "paid_time";
    String PARAM_PAY_SUCCESS_CURRENCY = "paid_currency";
    String PARAM_PAY_SUCCESS_AMOUNT = "paid_amt";
    String PARAM_PAY_SUCCESS_SERVER_TIME = "paid_localtime";

    //msg字段里的参数
    String MSG = "msg";
    /**
     * These three keys carry the rs_ prefix, the same prefix as the purchase event name.
     */
    String CONTENT_TYPE = "rs_content_type";
    String CURRENCY = "rs_currency";
    String REVENUE = "rs_revenue";

}

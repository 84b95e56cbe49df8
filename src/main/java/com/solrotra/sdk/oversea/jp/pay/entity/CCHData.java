/*
 * A plain bean holding four string settings: a bills-check URL, an environment, a notify URL and a
 * product id. Its toString renders the bean as JSON through Gson.
 */
package com.solrotra.sdk.oversea.jp.pay.entity;

import com.google.gson.Gson;

public class CCHData {
    private String check_bills_url;
    private String env;
    private String notify_url;
    private String product_id;

    public String getCheck_bills_url() {
        return check_bills_url;
    }

    public String getEnv() {
        return env;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setCheck_bills_url(String checkBillsUrl) {
        this.check_bills_url = checkBillsUrl;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setNotify_url(String notifyUrl) {
        this.notify_url = notifyUrl;
    }

    public void setProduct_id(String productId) {
        this.product_id = productId;
    }

    @Override
    public String toString() {
        // Gson writes the fields under their own names, so the JSON keys are the snake_case field
        // names, and by default Gson leaves null fields out.
        return new Gson().toJson(this);
    }
}

/*
 * Groups six string fields into one bean: notify URL, amount, order number, product id, product
 * name and uid. Its toString emits Gson JSON keyed by the snake_case field names, skipping any
 * field still null.
 */
package com.solrotra.sdk.oversea.jp.pay.entity;

import com.google.gson.Gson;

public class RSPayloadData {

    //异步通知url(将购买信息给游戏服)
    private String notify_url;

    /**
     * The amount is kept as a String, so nothing here parses or validates it, and whatever text is
     * set appears in the JSON as a string.
     */
    private String order_amt;

    private String order_no;
    //google商家平台商品id
    private String product_id;
    //游戏内商品名
    private String product_name;

    /**
     * The user id is stored as given, with no format check, and is set only through setUid.
     */
    private String uid;

    public String getNotify_url() {
        return notify_url;
    }

    public String getOrder_amt() {
        return order_amt;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getUid() {
        return uid;
    }

    public void setNotify_url(String notifyUrl) {
        this.notify_url = notifyUrl;
    }

    public void setOrder_amt(String orderAmt) {
        this.order_amt = orderAmt;
    }

    public void setOrder_no(String orderNo) {
        this.order_no = orderNo;
    }

    public void setProduct_id(String productId) {
        this.product_id = productId;
    }

    public void setProduct_name(String productName) {
        this.product_name = productName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

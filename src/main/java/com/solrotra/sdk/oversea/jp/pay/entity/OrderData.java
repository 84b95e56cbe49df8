/*
 * Bundles a CCHData, a device string, an r_order_no and a map of string trade data into one bean.
 * It prints itself as JSON through Gson, with the CCHData nested as an object.
 */
package com.solrotra.sdk.oversea.jp.pay.entity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class OrderData {
    private CCHData cch_data;
    private String device;
    private String r_order_no;
    private Map<String,String> trade_data;

    public CCHData getCch_data() {
        return cch_data;
    }

    public String getDevice() {
        return device;
    }

    public String getR_order_no() {
        return r_order_no;
    }

    public Map<String, String> getTrade_data() {
        // When no map has been set, each call returns a fresh empty HashMap. Entries put into that
        // result are not kept on this object, so use setTrade_data to store them.
        return trade_data == null ? new HashMap<String, String>() : trade_data;
    }

    public void setCch_data(CCHData cch_data) {
        this.cch_data = cch_data;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setR_order_no(String r_order_no) {
        this.r_order_no = r_order_no;
    }

    public void setTrade_data(Map<String, String> trade_data) {
        this.trade_data = trade_data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

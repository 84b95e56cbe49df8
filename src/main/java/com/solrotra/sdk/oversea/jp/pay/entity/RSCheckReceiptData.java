/*
 * A bean carrying a consume code and two order numbers, g_order_no and r_order_no, that renders
 * them as JSON through Gson.
 */
package com.solrotra.sdk.oversea.jp.pay.entity;

import com.google.gson.Gson;

public class RSCheckReceiptData {

    /**
     * Starts at 500 and changes only through setConsume_code, so a receipt that is never updated
     * still serializes with 500.
     */
    private int consume_code=500;

    private String g_order_no;

    private String r_order_no;

    public int getConsume_code() {
        return consume_code;
    }

    public String getG_order_no() {
        return g_order_no;
    }

    public String getR_order_no() {
        return r_order_no;
    }

    public void setConsume_code(int consumeCode) {
        this.consume_code = consumeCode;
    }

    public void setG_order_no(String gOrderNo) {
        this.g_order_no = gOrderNo;
    }

    public void setR_order_no(String rOrderNo) {
        this.r_order_no = rOrderNo;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

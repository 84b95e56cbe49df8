/*
 * Wraps a purchase payload of any type T with its order id and product id, and tracks retries of
 * notifying the game server. Each timePlus call raises a lifetime count, checked against 300 by
 * isInvalid, and a per-day count, checked against 50 by isDayLimit, then recomputes the back-off
 * delay. Callers read those checks and getNotifyRetryDelay to decide whether and when to retry.
 * The consumed flag changes only through setConsumed.
 */
package com.solrotra.sdk.oversea.jp.pay.entity;

import java.util.Calendar;

public class RSPurchaseData<T>  {
    private static final int MAX_DAY_TIMES = 50;
    private static final int MAX_TIMES = 300;
    private String orderId;
    private T purchaseData;
    private String productId;



    @Override
    public String toString() {
        return "RSPurchaseData{" +
                "notifyTimes=" + notifyTimes +
                ", notifyDayTimes=" + notifyDayTimes +
                ", dayOfYear=" + dayOfYear +
                ", isConsumed=" + isConsumed +
                ", notifyRetryDelay=" + notifyRetryDelay +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseData=" + purchaseData +
                '}';
    }

    /**
     * 通知游戏服总次数
     */
    private int notifyTimes;
    /**
     * 通知游戏服当天总次数
     */
    private int notifyDayTimes=0;
    /**
     * 何天通知
     */
    private int dayOfYear=0;

    //行为：消耗
    private boolean isConsumed;
    //延时长度
    private int notifyRetryDelay;


    public RSPurchaseData(T purchaseData, String orderId, String productId) {
        notifyTimes=0;
        notifyDayTimes=0;
        dayOfYear=0;
        isConsumed=false;
        notifyRetryDelay=0;

        this.purchaseData = purchaseData;
        this.orderId =orderId;
        this.productId = productId;

    }

    public int getDayOfYear() {
        return dayOfYear;
    }

    /***
     * 获取通知游戏服当天次数
     */
    public int getNotifyDayTimes() {
        return notifyDayTimes;
    }

    public long getNotifyRetryDelay() {
        return notifyRetryDelay;
    }

    /***
     * 获取通知游戏服总次数
     */
    public int getNotifyTimes() {
        return notifyTimes;
    }

    /**
     * 是否超过当天最大次数
     */
    public boolean isDayLimit() {
        // This reads the count for the day last stored. That count is reset only inside timePlus,
        // so after the day changes it still reports the previous day's total until the next
        // timePlus call.
        return notifyDayTimes >= MAX_DAY_TIMES;
    }

    public boolean isInvalid() {
        return notifyTimes >= MAX_TIMES;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    public void setConsumed(boolean consumed) {
        isConsumed = consumed;
    }

    /***
     * 总次数+1（重试次数+1）
     */
    public void timePlus() {
        notifyTimes++;

        // The day of year comes from the default Calendar. dayOfYear starts at 0, which no real
        // day matches, so the first call takes the else branch and sets the daily count to 1.
        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == nowDay) {//同一天
            notifyDayTimes++;
        } else {
            dayOfYear = nowDay;
            notifyDayTimes = 1;
        }
        //计算延迟时间
        this.notifyRetryDelay = getNotifyRetryDelay(notifyTimes);
    }

    private int getNotifyRetryDelay(int times) {
        // The exponent stops growing at 10. After the 1st call the delay is 2^1*1000 = 2000, after
        // the 3rd it is 8000, and from the 10th call on it stays at 1024000.
        double pow = Math.pow(2, times < 10 ? times : 10);
        return (int) (pow * 1000);
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public T getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(T purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}

// Stand-in for the Adjust SDK's tracked event (event token, revenue and currency, order id).
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;
    public double revenue;
    public String currency;
    public String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "AdjustEvent{eventToken=" + eventToken + ", revenue=" + revenue + ", currency=" + currency + ", orderId=" + orderId + "}";
    }
}

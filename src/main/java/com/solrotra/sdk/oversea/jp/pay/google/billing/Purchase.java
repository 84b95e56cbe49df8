package com.solrotra.sdk.oversea.jp.pay.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase, read from the purchase JSON and its signature. Plain fields, because
 * the pay queues store it with Gson.
 */
public class Purchase {
    private String itemType;
    private String orderId;
    private String sku;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}

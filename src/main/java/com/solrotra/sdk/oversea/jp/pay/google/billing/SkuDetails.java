package com.solrotra.sdk.oversea.jp.pay.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the Google Play catalogue, read from its SKU JSON. Plain fields, because it is
 * handed on as Gson JSON.
 */
public class SkuDetails {
    private String itemType;
    private String sku;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.originJson = jsonSkuDetails;
        JSONObject o = new JSONObject(originJson);
        this.sku = o.optString("productId");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getOriginJson() {
        return originJson;
    }
}

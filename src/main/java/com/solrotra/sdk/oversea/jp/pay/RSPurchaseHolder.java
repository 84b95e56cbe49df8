/*
 * Callbacks the delivery queue needs from its owner: querying inventory, starting a delivery
 * notification, receiving its result and consuming a purchase.
 */
package com.solrotra.sdk.oversea.jp.pay;

import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.jp.pay.entity.RSPurchaseData;

public interface RSPurchaseHolder<T> {

    void queryInventoryAsync();

    void doNotifyDelivery(@NonNull RSPurchaseData<T> purchaseData, boolean ignoreDayLimit);

    void onDeliveryResult(int status, String message, RSPurchaseData<T> purchaseData);

    void consumeItem(RSPurchaseData<T> purchaseData);

}

/*
 * An Android BroadcastReceiver that forwards every broadcast it receives to one listener callback.
 * The intent and the context are ignored.
 */
package com.solrotra.sdk.oversea.jp.pay.google.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * onReceive never checks this action, so which broadcasts reach the listener depends on the
     * IntentFilter used when the receiver is registered.
     */
    public static final String PURCHASES_UPDATED_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface BroadcastListener {
        void onBroadcastReceived();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != this.listener) {
            this.listener.onBroadcastReceived();
        }

    }
}

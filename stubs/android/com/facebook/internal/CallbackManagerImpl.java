/*
 * Stand-in for com.facebook.internal.CallbackManagerImpl of the Facebook Android SDK: keeps one
 * callback per request code (a later registration replaces the earlier) and the request codes the
 * login and share dialogs use by default.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * Login = 0xFB00 (64256), Share = 0xFB01 (64257): below 65536 and apart from the SDK's own
     * ActivityResultCodes and the game's request codes.
     */
    public enum RequestCodeOffset {
        Login(0),
        Share(1);

        /**
         * Fixed here. The real SDK adds FacebookSdk's configurable callback request code offset
         * instead.
         */
        private static final int BASE = 0xFB00;

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return BASE + offset;
        }
    }
}

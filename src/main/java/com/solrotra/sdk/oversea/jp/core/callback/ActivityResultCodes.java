package com.solrotra.sdk.oversea.jp.core.callback;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The CallbackManager built by its Factory: keeps one ActivityResultListener per request code and
 * hands each activity result to the listener registered for its request code.
 */
public class ActivityResultCodes implements CallbackManager {

	/**
	 * Every access goes through synchronized(callbacks).
	 */
	private final Map<Integer, ActivityResultListener> callbacks = new HashMap<>();

	/**
	 * A later registration for the same request code replaces the earlier one.
	 */
	public void registerCallback(int requestCode, ActivityResultListener callback) {
		synchronized (callbacks) {
			callbacks.put(requestCode, callback);
		}
	}

	/**
	 * @return the listener's answer, false when no listener is registered for the request code
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultListener callback;
		synchronized (callbacks) {
			// Only the lookup is locked. The listener runs outside the lock and may register
			// others without blocking.
			callback = callbacks.get(requestCode);
		}
		// false for an unknown request code lets the caller pass the result on.
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	public interface ActivityResultListener {
		boolean onActivityResult(int resultCode, Intent data);
	}

	/**
	 * Request codes the SDK starts activities with. They stay below 65536 (FragmentActivity keeps
	 * only the lower 16 bits) and clash with no other request code in use (0x14, 777, 888, 999,
	 * the Facebook stand-in's 0xFB00/0xFB01 and the Twitter stand-in's 0x7E01).
	 */
	public enum ActivityRequestCode {
		/**
		 * Codes must stay distinct from each other and from the ones listed above.
		 */
		RSLoginDialog(0x5201),
		GGIabBilling(0x5202),
		TwitterShare(0x5203),
		LineShare(0x5204),
		FBShare(0x5205);

		private final int code;

		ActivityRequestCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}

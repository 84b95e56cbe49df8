package com.solrotra.sdk.oversea.jp.core.callback;

import android.content.Intent;

/**
 * Process-wide holder that routes activity results to listeners registered by request code.
 */
public class CallbackHolder {

	private static CallbackHolder INSTANCE;
	private final CallbackManager callbackManager;

	private CallbackHolder() {
		callbackManager = CallbackManager.Factory.create();
	}

	public static CallbackHolder getInstance() {
		synchronized (CallbackHolder.class) {
			if (INSTANCE == null) {
				INSTANCE = new CallbackHolder();
			}
			return INSTANCE;
		}
	}

	/**
	 * Registers a callback with a particular request code
	 *
	 * @param requestCode    request code for a particular callback
	 * @param callback       callback which should be invoked when activity result is received
	 */
	public void registerCallback(int requestCode, ActivityResultCodes.ActivityResultListener callback) {
		// Only the ActivityResultCodes built by CallbackManager.Factory supports registration.
		// Since the factory always returns that type, this throw fires only if creation changes.
		if (!(callbackManager instanceof ActivityResultCodes)) {
			throw new IllegalStateException("Unexpected CallbackManager, please use the provided Factory.");
		} else {
			((ActivityResultCodes) callbackManager).registerCallback(requestCode, callback);
		}
	}

	/**
	 * Forwards an activity result to the callback manager.
	 *
	 * @param requestCode  Request code from the activity result
	 * @param resultCode   Result code from the activity result
	 * @param data         The intent
	 * @return the callback manager's result
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The return value tells the caller whether a registered listener handled the result.
		return callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}

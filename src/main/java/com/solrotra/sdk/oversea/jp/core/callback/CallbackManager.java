package com.solrotra.sdk.oversea.jp.core.callback;

import android.content.Intent;

/**
 * Receives activity results. Instances come from Factory, not from direct construction.
 */
public interface CallbackManager  {

	/**
	 * Creates {@code CallbackManager} instances
	 */
	class Factory {

		/**
		 * Constructs a new {@code CallbackManager}
		 *
		 * @return a new {@code CallbackManager}
		 */
		public static CallbackManager create() {
			// Always an ActivityResultCodes; CallbackHolder casts to this type to register
			// listeners.
			return new ActivityResultCodes();
		}
	}

	/**
	 * Handles the incoming results from Activities.
	 *
	 * @param requestCode  Request code from the activity result
	 * @param resultCode   Result code from the activity result
	 * @param data         The intent
	 * @return whether the result was handled
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

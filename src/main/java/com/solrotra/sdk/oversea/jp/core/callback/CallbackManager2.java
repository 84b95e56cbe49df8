package com.solrotra.sdk.oversea.jp.core.callback;

import android.content.Intent;

/**
 * Receives activity results. Instances come from Factory, not from direct construction.
 */
public interface CallbackManager2  {

	/**
	 * Creates {@code CallbackManager2} instances
	 */
	class Factory {

		/**
		 * Constructs a new {@code CallbackManager2}
		 *
		 * @return a new {@code CallbackManager2}
		 */
		public static CallbackManager2 create() {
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

/*
 * A singleton that drives Facebook login through LoginManager. Its constructor registers, with
 * CallbackHolder, a listener under the Facebook login request code that forwards activity results
 * to the inherited callbackManager. This means the host's onActivityResult must reach
 * CallbackHolder for any outcome to arrive. login maps outcomes to RSResult codes: 200 with the
 * token, 201 on cancel, and 400 on error or an empty result. It then clears the current session
 * and starts a read-permission login on the main thread.
 */
package com.solrotra.sdk.oversea.jp.login.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.facebook.FacebookLoginBase;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;

import java.util.Arrays;

public class FacebookUserImpl extends FacebookLoginBase {
	private static final String TAG = "RSFBUserImpl : ";
	/**
	 * Facebook's own login request code, so results of the login activity are routed to this
	 * listener.
	 */
	private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
	
	private static FacebookUserImpl instance = null;

	private FacebookUserImpl() {
		// Runs once, because the constructor is reached only through getInstance.
		CallbackHolder.getInstance().registerCallback(REQUEST_CODE, new ActivityResultCodes.ActivityResultListener() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				return callbackManager.onActivityResult(REQUEST_CODE, resultCode, data);
			}
		});
	}

	public static FacebookUserImpl getInstance() {
		synchronized (FacebookUserImpl.class) {
			if (instance == null) {
				instance = new FacebookUserImpl();
			}
			return instance;
		}
	}

	public void logOut() {
		LoginManager.getInstance().logOut();
	}

	public void login(final Activity activity, final RSCallback<AccessToken> loginCallback) {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// A result without a token is reported as a 400 failure rather than a success.
				if (loginResult == null || loginResult.getAccessToken() == null) {
					if (loginCallback != null) {
						loginCallback.onResult(new RSResult<AccessToken>(400, "Login facebook error: result data is null", null));
					}
					return;
				}

				if (loginCallback != null) {
					AccessToken accessToken = loginResult.getAccessToken();
					loginCallback.onResult(new RSResult<AccessToken>(200, "Login Facebook success", accessToken));
				}
			}

			@Override
			public void onCancel() {
				if (loginCallback != null) {
					loginCallback.onResult(new RSResult<AccessToken>(201, "Login facebook user canceled.", null));
				}
			}

			@Override
			public void onError(FacebookException e) {
				if (loginCallback != null) {
					String msg = String.format("Login facebook error: %s", e.toString());
					loginCallback.onResult(new RSResult<AccessToken>(400, "Login facebook failed: " + msg, null));
				}
			}
		});

		// Clears any current session, so each call goes through the login flow again.
		LoginManager.getInstance().logOut();
		// The login UI is launched via SdkManager's main-thread runner, whatever thread login was
		// called on.
		SdkManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(defaultPermissions));
			}
		});
	}

	/**
	 * Does nothing; the singleton and its callback registration stay in place.
	 */
	public void release() {
	}
}

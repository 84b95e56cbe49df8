/*
 * Shared Facebook helpers: a per-instance CallbackManager that routes activity results, a default
 * permission list, and checks on the current access token's permissions and expiry.
 */
package com.solrotra.sdk.oversea.jp.facebook;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

public class FacebookLoginBase {
  protected final CallbackManager callbackManager = CallbackManager.Factory.create();

  protected static final String[] defaultPermissions = {"public_profile"};

  /** 是否已有权限 */
  protected boolean hasPermission(String permission) {
    AccessToken token = AccessToken.getCurrentAccessToken();
    return token != null && token.getPermissions().contains(permission);
  }

  /** 登录状态是否已过期 */
  protected boolean isTokenExpired() {
    AccessToken token = AccessToken.getCurrentAccessToken();
    // Having no current token counts as expired.
    return token == null || System.currentTimeMillis() > token.getExpires().getTime();
  }
}

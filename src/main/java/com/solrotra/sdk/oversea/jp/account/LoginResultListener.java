/*
 * Turns the result of RSLoginActivity into an RSResult of AccountInfo and passes it to
 * AccountManager.onLoginResult, using the callback held by the LoginStarter that registered this
 * listener. Cancel maps to 201, an OK result with a Parcelable account under extra_data maps to
 * 200, and anything else maps to 400. For a visitor account it also shows a prompt to bind now or
 * later, and it logs tracking events before handing the result on.
 */
package com.solrotra.sdk.oversea.jp.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.dialog.AlertDialog;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

class LoginResultListener implements ActivityResultCodes.ActivityResultListener
{
    final LoginStarter loginStarter;

    LoginResultListener(LoginStarter loginStarter) {
        this.loginStarter = loginStarter;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data)
    {
        RSResult<AccountInfo> rsResult = new RSResult<AccountInfo>();
        switch (resultCode)
        {
            // 201 tells the caller the player backed out; onLoginResult saves nothing for any code
            // other than 200.
            case Activity.RESULT_CANCELED:
            {
                rsResult.setCode(201);
                rsResult.setMsg("User canceled");
            }
            break;

            case Activity.RESULT_OK:
            {
                // 登录结果
                Bundle extras = data.getExtras();
                // No extras and no parcel under extra_data both end as 400 Login failure, the same
                // as an unknown result code.
                if (extras != null)
                {
                    AccountInfo accountInfo = extras.getParcelable("extra_data");
                    if (accountInfo != null)
                    {
                        rsResult.setCode(200);
                        rsResult.setMsg("Login success");
                        rsResult.setData(accountInfo);

                        // The prompt is only shown here; the result is still delivered below
                        // without waiting for the player's choice.
                        if (accountInfo.isVisitor())
                        {
                            new AlertDialog(loginStarter.activity)
                                    .setDialogTitleRes(R.string.rsdk_jp_guest_tips_title)
                                    .setDialogMessageRes(R.string.rsdk_jp_guest_tips_content)
                                    .setNegativeButtonRes(R.string.rsdk_jp_next_time, new NextTimeDialogListener(this))
                                    .setPositiveButtonRes(R.string.rsdk_jp_bind_now, new BindDialogListener(this))
                                    .show();
                        }

                        // 注册账号登录成功打点
                        if (accountInfo.isRegularLogin())
                        {
                            // vs_login_success is logged only for regular logins, while
                            // login_success is logged for every successful login, visitors
                            // included.
                            AppsFlyerTracker.getInstance().logEvent(loginStarter.activity, "vs_login_success", null);
                        }

                        AppsFlyerTracker.getInstance().logEvent(loginStarter.activity, "login_success", null);
                    }
                    else
                    {
                        rsResult.setCode(400);
                        rsResult.setMsg("Login failure");
                    }
                }
                else
                {
                    rsResult.setCode(400);
                    rsResult.setMsg("Login failure");
                }
            }
            break;

            // Any other result code from the login Activity counts as failure.
            default:
            {
                rsResult.setCode(400);
                rsResult.setMsg("Login failure");
            }
            break;
        }

        loginStarter.accountManager.onLoginResult(loginStarter.activity, rsResult, loginStarter.callback);

        return true;
    }
}

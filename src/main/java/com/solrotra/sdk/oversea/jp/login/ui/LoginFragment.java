/*
 * Shows the first login screen with two choices: open the account login form, or start a new game
 * after accepting the user agreement. onCreate creates an AccountRegister with this fragment as
 * its listener and stores it through onResult. Agreeing in the dialog calls presenter.agree, and
 * the outcome comes back through onLoginResult. There, code 200 hands the account to an
 * RSLoginActivity host and closes, 201 is ignored, and other codes show a toast and report an
 * error.
 */
package com.solrotra.sdk.oversea.jp.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.base.BaseFragment;
import com.solrotra.sdk.oversea.jp.dialog.UserAgreementDialog;
import com.solrotra.sdk.oversea.jp.login.contract.LoginContract;
import com.solrotra.sdk.oversea.jp.login.register.AccountRegister;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

public class LoginFragment extends BaseFragment implements LoginContract.LoginResultListener {
    /**
     * Set during onCreate and used only when the agreement is accepted.
     */
    private LoginContract.RegisterCallback presenter;

    @Override
    public void onClick(View v) {
        // The account button opens the account form without animation and passes it no arguments.
        if (R.id.rsdk_jp_btn_account_lead == v.getId()) {
            // 账号登录
            openNewFragmentWithoutAnimation(AccountLoginFragment.newInstance(null));
        } else if (R.id.rsdk_jp_btn_star_new_game == v.getId()) {
            // 进入游戏
            this.showAgreementDialog(getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AccountRegister gets the activity as its Context and this fragment as its
        // LoginResultListener.
        onResult(new AccountRegister(getActivity(), this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rsdk_jp_fragment_login, container, false);
        initViews(view);
        return view;
    }

    /**
     * Arguments are attached only when provided; this fragment does not read them.
     */
    public static LoginFragment newInstance(Bundle data) {
        LoginFragment fragment = new LoginFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    private void initViews(View view) {
        TextView title = view.findViewById(R.id.rsdk_jp_tv_fragment_login_title);

        Button accountLeadBtn = view.findViewById(R.id.rsdk_jp_btn_account_lead);
        Button starNewGameBtn = view.findViewById(R.id.rsdk_jp_btn_star_new_game);
        accountLeadBtn.setOnClickListener(this);
        starNewGameBtn.setOnClickListener(this);
        // Applies the SDK font to the title and both buttons.
        SdkManager.getInstance().applyFont(title);
        SdkManager.getInstance().applyFont(accountLeadBtn);
        SdkManager.getInstance().applyFont(starNewGameBtn);
    }

    @Override
    public void onLoginResult(RSResult<AccountInfo> result) {
        // The activity is read once and used by both the success and the error branch.
        FragmentActivity activity = getActivity();
        // Success needs an RSLoginActivity host to return the code, message and AccountInfo under
        // extra_code, extra_msg and extra_data with RESULT_OK before exit; under any other host
        // nothing happens.
        if (200 == result.getCode()) {
            if (activity instanceof RSLoginActivity) {
                Bundle data = new Bundle();
                data.putInt("extra_code", result.getCode());
                data.putString("extra_msg", result.getMsg());
                data.putParcelable("extra_data", result.getData());
                ((RSLoginActivity) activity).setResultData(Activity.RESULT_OK, data);
                exit();
            }
        } else if (201 != result.getCode()) {
            // Codes other than 200 and 201 show the message and report a login_error log; 201 is
            // passed over silently.
            showShortToast(result.getMsg());
            TrackManager.getInstance().reportErrorLog(activity, "login_error", "访客注册登录失败: " + result.getMsg(), null);
        }
    }

    @Override
    public void onResult(LoginContract.RegisterCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Progress updates are ignored on this screen.
     */
    @Override
    public void onProgress(int progress) {
    }

    /**
     * Builds the agreement dialog with agree and disagree labels. Only the agree handler acts; the
     * disagree handler is empty.
     */
    private void showAgreementDialog(Activity activity) {
        UserAgreementDialog.create(activity, R.string.rsdk_jp_user_agreement, R.string.rsdk_jp_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands control to the AccountRegister presenter only after the user explicitly
                // agrees.
                presenter.agree();
            }
        }, R.string.rsdk_jp_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }
}

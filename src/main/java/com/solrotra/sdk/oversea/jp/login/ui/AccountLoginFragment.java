/*
 * Shows the account-name-and-password login form and drives the presenter behind it. onCreate
 * builds an AccountLoginPresenterImpl and hands it to itself through onResult, so the presenter
 * exists before any click. onCreateView inflates the layout, finds the inputs and applies fonts. A
 * login click checks that both trimmed fields are non-empty, then calls the presenter. The result
 * comes back through onLoginResult: on success it passes the account to an RSLoginActivity host
 * and closes. Codes other than 200 and 201 show the message and report an error log.
 */
package com.solrotra.sdk.oversea.jp.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.base.BaseFragment;
import com.solrotra.sdk.oversea.jp.login.contract.AccountLoginContract;
import com.solrotra.sdk.oversea.jp.login.register.AccountLoginPresenterImpl;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

/**
 * 实现账号登录页面
 *
 */
public class AccountLoginFragment extends BaseFragment implements AccountLoginContract.AccountLoginView {
    /**
     * Set in initViews; validateInput and the click handler read these fields, so both assume
     * onCreateView has run.
     */
    private EditText accountInput;
    private EditText pwdInput;
    /**
     * Assigned through onResult during onCreate.
     */
    private AccountLoginContract.AccountLoginPresenter presenter;

    @Override
    public void onClick(View v) {
        // The back button returns to the previous page. The login button calls the presenter only
        // after validateInput accepts the trimmed fields.
        if (R.id.rsdk_jp_btn_account_lead_back == v.getId()) {
            back();
        } else if (R.id.rsdk_jp_btn_account_lead_lead == v.getId()) {
            if (validateInput()) {
                // The same trimming as in validateInput is repeated, so the values checked are the
                // values sent. For example, a password of three spaces is rejected as empty.
                String accountStr = accountInput.getText().toString().trim();
                String pwdStr = pwdInput.getText().toString().trim();
                presenter.login(accountStr, pwdStr);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets the hosting activity as its Context and this fragment as its view,
        // and onResult then stores it.
        onResult(new AccountLoginPresenterImpl(getActivity(), this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rsdk_jp_fragment_account_login, container, false);
        initViews(view);
        return view;
    }

    /**
     * Arguments are attached only when data is non-null; this screen does not read them itself.
     */
    public static AccountLoginFragment newInstance(Bundle data) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    private void initViews(View view) {
        TextView title = view.findViewById(R.id.rsdk_jp_tv_account_lead_title);
        accountInput = view.findViewById(R.id.rsdk_jp_et_account_lead_account);
        pwdInput = view.findViewById(R.id.rsdk_jp_et_account_lead_pwd);
        Button backBtn = view.findViewById(R.id.rsdk_jp_btn_account_lead_back);
        Button loginBtn = view.findViewById(R.id.rsdk_jp_btn_account_lead_lead);
        backBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // Each text element on the form gets the SDK font from SdkManager.
        SdkManager.getInstance().applyFont(title);
        SdkManager.getInstance().applyFont(accountInput);
        SdkManager.getInstance().applyFont(pwdInput);
        SdkManager.getInstance().applyFont(backBtn);
        SdkManager.getInstance().applyFont(loginBtn);
    }

    /**
     * The account is checked first, so when both fields are empty only the account prompt is
     * shown.
     */
    private boolean validateInput() {
        boolean result = false;
        String accountStr = accountInput.getText().toString().trim();
        String pwdStr = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(accountStr)) {
            showShortToast(R.string.rsdk_jp_please_input_account);
        } else if (TextUtils.isEmpty(pwdStr)) {
            showShortToast(R.string.rsdk_jp_please_input_pwd);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Progress is ignored here; the presenter calls this with 0 when the token request starts.
     */
    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onLoginResult(RSResult<AccountInfo> result) {
        // Code 200 finishes the screen only when the host is RSLoginActivity. The code, message
        // and AccountInfo are returned under extra_code, extra_msg and extra_data with RESULT_OK;
        // under any other host nothing happens.
        if (200 == result.getCode()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof RSLoginActivity) {
                Bundle data = new Bundle();
                data.putInt("extra_code", result.getCode());
                data.putString("extra_msg", result.getMsg());
                data.putParcelable("extra_data", result.getData());
                ((RSLoginActivity) activity).setResultData(Activity.RESULT_OK, data);
                exit();
            }
        } else if (201 != result.getCode()) {
            // Each code other than 200 and 201 shows the message as a toast and reports a
            // login_error log. Code 201 gets neither, and AccountLoginPresenterImpl itself only
            // produces 200 and 400.
            showShortToast(result.getMsg());
            FragmentActivity activity = getActivity();
            // The result arrives after a network round trip, when the fragment may be detached and
            // getActivity may return null; the error report is skipped in that case.
            if (activity != null) {
                TrackManager.getInstance().reportErrorLog(activity, "login_error", "账号登录失败: " + result.getMsg(), null);
            }
        }
    }

    @Override
    public void onResult(AccountLoginContract.AccountLoginPresenter presenter) {
        // Stores the presenter built in onCreate.
        this.presenter = presenter;
    }
}

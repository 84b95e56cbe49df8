/*
 * Shows a form for an account name, a password and its confirmation, checks the fields locally,
 * and passes the account and password to a presenter that onCreate builds. The presenter answers
 * through onRegisterResult. On success, the result and the caller's callback go to AccountManager
 * and the dialog closes; on failure, the message is shown and the form stays open. A static flag,
 * set in show and cleared in dismiss and cancel, makes create return null while a dialog of this
 * class is on screen.
 */
package com.solrotra.sdk.oversea.jp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.account.AccountManager;
import com.solrotra.sdk.oversea.jp.login.contract.RegisterContract.BindAccountPresenter;
import com.solrotra.sdk.oversea.jp.login.contract.RegisterContract.BindAccountView;
import com.solrotra.sdk.oversea.jp.login.register.BindAccountPresenterImpl;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.dialog.BaseDialog;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

/**
 * 绑定账号
 */
public class BindAccountDialog extends BaseDialog<BindAccountDialog> implements BindAccountView, View.OnClickListener {

    /**
     * Set only through onResult, which onCreate calls with a new BindAccountPresenterImpl; onClick
     * uses it without a null check.
     */
    private BindAccountPresenter presenter;

    private EditText accountInput;

    private EditText passwordInput;

    private EditText confirmInput;

    /**
     * Static, so it is shared by every instance of this class; create reads it to refuse a second
     * dialog while one is showing.
     */
    private static boolean showing = false;

    /**
     * Null when the boolean constructor is used; the back button checks for null, but
     * onRegisterResult passes it on as is.
     */
    private RSCallback<String> callback;

    /**
     * Used only by create, which also installs the cancel listener that reports 201.
     */
    private BindAccountDialog(Context context, RSCallback<String> callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Leaves callback null.
     */
    BindAccountDialog(Context context, boolean wrapContent) {
        super(context, wrapContent);
    }

    /**
     * Checks run in order: account, password, confirmation, then a match. The first failure shows
     * its toast and returns false. Values are trimmed first, so "abc " and "abc" match, while "  "
     * counts as empty.
     */
    private boolean checkRequiredParams() {
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.rsdk_jp_please_input_account);
            return false;
        }

        String pwd = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.rsdk_jp_please_input_pwd);
            return false;
        }

        String pwdConfirm = confirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwdConfirm)) {
            showToast(R.string.rsdk_jp_please_input_pwd_again);
            return false;
        }

        if (!pwd.equals(pwdConfirm)) {
            showToast(R.string.rsdk_jp_confirm_pwd_not_match);
            return false;
        }

        return true;
    }

    @Override
    public void updateContent() {
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rsdk_jp_bind_account_dialog, null);

        TextView titleView = (TextView) view.findViewById(R.id.rsdk_jp_tv_bind_account_title);
        TextView tipsView = (TextView) view.findViewById(R.id.rsdk_jp_tv_bind_account_tips);

        accountInput = (EditText) view.findViewById(R.id.rsdk_jp_et_bind_account_account);
        passwordInput = (EditText) view.findViewById(R.id.rsdk_jp_et_bind_account_pwd);
        confirmInput = (EditText) view.findViewById(R.id.rsdk_jp_et_bind_account_pwd_confirm);

        // Puts the two hint strings on separate lines of the one tips view.
        tipsView.setText(String.format("%s\n%s", getContext().getText(R.string.rsdk_jp_uname_or_pwd_input_invalid), getContext().getText(R.string.rsdk_jp_uname_or_pwd_length_limit)));

        Button back = (Button) view.findViewById(R.id.rsdk_jp_btn_bind_account_back);
        Button bind = (Button) view.findViewById(R.id.rsdk_jp_btn_bind_account_lead);

        // Both buttons route to onClick, which tells them apart by view id.
        back.setOnClickListener(this);
        bind.setOnClickListener(this);

        SdkManager.getInstance().applyFont(titleView);
        SdkManager.getInstance().applyFont(tipsView);
        SdkManager.getInstance().applyFont(accountInput);
        SdkManager.getInstance().applyFont(passwordInput);
        SdkManager.getInstance().applyFont(confirmInput);
        SdkManager.getInstance().applyFont(back);
        SdkManager.getInstance().applyFont(bind);

        return view;
    }

    @Override
    public void cancel() {
        super.cancel();

        showing = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        showing = false;
    }

    @Override
    public void onClick(View v) {
        // Back reports 201 and then dismisses; dismiss does not fire the cancel listener, so the
        // caller hears of the cancel once.
        if (R.id.rsdk_jp_btn_bind_account_back == v.getId()) {
            if (null != callback) {
                callback.onResult(new RSResult<>(201, "User Canceled"));
            }
            dismiss();
        } else if (R.id.rsdk_jp_btn_bind_account_lead == v.getId()) {
            // The fields are read and trimmed again here, so the presenter gets the same values
            // that passed validation.
            if (checkRequiredParams()) {
                presenter.register(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touching outside the dialog does not close it; only back, the button or a successful
        // bind does.
        setCanceledOnTouchOutside(false);

        // onResult doubles as the presenter setter; the presenter gets this dialog as its view.
        onResult(new BindAccountPresenterImpl(getContext(), this));
    }

    @Override
    public void show() {
        super.show();

        showing = true;
    }

    /**
     * Returns null, without showing anything, if a dialog from this class is still on screen;
     * callers must handle null.
     */
    public static BindAccountDialog create(@NonNull Context context, final RSCallback<String> rsCallback) {
        if (showing) {
            return null;
        }

        BindAccountDialog dialog = new BindAccountDialog(context, rsCallback);

        // Fires on cancel, for example from the back key, and reports code 201 with null data.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != rsCallback) {
                    rsCallback.onResult(new RSResult<String>(201, "User canceled", null));
                }
            }
        });

        // Shown before returning, so the showing flag is already true when the caller gets the
        // dialog.
        dialog.show();

        return dialog;
    }

    @Override
    public void onResult(BindAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRegisterResult(RSResult<AccountInfo> result) {
        // Code 200 means success: the caller's callback goes to AccountManager with the result
        // instead of being called here. Any other code shows the server message, logs an error and
        // leaves the form open for another try.
        if (200 == result.getCode()) {
            AccountManager.getInstance().onLoginResult(context, result, callback);
            showToast(R.string.rsdk_jp_bind_account_success);
            dismiss();
        } else {
            showToastText(result.getMsg());
            TrackManager.getInstance().reportErrorLog(context, "run_error", "绑定账号失败: " + result.getMsg(), null);
        }
    }

}

/*
 * Collects the current password, a new password and its confirmation, validates them, and passes
 * the current and new values to a presenter built in onCreate. The presenter replies through
 * onChangePasswordResult. Code 200 notifies the callback, shows the message and closes the dialog.
 * Code 201 only notifies the callback. Any other code shows the message and logs an error. A
 * static flag, set in show and cleared in dismiss and cancel, makes create return null while one
 * of these dialogs is on screen, and outside touches can never cancel it.
 */
package com.solrotra.sdk.oversea.jp.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.login.contract.ChangePasswordContract.ChangePwdPresenter;
import com.solrotra.sdk.oversea.jp.login.contract.ChangePasswordContract.ChangePwdView;
import com.solrotra.sdk.oversea.jp.login.register.ChangePwdPresenterImpl;
import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.dialog.BaseDialog;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;
import com.solrotra.sdk.oversea.jp.track.TrackManager;
import com.solrotra.sdk.oversea.jp.user.entity.AccountInfo;

/**
 * 变更密码 dialog
 */
public class ChangePwdDialog extends BaseDialog<ChangePwdDialog> implements ChangePwdView, View.OnClickListener {

    private EditText currentInput;

    private EditText newPasswordInput;

    private EditText confirmInput;

    /**
     * Assigned through onResult when onCreate runs; onClick calls it without a null check.
     */
    private ChangePwdPresenter presenter;

    /**
     * The callback is used in onClick and onChangePasswordResult without a null check, so it must not
     * be null here. The boolean constructor leaves it null.
     */
    public ChangePwdDialog(Context context, RSCallback<String> callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Leaves callback null.
     */
    public ChangePwdDialog(Context context, boolean wrapContent) {
        super(context, wrapContent);
    }

    /**
     * Called directly in onClick and onChangePasswordResult; the cancel listener from create uses
     * its own null-checked copy.
     */
    private RSCallback<String> callback;

    /**
     * Static and shared by every instance of this class; create reads it to allow only one dialog
     * at a time.
     */
    private static boolean showing = false;

    /**
     * The current password only has to be non-empty. The new password and its confirmation must
     * both be non-empty and equal after trimming. Each failure shows its toast.
     */
    private boolean checkRequiredParams() {
        String current = currentInput.getText().toString().trim();
        if (TextUtils.isEmpty(current)) {
            showToast(R.string.rsdk_jp_please_input_pwd);
            return false;
        }

        String newPwd = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast(R.string.rsdk_jp_please_input_new_pwd);
            return false;
        }

        String confirmNewPwd = confirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmNewPwd)) {
            showToast(R.string.rsdk_jp_please_input_new_pwd_again);
            return false;
        }

        // Both values are non-empty at this point, so this compares them as plain strings,
        // case-sensitive.
        if (!TextUtils.equals(newPwd, confirmNewPwd)) {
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
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rsdk_jp_change_pwd_dialog, null);

        TextView titleView = view.findViewById(R.id.rsdk_jp_tv_change_pwd_title);
        TextView tipsView = view.findViewById(R.id.rsdk_jp_tv_change_pwd_tips);
        currentInput = view.findViewById(R.id.rsdk_jp_et_change_pwd_current);
        newPasswordInput = view.findViewById(R.id.rsdk_jp_et_change_pwd_new);
        confirmInput = view.findViewById(R.id.rsdk_jp_et_change_pwd_new_confirm);

        // Joins the two hint strings with a newline into the one tips view.
        tipsView.setText(String.format("%s\n%s", getContext().getText(R.string.rsdk_jp_uname_or_pwd_input_invalid), getContext().getText(R.string.rsdk_jp_uname_or_pwd_length_limit)));

        Button back = view.findViewById(R.id.rsdk_jp_et_change_pwd_back);
        Button confirm = view.findViewById(R.id.rsdk_jp_et_change_pwd_confirm);

        // Both buttons go to onClick, which tells them apart by view id.
        back.setOnClickListener(this);

        confirm.setOnClickListener(this);

        SdkManager.getInstance().applyFont(titleView);
        SdkManager.getInstance().applyFont(tipsView);
        SdkManager.getInstance().applyFont(currentInput);
        SdkManager.getInstance().applyFont(newPasswordInput);
        SdkManager.getInstance().applyFont(confirmInput);
        SdkManager.getInstance().applyFont(back);
        SdkManager.getInstance().applyFont(confirm);

        return view;
    }

    @Override
    public void onChangePasswordResult(RSResult<AccountInfo> result) {
        if (200 == result.getCode()) {
            // On 200, the callback gets the code and message with null data; the AccountInfo in
            // the result is not passed on.
            callback.onResult(new RSResult<String>(result.getCode(), result.getMsg(), null));
            showToastText(result.getMsg());
            dismiss();
        } else if (201 == result.getCode()) {
            callback.onResult(new RSResult<String>(result.getCode(), result.getMsg(), null));
        } else {
            // For any other code, the server message is shown and an error is logged; the form
            // stays open so the user can retry.
            showToastText(result.getMsg());
            TrackManager.getInstance().reportErrorLog(context, "run_error", "更改密码失败: " + result.getMsg(), null);
        }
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
        if (R.id.rsdk_jp_et_change_pwd_back == v.getId()) {
            // Dismiss does not fire the cancel listener, so back yields only this one 201 report.
            dismiss();
            callback.onResult(new RSResult<String>(201, "User cancel"));
        } else if (R.id.rsdk_jp_et_change_pwd_confirm == v.getId()) {
            if (checkRequiredParams()) {
                // Runs only after validation passes; the fields are trimmed again, just as
                // checkRequiredParams trimmed them.
                presenter.changePassword(currentInput.getText().toString().trim(), newPasswordInput.getText().toString().trim());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onResult acts as the presenter setter; the presenter gets this dialog as its view.
        onResult(new ChangePwdPresenterImpl(getContext(), this));
    }

    /**
     * Ignores the argument and always passes false, so no caller can make outside touches cancel
     * this dialog.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();

        showing = true;
    }

    /**
     * Returns null, showing nothing, if a dialog of this class is already showing; callers must
     * handle null.
     */
    public static ChangePwdDialog create(Activity activity, final RSCallback<String> rsCallback) {
        if (showing) {
            return null;
        }

        ChangePwdDialog dialog = new ChangePwdDialog(activity, rsCallback);

        // Back-key cancels report 201 with null data, guarded against a null callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != rsCallback) {
                    rsCallback.onResult(new RSResult<String>(201, "User canceled", null));
                }
            }
        });

        // Shown before returning, so the flag is true once the caller has the dialog.
        dialog.show();

        return dialog;
    }

    @Override
    public void onResult(ChangePwdPresenter presenter) {
        this.presenter = presenter;
    }
}

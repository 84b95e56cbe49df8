/*
 * A single-button prompt built on BaseDialog, of which at most one is shown across all activities.
 * The class-wide showing flag is set in show and cleared in dismiss and cancel. While it is set,
 * showPrompt and showPromptRes create nothing and return null. Titles and messages are stored as
 * strings and copied into the views by updateContent when the window attaches. The confirm button
 * cancels the dialog and then calls the positive listener with BUTTON_POSITIVE.
 */
package com.solrotra.sdk.oversea.jp.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;

public class PromptDialog extends BaseDialog<PromptDialog> implements View.OnClickListener {

	private TextView titleView;
	private TextView messageView;

	private String title;
	private String message;

	/**
	 * Static, so it is shared by every instance and every activity.
	 */
	private static boolean showing; // 是否已有提示框正在显示

	private DialogInterface.OnClickListener positiveListener;

	private PromptDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 创建并显示一个对话框
	 *
	 * @param activity       显示提示框的Activity
	 * @param title          标题
	 * @param msg            提示信息
	 * @param clickListener  点击事件监听器
	 * @return PromptDialog
	 */
	public static PromptDialog showPrompt(Activity activity, String title,
	                                      String msg, DialogInterface.OnClickListener clickListener) {
		PromptDialog promptDialog = null;
		// When another prompt is up, no dialog is built and the caller receives null.
		if (!showing) {
			promptDialog = new PromptDialog(activity);
			promptDialog.setTitle(title);
			promptDialog.setMessage(msg);
			promptDialog.setPositiveListener(clickListener);
			promptDialog.show();
		}
		return promptDialog;
	}

	/**
	 * 由子类创建视图
	 *
	 * @return 返回视图
	 */
	@Override
	public View createContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.rsdk_jp_prompt_dialog,null);
		titleView = (TextView) view.findViewById(R.id.rsdk_jp_tv_prompt_dialog_title);
		messageView = (TextView) view.findViewById(R.id.rsdk_jp_tv_prompt_dialog_msg);

		final Button confirmButton = (Button) view.findViewById(R.id.rsdk_jp_et_change_pwd_confirm);
		confirmButton.setOnClickListener(this);

		// 美化
		SdkManager.getInstance().applyFont(titleView);
		SdkManager.getInstance().applyFont(messageView);
		SdkManager.getInstance().applyFont(confirmButton);

		return view;
	}

	public void setMessage(CharSequence message) {
		// Null becomes "", so updateContent always sets a string.
		this.message = message == null ? "" : message.toString();
	}

	public void cancel() {
		super.cancel();
		// Dialog.cancel also ends in dismiss, so the flag is cleared whichever way the prompt
		// closes.
		showing = false;
	}

	/**
	 * 当窗口显示后将触发此方法调用
	 */
	@Override
	public void updateContent() {
		titleView.setText(title);
		messageView.setText(message);
	}

	public void dismiss() {
		super.dismiss();
		// Cleared as soon as super.dismiss returns, which with a hide animator is before the
		// window actually closes, so a new prompt may appear while the old one animates out.
		showing = false;
	}

	public void setMessageRes(int resid) {
		this.message = getContext().getString(resid);
	}

	@Override
	public void onClick(View view) {
		if (R.id.rsdk_jp_et_change_pwd_confirm == view.getId()) {
			// Cancelling first clears the flag, so the listener may open another prompt straight
			// away.
			cancel();
			if (this.positiveListener != null) {
				positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
		}
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置标题
	 *
	 * @param resid 标题的资源Id
	 */
	public void setTitle(int resid) {
		// Overloads Dialog.setTitle to store text for titleView instead of setting a window title.
		// An unknown id throws Resources.NotFoundException.
		title = getContext().getString(resid);
	}

	public void show() {
		super.show();
		// Set after super.show returns, for this and any later prompt request.
		showing = true;
	}

	/**
	 * 设置标题
	 *
	 * @param title 标题
	 */
	public void setTitle(CharSequence title) {
		this.title = title == null ? "" : title.toString();
	}

	/**
	 * 显示提示框,此方法的作用是当有可能一个Application出现多个Activity并在不同Activity中展示对话框，但只能显示一个对话框的
	 *
	 * @param activity       当前提示框将要进行显示的Activity
	 * @param titleRes       提示标题
	 * @param msgRes         提示信息
	 * @param clickListener  点击监听器，如果不需要以处理点击事件可以设置为null，快速关闭对话框
	 * @return PromptDialog  返回对话框对象
	 */
	public static PromptDialog showPromptRes(Activity activity, int titleRes,
	                                         int msgRes, DialogInterface.OnClickListener clickListener) {
		PromptDialog promptDialog = null;
		// Same single-prompt check as showPrompt, with the title and message read from resources.
		if (!showing) {
			promptDialog = new PromptDialog(activity);
			promptDialog.setTitle(titleRes);
			promptDialog.setMessageRes(msgRes);
			promptDialog.setPositiveListener(clickListener);
			promptDialog.show();
		}
		return promptDialog;
	}

	/**
	 * 设置确认按钮的点击监听
	 *
	 * @param positiveListener 点击（positive）按钮之后的监听
	 */
	public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}

}

/*
 * A two-button alert with an optional title and message, built on BaseDialog. The setters only
 * store text, listeners and the hasPositive/hasNegative flags, and return this so calls can be
 * chained. createContentView inflates the layout and hides every view. updateContent, which
 * BaseDialog calls from onAttachedToWindow, then copies the stored values into the views and wires
 * the buttons. Setters should therefore run before show, because later changes reach the views
 * only on the next attach.
 */
package com.solrotra.sdk.oversea.jp.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;

public class AlertDialog extends BaseDialog<AlertDialog> {

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private View divider;

	private CharSequence title = "";
	private CharSequence message = "";

	private CharSequence positiveText = "";
	private CharSequence negativeText = "";

	private DialogInterface.OnClickListener positiveListener = null;
	private DialogInterface.OnClickListener negativeListener = null;

	private boolean hasPositive = false;
	private boolean hasNegative = false;

	private boolean dismissOnClick = true;

	public AlertDialog(Context context) {
		super(context);
		// Overrides the base constructor's default of true, so BaseDialog's outer-layout click
		// listener ignores taps outside the content.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 当窗口显示后将触发此方法调用
	 */
	@Override
	public void updateContent() {
		// TextUtils.isEmpty treats null and "" alike. Because title defaults to "", the title view
		// stays GONE and takes no space unless a non-empty title was set.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		negativeButton.setText(positiveText);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				// With dismissOnClick true, the default, the dialog closes after the listener
				// returns. dismiss goes through BaseDialog, so it plays the hide animator first if
				// one was set.
				if (dismissOnClick) {
					dismiss();
				}
			}
		});
		positiveButton.setText(negativeText);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				if (dismissOnClick) {
					dismiss();
				}
			}
		});
		// Visibility is applied last, driven by the has-flags rather than the texts, and the
		// divider shows only when both flags are true.
		updateButtonVisibility();
	}

	public AlertDialog setDialogMessageRes(int res) {
		// getText keeps any styling in the resource string, whereas setDialogTitleRes uses
		// getString and gets plain text. An unknown id throws Resources.NotFoundException.
		message = getContext().getText(res);
		return this;
	}

	public AlertDialog setDialogTitleRes(int res) {
		title = getContext().getString(res);
		return this;
	}

	/**
	 * Reached only from updateContent, after bindViews has assigned every view.
	 */
	private void updateButtonVisibility() {
		if (positiveButton != null)
			positiveButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
		if (negativeButton != null)
			negativeButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
		divider.setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);
	}

	public AlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// Null or empty text means no button: hasPositive becomes false and the button stays
		// hidden, although the listener is still stored.
		hasPositive = !TextUtils.isEmpty(text);
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	/**
	 * 由子类创建视图
	 *
	 * @return 返回视图
	 */
	@Override
	public View createContentView() {
		// Inflated without a parent, so the layout root's own layout params are dropped;
		// BaseDialog places this view inside contentLayout and sizes that container instead.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.rsdk_jp_alert_dialog,null);
		bindViews(view);
		return view;
	}

	public AlertDialog setDialogMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	/**
	 * Passing false keeps the dialog open after a click, leaving closing to the listener.
	 */
	public AlertDialog setDismissOnClick(boolean dismiss) {
		this.dismissOnClick = dismiss;
		return this;
	}

	/**
	 * Every view starts GONE, so anything updateContent does not fill stays hidden.
	 */
	private void bindViews(View root) {
		titleView = (TextView) root.findViewById(R.id.rsdk_jp_tv_alert_dialog_title);
		messageView = (TextView) root.findViewById(R.id.rsdk_jp_tv_alert_dialog_msg);
		positiveButton = (Button) root.findViewById(R.id.rsdk_jp_btn_alert_dialog_positive);
		negativeButton = (Button) root.findViewById(R.id.rsdk_jp_btn_alert_dialog_negative);

		divider = root.findViewById(R.id.rsdk_view_alert_dialog_btn_divider);

		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);

		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);

		divider.setVisibility(View.GONE);
	}

	public AlertDialog setPositiveButtonRes(int res, DialogInterface.OnClickListener listener) {
		// A res of 0 means no button; the text is set to "" instead of looking up id 0, which
		// would throw.
		hasPositive = res != 0;
		positiveText = hasPositive ? getContext().getText(res) : "";
		positiveListener = listener;
		return this;
	}

	public AlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		hasNegative = !TextUtils.isEmpty(text);
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	/**
	 * Same rule as setPositiveButtonRes: 0 clears the text and hides the button without a resource
	 * lookup.
	 */
	public AlertDialog setNegativeButtonRes(int res, DialogInterface.OnClickListener listener) {
		hasNegative = res != 0;
		negativeText = hasNegative ? getContext().getText(res) : "";
		negativeListener = listener;
		return this;
	}

	public AlertDialog setDialogTitle(CharSequence title) {
		this.title = title;
		return this;
	}

}

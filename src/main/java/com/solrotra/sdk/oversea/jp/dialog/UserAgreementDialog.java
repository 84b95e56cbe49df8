/*
 * Shows a title, a WebView that loads a fixed agreement page, and up to two buttons. The two
 * create factories take either text or resource ids, store them in fields through the setters, and
 * then call show. updateContent copies those fields into the views, wires each button to run its
 * listener and then dismiss, hides buttons that have no text, and starts the page load. A load
 * error swaps the WebView for a tip that reloads the page when tapped. A static flag set in show
 * and cleared in dismiss makes create return null while one is showing.
 */
package com.solrotra.sdk.oversea.jp.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.core.dialog.BaseDialog;
import com.solrotra.sdk.oversea.jp.theme.SdkManager;

public class UserAgreementDialog extends BaseDialog<UserAgreementDialog> {
    /**
     * These fields hold the settings until updateContent copies them into the views; changing them
     * later does not update the screen by itself.
     */
    private CharSequence titleText = "";
    private CharSequence negativeText = "";
    private CharSequence positiveText = "";

    /**
     * May stay null; the click handler then only dismisses.
     */
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener positiveListener = null;

    /**
     * False means adjustButtons hides the button. The divider shows only when both flags are true.
     */
    private boolean hasNegative = false;
    private boolean hasPositive = false;

    private TextView titleView;
    private Button negativeButton;
    private Button positiveButton;
    private TextView tipsView;
    private WebView webView;
    private View dividerView;

    /**
     * Static and shared by every instance; only dismiss clears it, and relayoutForOrientation also
     * goes through dismiss.
     */
    private static boolean showing = false;

    /**
     * Private, so instances come only from the two create factories.
     */
    private UserAgreementDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    public UserAgreementDialog setTitleRes(int resId) {
        // The text is resolved from the resource at once; it is not kept as an id.
        titleText = getContext().getText(resId);
        return this;
    }

    @Override
    public void show() {
        super.show();

        showing = true;
    }

    /**
     * Null or empty button text hides that button. Returns null without showing anything if a
     * dialog is already up.
     */
    public static UserAgreementDialog create(@NonNull Context context, CharSequence title,
                                             CharSequence positiveButtonText, DialogInterface.OnClickListener positiveButtonListener,
                                             CharSequence negativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
        if (showing) {
            return null;
        }

        UserAgreementDialog dialog = new UserAgreementDialog(context);

        dialog.setTitleText(title);
        dialog.setPositiveButton(positiveButtonText, positiveButtonListener);
        dialog.setNegativeButton(negativeButtonText, negativeButtonListener);

        dialog.show();

        return dialog;
    }

    /**
     * 动态调整按钮的布局
     */
    private void adjustButtons() {
        // Example: with only a positive text set, the negative button and the divider are gone and
        // the positive button alone is visible.
        negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rsdk_jp_user_agreement_dialog, null);

        titleView = view.findViewById(R.id.rsdk_jp_tv_user_agreement_dialog_title);
        webView = view.findViewById(R.id.rsdk_jp_webview_user_agreement);
        tipsView = view.findViewById(R.id.rsdk_jp_tv_user_agreement_tips);
        negativeButton = view.findViewById(R.id.rsdk_jp_btn_user_agreement_negative);
        positiveButton = view.findViewById(R.id.rsdk_jp_btn_user_agreement_positive);
        dividerView = view.findViewById(R.id.rsdk_jp_view_user_agreement_dialog_divider);

        // Settings are applied before any client is set or any page loads.
        configureWebView(webView);
        // Only errors are handled; any reported load error hides the WebView and shows the tip as
        // a tap target.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                tipsView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                tipsView.setText(R.string.rsdk_jp_click_to_reload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, final String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // The tip is visible only after an error, so this is the one way to retry a load.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload swaps the tip for the WebView again. A new error shows the tip once more.
                if (null != webView) {
                    webView.reload();
                    webView.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                }
            }
        });

        // Fonts apply to the native views only, not to the page inside the WebView.
        SdkManager.getInstance().applyFont(titleView);
        SdkManager.getInstance().applyFont(tipsView);
        SdkManager.getInstance().applyFont(positiveButton);
        SdkManager.getInstance().applyFont(negativeButton);

        return view;
    }

    /**
     * Stores the title only; it reaches the view when updateContent runs.
     */
    public UserAgreementDialog setTitleText(CharSequence title) {
        titleText = title;
        return this;
    }

    @Override
    public void updateContent() {
        titleView.setText(titleText);
        negativeButton.setText(negativeText);
        // Listeners get the dialog itself and BUTTON_NEGATIVE or BUTTON_POSITIVE. Dismiss always
        // follows, so a listener cannot keep the dialog open.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button that has text but a null listener only closes the dialog.
                if (negativeListener != null) {
                    negativeListener.onClick(UserAgreementDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                UserAgreementDialog.this.dismiss();
            }
        });

        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(UserAgreementDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                UserAgreementDialog.this.dismiss();
            }
        });

        // Runs after the texts are set, so a hidden button never shows stale text.
        adjustButtons();

        // Each run of updateContent starts a fresh load of the agreement page.
        webView.loadUrl("https://sdk.example/protocol/czjy-jp/user/index.html");
    }

    /**
     * A resource id of 0 hides that button; any other id is resolved to text at once.
     */
    public static UserAgreementDialog create(@NonNull Context context, int titleResId,
                                             int positiveButtonTextResId, DialogInterface.OnClickListener positiveButtonListener,
                                             int negativeButtonTextResId, DialogInterface.OnClickListener negativeButtonListener) {
        if (showing) {
            return null;
        }

        UserAgreementDialog dialog = new UserAgreementDialog(context);

        dialog.setTitleRes(titleResId);
        dialog.setPositiveButtonRes(positiveButtonTextResId, positiveButtonListener);
        dialog.setNegativeButtonRes(negativeButtonTextResId, negativeButtonListener);

        dialog.show();

        return dialog;
    }

    public UserAgreementDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Empty or null text only hides the button; the text and listener from an earlier call
        // stay stored.
        if (TextUtils.isEmpty(text)) {
            hasNegative = false;
        } else {
            hasNegative = true;
            negativeText = text;
            negativeListener = listener;
        }
        return this;
    }

    @Override
    protected void relayoutForOrientation(int orientation) {
        super.relayoutForOrientation(orientation);

        // An orientation change closes the dialog instead of relaying it out, and dismiss clears
        // the flag so create can open a new one.
        dismiss();
    }

    public UserAgreementDialog setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        // An id of 0 means no button; it is never passed to getText.
        if (resId == 0) {
            hasNegative = false;
        } else {
            hasNegative = true;
            negativeText = getContext().getText(resId);
            negativeListener = listener;
        }
        return this;
    }

    public UserAgreementDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            hasPositive = false;
        } else {
            hasPositive = true;
            positiveText = text;
            positiveListener = listener;
        }
        return this;
    }

    public UserAgreementDialog setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
        if (resId == 0) {
            hasPositive = false;
        } else {
            hasPositive = true;
            positiveText = getContext().getText(resId);
            positiveListener = listener;
        }
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // Turns on JavaScript, DOM storage, the database and the app cache, with the cache kept in
        // the application cache directory. Wide viewport with overview mode fits a wide page to
        // the dialog width. With multiple windows off, links that ask for a new window load in
        // this WebView.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

}

/*
 * Hosts the login flow: onCreate inflates the login layout, sizes the window to fill the screen
 * and pushes a LoginFragment into the container view without animation. Results from activities
 * started here are passed on to the shared CallbackHolder. A back press and a change of screen
 * orientation both end the screen the same way: they set RESULT_CANCELED with an empty extras
 * bundle and then finish with no close animation.
 */
package com.solrotra.sdk.oversea.jp.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solrotra.sdk.oversea.jp.R;
import com.solrotra.sdk.oversea.jp.base.BaseActivity;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.login.ui.LoginFragment;

public class RSLoginActivity extends BaseActivity {
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_CODE = "extra_code";
    public static final String EXTRA_MSG = "extra_msg";
    public static final String EXTRA_FULL_SCREEN = "extra_full_screen";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Window window = getWindow();
        // The full-screen flag is read from the launching intent and applied before
        // setContentView; a missing intent or extra leaves the window as it is.
        if (intent != null && intent.getBooleanExtra(EXTRA_FULL_SCREEN, false) && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.rsdk_jp_activity_login);
        // The container is named after the layout that holds it is inflated and before the first
        // fragment is added.
        setContainerId(R.id.rsdk_jp_fl_login_container);
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The window fills the screen in both directions.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

        addFragmentToStackWithoutAnimation(LoginFragment.newInstance(null));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, reaches the CallbackHolder singleton after the
        // base class has seen it.
        CallbackHolder.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    protected void onScreenOrientationChanged(int oldOrientation, int newOrientation) {
        super.onScreenOrientationChanged(oldOrientation, newOrientation);
        // Rotating the screen cancels the login rather than rebuilding it.
        setResultData(RESULT_CANCELED, new Bundle());
        exit();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void exit() {
        finish();
        // Passing 0 for both animations makes the activity close with no transition.
        overridePendingTransition(0, 0);
    }

    public void onBackPressed() {
        setResultData(RESULT_CANCELED, new Bundle());
        exit();
    }

    public void setResultData(int code, Bundle bundle) {
        // A null bundle still sets a result, just an intent without extras.
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(code, intent);
    }

}

/*
 * Stand-in for the game's Cocos2d-x activity (org.cocos2dx.lua.AppActivity): the host that the
 * game glue (MyShare, CameraControl) and the SDK run in. Its content is a plain FrameLayout where
 * the engine's GL view would be; the GL thread is the UI thread here.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;

import myshare.MyShare;
import norlaBex.CameraControl;

public class AppActivity extends Activity {

    private FrameLayout frameLayout;
    private CameraControl cameraControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        new MyShare(this);
        cameraControl = new CameraControl(this);
        cameraControl.setView(frameLayout);
    }

    /**
     * Results go to the SDK's activity-result routing first, then to the camera glue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CallbackHolder.getInstance().onActivityResult(requestCode, resultCode, data);
        cameraControl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the task on the UI thread, which stands in for the engine's GL thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}

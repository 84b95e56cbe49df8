/*
 * Drives CameraControl's camera-permission, preview, gallery-save and AR-photo paths on a
 * Robolectric-built AppActivity, checking what the user sees and what Lua hears back. Permission
 * requests surface as activity starts for result, which answerPermission reads and answers.
 * Dialogs and the preview may appear only after queued work runs, so the helpers poll with
 * GameHost.idleUntil before asserting. Lua callbacks are read from Cocos2dxLuaJavaBridge.CALLS, a
 * static list locked on itself, so setUp empties it before each test. Within one test, permissions
 * granted or denied on the shadow application carry over from step to step.
 */
package norlaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bushiroad.lostdecade.R;
import com.solrotra.sdk.oversea.jp.GameHost;

import dialog.PermissionDialog;
import dialog.PermissionOnlyShowDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Rebuilt before each test; CameraControl's static calls take no activity, yet their dialogs,
     * requests and preview land on this one.
     */
    private AppActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clearing keeps an earlier test's calls out of the exact-string checks on lua().
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            Cocos2dxLuaJavaBridge.CALLS.clear();
        }
    }

    /** Answers the pending permission request the way Android does, through the game's activity. */
    private void answerPermission(int requestCode, boolean granted) {
        // Asserting the request code catches a request sent with the wrong code; camera requests
        // use 888 and storage 777 in these tests.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting on the shadow application before the result arrives lets later permission
        // checks see the grant, not only the result callback.
        if (granted) {
            shadowOf(game.getApplication()).grantPermissions(names);
        }
        // The results array has one entry, so this helper suits requests for a single permission.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Waits for the dialog the glue posts from its worker thread; checks its message. */
    private <T extends Dialog> T dialog(Class<T> type, int message) {
        // A dialog of another type, or one no longer showing, keeps the wait going.
        GameHost.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        T dialog = type.cast(ShadowDialog.getLatestDialog());
        // Matching against the string resource fails a dialog shown with the wrong message even
        // when its type is right.
        assertEquals(game.getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    private Camera previewCamera() throws Exception {
        GameHost.idleUntil(() -> CameraControl.mPreview != null);
        // The preview must sit directly in the first child of the content view.
        assertEquals(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0), CameraControl.mPreview.getParent());
        // The camera is read from CameraSurfaceView's private mCamera by reflection; renaming that
        // field breaks every test that opens a preview.
        Field field = CameraSurfaceView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(CameraControl.mPreview);
    }

    private void closeCamera(Camera camera) {
        CameraControl.closeCamera();
        // Waiting for mPreview to clear before checking release keeps the assert from running
        // ahead of the teardown.
        GameHost.idleUntil(() -> CameraControl.mPreview == null);
        assertTrue(shadowOf(camera).isReleased());
    }

    private String lua() {
        // The string looks like "[callLuaFunctionWithString(4, 1), releaseLuaFunction(4)]": each
        // Lua callback id is called once and then released.
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            return Cocos2dxLuaJavaBridge.CALLS.toString();
        }
    }

    @Test
    public void addCameraViewExplainsFirstThenSendsToSettingsThenShowsPreview() throws Exception {
        // Without the camera grant, the first call explains before asking: the only-show dialog
        // appears and no request is made until its button is pressed.
        CameraControl.addCameraView();
        PermissionOnlyShowDialog only = dialog(PermissionOnlyShowDialog.class, R.string.dialog_only_msg_camera_can);
        only.nagivate.performClick();
        assertFalse(only.isShowing());
        // Pressing that button both closes the dialog and requests the camera with code 888.
        assertEquals(888, shadowOf(game).getLastRequestedPermission().requestCode);
        answerPermission(888, false);
        dialog(PermissionDialog.class, R.string.dialog_msg_camera).nagivate.performClick();

        CameraControl.addCameraView(); // a later denial without rationale
        PermissionDialog settings = dialog(PermissionDialog.class, R.string.dialog_msg_camera);
        // The positive button closes the dialog and opens this app's details page in system
        // settings, addressed by a package: URI.
        settings.positive.performClick();
        assertFalse(settings.isShowing());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + game.getPackageName(), started.getDataString());

        // With the grant in place, the third call opens the preview with the camera's display
        // orientation set to 90.
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        CameraControl.addCameraView();
        Camera camera = previewCamera();
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        closeCamera(camera);
    }

    @Test
    public void showCameraViewAsksAndFollowsTheAnswer() throws Exception {
        // Unlike addCameraView, this asks at once with code 888, with no explanation first;
        // granting opens the preview.
        CameraControl.showCameraView();
        answerPermission(888, true);
        closeCamera(previewCamera());

        // The grant from the first step persists on the shadow application, so it is withdrawn
        // before the denial cases.
        shadowOf(game.getApplication()).denyPermissions(CAMERA);
        // With rationale on, a denial gets the only-show camera_not dialog, and the null check
        // below shows its button starts no new request.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        CameraControl.showCameraView();
        answerPermission(888, false);
        PermissionOnlyShowDialog only = dialog(PermissionOnlyShowDialog.class, R.string.dialog_only_msg_camera_not);
        only.nagivate.performClick(); // confirm only closes it
        assertFalse(only.isShowing());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // With rationale off, a denial gets the settings PermissionDialog instead.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        CameraControl.showCameraView();
        answerPermission(888, false);
        dialog(PermissionDialog.class, R.string.dialog_msg_camera);
        CameraControl.closeCamera(); // nothing to close after a denial
        assertNull(CameraControl.mPreview);
    }

    @Test
    public void saveImageWritesScreenshotToGalleryOnceStorageIsGranted() throws Exception {
        // The image to save is taken from screenshot/camera.jpg in the app's external files dir,
        // so an 8x8 JPEG is written there first.
        File shot = new File(game.getExternalFilesDir("screenshot"), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File gallery = new File(Environment.getExternalStorageDirectory(), "dearxy");

        // Without storage, the explanation dialog comes first, and Lua hears nothing until the 777
        // request is answered.
        CameraControl.saveIamge(4);
        dialog(PermissionOnlyShowDialog.class, R.string.dialog_only_msg_photo_can).nagivate.performClick();
        assertEquals("[]", lua());
        answerPermission(777, true);
        // Once granted, the pending save runs: Lua callback 4 gets 1, is released, and one file
        // lands in the dearxy folder.
        assertEquals("[callLuaFunctionWithString(4, 1), releaseLuaFunction(4)]", lua());
        assertEquals(1, gallery.list().length);

        CameraControl.saveIamge(5); // granted: saved at once
        assertEquals(2, gallery.list().length);
        // endsWith is used because calls from earlier steps stay in CALLS.
        assertTrue(lua().endsWith("callLuaFunctionWithString(5, 1), releaseLuaFunction(5)]"));
        assertTrue(shot.delete());
        CameraControl.saveIamge(9); // no screenshot taken: Lua still hears back
        assertTrue(lua().endsWith("callLuaFunctionWithString(9, 0), releaseLuaFunction(9)]"));

        // Withdrawn on the shadow application so the next save finds storage missing again.
        shadowOf(game.getApplication()).denyPermissions(STORAGE);
        CameraControl.saveIamge(6); // a later denial without rationale
        dialog(PermissionDialog.class, R.string.dialog_msg_photo);
    }

    @Test
    public void takeArPhotoNeedsCameraThenRequestsScreenCapture() throws Exception {
        CameraControl.showCameraView();
        // The camera is denied here, and takeArPhoto then answers Lua callback 7 with 1 straight
        // away.
        answerPermission(888, false);
        CameraControl.takeArPhoto(7);
        assertEquals("[callLuaFunctionWithString(7, 1), releaseLuaFunction(7)]", lua());

        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        CameraControl.showCameraView();
        Camera camera = previewCamera();
        CameraControl.takeArPhoto(8);
        // With the preview up, takeArPhoto asks for screen capture with request code 0x14 (20); a
        // cancelled answer reaches Lua as 2.
        ShadowActivity.IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(0x14, capture.requestCode);
        shadowOf(game).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lua().endsWith("callLuaFunctionWithString(8, 2), releaseLuaFunction(8)]"));
        CameraControl.takeArPhoto(9); // granted, but this host has no screen capture
        capture = shadowOf(game).getNextStartedActivityForResult();
        // RESULT_OK with an empty intent also ends as 2.
        shadowOf(game).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(lua().endsWith("callLuaFunctionWithString(9, 2), releaseLuaFunction(9)]"));
        closeCamera(camera);
    }
}

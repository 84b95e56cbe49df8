/*
 * Drives a camera preview laid over the Cocos2d-x activity, runtime prompts for camera and storage
 * permissions, screen capture and saving the capture to shared storage, and reports results to Lua
 * callbacks. All state is static, so the constructor and setView must run before any static
 * method; a later instance replaces both. Work that touches views or dialogs is posted as numbered
 * messages to one Handler, often from short worker threads. Permission answers must be forwarded
 * into onRequestPermissionsResult (codes 888 camera, 777 storage, 999), and capture answers into
 * onActivityResult (0x14). Each Lua handle is called once on the GL thread and then released.
 */
package norlaBex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.FrameLayout;

import com.bushiroad.lostdecade.R;

import dialog.PermissionDialog;
import dialog.PermissionOnlyShowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

@TargetApi(Build.VERSION_CODES.M)
public class CameraControl {
    /**
     * Every static method dereferences this, so it must be set by constructing an instance before
     * any of them run.
     */
    private static AppActivity context = null;
    /**
     * Container that the preview is added to in message 1 and removed from in message 2; setView
     * must run before the camera opens.
     */
    private static FrameLayout baseLayer = null;
    /**
     * Lua handle kept by takeArPhoto, because its answer only arrives later in onActivityResult.
     */
    private static int callBackfunId = 0;
    /**
     * Lua handle kept by saveIamge while the storage permission is pending; the 777 grant branch
     * reports to it.
     */
    private static int callBackSavefunId = 0;

    private static PermissionDialog myDialog;
    public static PermissionOnlyShowDialog onlyDialog;
    /**
     * True once camera permission is confirmed; takeArPhoto and closeCamera check it, and a camera
     * denial resets it.
     */
    private static boolean isPermission = false;
    /**
     * Message for the 999 settings dialog; setPermissionMsg ignores null, so the previous text
     * stays.
     */
    private static String permissionMsg = null;

    /**
     * Both are read and written only inside handler messages 1 and 2, so all access happens on the
     * handler's thread.
     */
    private static Camera mCamera;
    public static CameraSurfaceView mPreview;


    public CameraControl(AppActivity activity) {
        context = activity;
    }

    public void setView(FrameLayout layout) {
        baseLayer = layout;
    }

    /**
     * Does no setup and returns the constant 1.
     */
    public static int initCamera() {
        return 1;
    }

    public static void setPermissionMsg(String msg) {
        if (msg != null) {
            permissionMsg = msg;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera; any exception is printed
     * and swallowed.
     */
    public static android.hardware.Camera getCameraInstance(){
        android.hardware.Camera c = null;
        try {
            c = android.hardware.Camera.open(); // attempt to get a Camera instance
        }catch (Exception e){
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Without camera permission on API 23+, this never requests it directly: it shows an
     * explanation (message 4) whose confirm button calls showCameraView to make the request, or a
     * dialog that leads to app settings (message 3).
     */
    public static void addCameraView() {
        Log.d("CameraControl", "addCameraView: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.CAMERA);
                SharedPreferences preferences = context.getSharedPreferences("isFirstPeimission",
                        Context.MODE_PRIVATE);
                boolean isFirstRequest = preferences.getBoolean("isFirstPeimission_Camera", true);
                // 1: explain and ask again, 2: send the user to the app settings
                int cmd = showRationale ? 1 : isFirstRequest ? 1 : 2;
                // Trace: on the very first call rationale is false and the flag is true, so cmd is
                // 1. After a denial where the system no longer offers a rationale and the flag is
                // false, cmd is 2.
                if (cmd == 1) {
                    final String text = (String) context.getResources().getText(R.string.dialog_only_msg_camera_can);
                    // Posting through the handler builds the dialog on the handler's thread,
                    // whatever thread called this method.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(4, 1, 1, text);
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    String msg = (String) context.getResources().getText(R.string.dialog_msg_camera);
                    runDialog(msg);
                }
                // The flag is cleared after either branch, so only the first prompt can reach
                // branch 1 without a rationale; commit() writes synchronously.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstPeimission_Camera", false);
                editor.commit();
            } else {
                // Already granted: record it and post message 1 to open the preview.
                isPermission = true;
                afterPermissionDo();
            }
        } else {
            // Below API 23, permissions are granted at install time, so the preview opens at once.
            isPermission = true;
            afterPermissionDo();
        }
    }

    /**
     * Same checks as addCameraView, but a missing permission is requested straight away with code
     * 888, and the answer arrives in onRequestPermissionsResult.
     */
    public static void showCameraView(){
        Log.d("CameraControl", "addCameraView: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Activity.requestPermissions exists only from API 23, which the SDK check above
                // guarantees.
                context.requestPermissions(new String[]{Manifest.permission.CAMERA},888);
            } else {
                isPermission = true;
                afterPermissionDo();
            }
        } else {
            isPermission = true;
            afterPermissionDo();
        }


    }

    /**
     * Posts message 3, the settings dialog. A null message is dropped here, so no dialog appears
     * at all.
     */
    public static void runDialog(final String msg){
        if(msg != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage(3, 1, 1, msg);
                    handler.sendMessage(message);
                }
            }).start();

        }
    }
    /**
     * The cancel button only dismisses the dialog. The positive button opens this app's system
     * settings page and then dismisses it.
     */
    private static void showDialog(String msg){
        myDialog = new PermissionDialog(context);
        myDialog.setTitle((String)context.getResources().getText(R.string.dialog_title));
        if(msg != null){
            myDialog.setMessage(msg);
        }
        myDialog.setNagivateListener((String) context.getResources().getText(R.string.dialog_cancel),
                new PermissionDialog.onNagivateListener() {
                    @Override
                    public void onNagivateClick() {
                        myDialog.dismiss();
                    }
                });
        myDialog.setPositiveListener((String)context.getResources().getText(R.string.dialog_set),
                new PermissionDialog.onPositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        goIntentSetting();
                        myDialog.dismiss();
                    }
                });
        myDialog.show();

    }

    /**
     * The default confirm button calls showCameraView, so it requests camera permission again.
     * Messages 5 and 6 replace this listener after the dialog is shown.
     */
    public static void showOnlyDialog(String msg){
        onlyDialog = new PermissionOnlyShowDialog(context);
        onlyDialog.setTitle((String)context.getResources().getText(R.string.dialog_title));
        if(msg != null){
            onlyDialog.setMessage(msg);
        }
        onlyDialog.setNagivateListener((String) context.getResources().getText(R.string.dialog_confirm),
                new PermissionOnlyShowDialog.onNagivateListener() {
                    @Override
                    public void onNagivateClick() {
                        showCameraView();
                        onlyDialog.dismiss();
                    }
                });
        onlyDialog.show();
    }

    /**
     * Opens the details screen for this package in system settings; if the activity can't start,
     * the error is only printed.
     */
    private static void goIntentSetting(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity must forward its results here. Only the first entry of each array is read,
     * matching the single-permission requests made in this class.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            // A denial shows the settings dialog with permissionMsg; a grant does nothing here.
            case 999: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runDialog(permissionMsg);
                }
                break;
            }
            // Storage: a grant saves the last capture for the handle kept by saveIamge. A denial
            // shows either a close-only notice (message 5) or the settings dialog.
            case 777: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addImage(callBackSavefunId);
                } else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context,
                            permissions[0]);
                    if (showRationale) {
                        final String text = (String) context.getResources().getText(R.string.dialog_only_msg_photo_not);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = handler.obtainMessage(5, 1, 1, text);
                                handler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        String msg = (String) context.getResources().getText(R.string.dialog_msg_photo);
                        runDialog(msg);
                    }
                }
                break;
            }
            // Camera: a grant opens the preview. A denial shows a close-only notice while the
            // system still offers a rationale, or else the settings dialog.
            case 888: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    afterPermissionDo();
                } else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context,
                            permissions[0]);
                    // Keeps takeArPhoto answering "1" and closeCamera doing nothing until
                    // permission is granted.
                    isPermission = false;
                    if (showRationale) {
                        final String text = (String) context.getResources().getText(R.string.dialog_only_msg_camera_not);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = handler.obtainMessage(5, 1, 1, text);
                                handler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        String msg = (String) context.getResources().getText(R.string.dialog_msg_camera);
                        runDialog(msg);
                    }
                }
                break;
            }

        }
    }

    /**
     * Posts message 1 through a worker thread, so the camera is opened on the handler's thread.
     */
    private static void afterPermissionDo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(1,1,1,"addcamera");
                handler.sendMessage(message);
            }
        }).start();
    }

    // 1: open camera, 2: close camera, 3: settings dialog, 4-6: information dialogs
    private static Handler handler = new Handler(){
        // The no-argument Handler is bound to the looper of the thread that first initializes this
        // class, so every case below runs there, one message at a time.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Opens the camera and adds its preview. A failure from getCameraInstance leaves
                // both fields null, so a later message 1 can try again.
                case 1:
                    try {
                        // The camera already open stays; a second open would fail and lose it.
                        if (mCamera != null) {
                            break;
                        }
                        mCamera = getCameraInstance();
                        if(mCamera != null) {
                            mPreview = new CameraSurfaceView(context, mCamera);
                            // Rotates the preview 90 degrees for a portrait layout before the view
                            // is attached.
                            mCamera.setDisplayOrientation(90);
                            mCamera.cancelAutoFocus();
                            baseLayer.addView(mPreview);
                        }
                    } catch (Exception e) {
                        Log.e("openCamera", "openCamera:" + e.getMessage());
                    }
                    break;
                // Order matters: the preview callback is cleared and the preview stopped before
                // release(). Each step is null-guarded, so a repeated close does nothing.
                case 2:
                    try {
                        if (mCamera != null) {
                            mCamera.setPreviewCallback(null);
                            mCamera.stopPreview();                                         //停止预览
                            mCamera.release();                                                  //释放相机资源
                            mCamera = null;
                        }
                        if (mPreview != null) {
                            baseLayer.removeView(mPreview);              //从当前容器中移出相机预览SurfaceView
                            mPreview = null;
                        }
                    } catch (Exception e) {
                        Log.e("closeCamera", "closeCamera:" + e.getMessage());
                    }
                    break;
                case 3:
                    showDialog((String) msg.obj);
                    break;
                // Notice whose confirm button requests camera permission again, via
                // showCameraView.
                case 4:
                    showOnlyDialog((String) msg.obj);
                    break;
                // Replaces the default listener so that confirming only closes the notice and no
                // new camera request is made.
                case 5:
                    showOnlyDialog((String) msg.obj);
                    onlyDialog.setNagivateListener((String) context.getResources().getText(R.string.dialog_confirm),
                            new PermissionOnlyShowDialog.onNagivateListener() {
                                @Override
                                public void onNagivateClick() {
                                    onlyDialog.dismiss();
                                }
                            });
                    break;
                // Replaces the listener so that confirming requests storage permission with code
                // 777, answered in onRequestPermissionsResult.
                case 6:
                    showOnlyDialog((String) msg.obj);
                    onlyDialog.setNagivateListener((String) context.getResources().getText(R.string.dialog_confirm),
                            new PermissionOnlyShowDialog.onNagivateListener() {
                                @Override
                                public void onNagivateClick() {
                                    context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},777);
                                    onlyDialog.dismiss();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the GL thread because the Lua bridge is called there. The handle is released right
     * after the call, so each handle can be answered only once.
     */
    private static void callBack(final int fun, final String param){
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                System.out.print("cameraControl:callBack:::::"+param);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fun,param);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(fun);
            }
        });
    }

    /**
     * Replies "1" without permission or below API 21; otherwise asks for screen capture with code
     * 0x14.
     */
    public static void takeArPhoto(final int fun){
        if(!isPermission){
            callBack(fun,"1");
        }else {
            // A second call before the result arrives overwrites this, so only the latest handle
            // gets the answer.
            callBackfunId = fun;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The system asks the user for capture consent; the answer comes back in
                // onActivityResult with code 0x14.
                context.startActivityForResult(((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 0x14);
            }else {
                callBack(fun, "1");
            }

        }

    }

    /**
     * Reads camera.jpg from the app's external "screenshot" folder. It returns null when the file
     * is missing or decoding throws.
     */
    public static Bitmap getBitmap(){
        Bitmap bitmap = null;
        String localPath = context.getExternalFilesDir("screenshot").getAbsoluteFile()+"/camera.jpg";
        File fileImage = new File(localPath);
        if(fileImage.exists()){
            Uri imageUri = Uri.fromFile(fileImage);
            try {
                // From KITKAT on, the image is decoded through the content resolver; older
                // versions decode the file path directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                }else {

                    String imgpath = imageUri.getPath();
                    bitmap = BitmapFactory.decodeFile(imgpath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  bitmap;
    }

    /**
     * Follows the same prompt logic as addCameraView, but for WRITE_EXTERNAL_STORAGE. Branch 1
     * shows message 6, whose confirm button makes the 777 request.
     */
    public static void saveIamge(int fun) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                SharedPreferences preferences = context.getSharedPreferences("isFirstPeimission",
                        Context.MODE_PRIVATE);
                boolean isFirstRequest = preferences.getBoolean("isFirstPeimission_Photo", true);
                // 1: explain and ask again, 2: send the user to the app settings
                int cmd = showRationale ? 1 : isFirstRequest ? 1 : 2;
                if (cmd == 1) {
                    final String text = (String) context.getResources().getText(R.string
                            .dialog_only_msg_photo_can);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(6, 1, 1, text);
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    String msg = (String) context.getResources().getText(R.string.dialog_msg_photo);
                    runDialog(msg);
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstPeimission_Photo", false);
                editor.commit();
                // Stored only when a prompt is shown, so the 777 grant branch can later call
                // addImage with this handle.
                callBackSavefunId = fun;
            } else {
                // Already granted, so it saves at once and reports straight to fun.
                addImage(fun);
            }
        } else {
            addImage(fun);
        }
    }
    /**
     * Writes a timestamped JPEG at quality 60; with no bitmap it reports "0".
     */
    public static void addImage(int fun){

        // Only the last folder level is created with mkdir(), under the root of external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "dearxy";
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The source is the last screenshot file written to the app's folder, not the live camera.
        Bitmap bmp= CameraControl.getBitmap();

        if (bmp != null) {
            // A millisecond timestamp keeps each saved name distinct from earlier saves.
            String fileName = System.currentTimeMillis()+ ".jpg";
            File file = new File(appDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // compress returns false when encoding fails, which is reported as "0". The media
                // scan is sent either way, so the written file is indexed.
                boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();
                Uri uri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                if(isSuccess) {
                    callBack(fun, "1");
                }else {
                    callBack(fun,"0");
                }
            } catch (IOException e) {
                callBack(fun,"0");
                e.printStackTrace();
            }
        } else {
            callBack(fun,"0");
        }
    }
    /**
     * Does nothing unless camera permission was confirmed; message 2 itself tolerates a camera
     * that is already closed.
     */
    public static void closeCamera(){
        if(isPermission) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage(2, 1, 1, "closeCamera");
                    handler.sendMessage(message);
                }
            }).start();
        }
    }
    /**
     * The activity must forward its results here. For 0x14, a cancelled or data-less answer gives
     * "2"; otherwise a Shotter built from the consent data captures the screen and reports once it
     * finishes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case 0x14:

                if (resultCode != Activity.RESULT_OK || data == null){
                    callBack(callBackfunId,"2");
                }else {
                    Shotter shotter = new Shotter(context, data);

                    shotter.startScreenShot(new Shotter.OnShotListener() {
                        @Override
                        public void onFinish(String path) {
                            // On success the saved screenshot path is passed to Lua; a failed
                            // capture reports "2" like a refused one.
                            callBack(callBackfunId,path == null ? "2" : path);
                        }
                    });

                }

                break;
            default:
                break;

        }
    }
}

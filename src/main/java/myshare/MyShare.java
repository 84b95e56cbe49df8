/*
 * Bridge from Lua script to the SDK's share call. shareToPlatform parses a JSON request, keeps the
 * Lua callback ids in static fields, maps the platform name to an SDK platform, builds photo or
 * link content and hands it to shareToPlat, which calls RastarSDKProxy.share. When the SDK answers
 * with code 400, callBack runs the failure Lua function on the GL thread and then releases it. The
 * static context set by the constructor must exist before any share, since both the SDK call and
 * callBack use it.
 */
package myshare;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.jp.share.model.RSShareContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.jp.share.model.RSSharePhotoContent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class MyShare {

    private static boolean is_init = false;
    private static boolean is_share = false;
    public static int shareCallbackId = -1;
    public static int shareFailCallbackId = -1;
    private static AppActivity context = null;

    /**
     * Each new instance replaces the one shared static activity.
     */
    public MyShare(AppActivity activity) {
        context = activity;
    }

    public static void  initApp(String appInfo) {
        // The argument is not read; only the first call flips the flag, and later calls return at
        // once.
        if(is_init) {
            return;
        }
        is_init = true;
    }

    /**
     * Any exception from bad JSON, a non-numeric type or failCallback, or a null plat is caught
     * below and only printed, so the Lua side gets no callback for it.
     */
    public static void shareToPlatform(final int func, String content, String plat) {
        try {
            final JSONObject object = new JSONObject(content);
            logUtils("shareToPlatform: onBegin platformName=" + plat);
            //分享动作的标识回调Id
            shareCallbackId = func;
            //分享类型
            int type = 0;
            if (object.has("type")) {
                // type arrives as a string, e.g. "2" parses to 2; values other than 2 and 4 share
                // nothing but still set is_share.
                type = Integer.parseInt(object.optString("type"));
            }
            //失败标识Id
            shareFailCallbackId = -1;
            if (object.has("failCallback")) {
                shareFailCallbackId = Integer.parseInt(object.optString("failCallback"));
            }
            String share_platName;
            // Only the exact string "Facebook" picks FACEBOOK; any other name, including
            // "facebook", goes to TWITTER.
            if(plat.equals("Facebook")) {
                share_platName = "FACEBOOK";
            }else {
                share_platName = "TWITTER";
            }
            switch (type) {
                case 2: {
                    // 分享图片
                    String file_url = "";
                    // A local path under "image" wins over "image_url"; with neither key the
                    // method returns before is_share is set.
                    if (!object.has("image")) {
                        if (object.has("image_url")) {
                            file_url = object.optString("image_url");
                            RSSharePhotoContent shareContent = new RSSharePhotoContent.Builder()
                                    .setPhotoUri(Uri.parse(file_url))
                                    .build();
                            shareToPlat(context, shareContent,share_platName);
                        } else {
                            return;
                        }
                    } else {
                        // This branch treats the value as a file path and builds a file URI, while
                        // image_url is parsed as a URI as given.
                        file_url = object.optString("image");
                        RSSharePhotoContent shareContent =new RSSharePhotoContent.Builder()
                                .setPhotoUri(Uri.fromFile(new File(file_url)))
                                .build();
                        shareToPlat(context, shareContent,share_platName);
                    }
                    logUtils("shareToPlatform picture --> " + file_url);
                    break;

                }

                case 4: {
                    // 分享 URL

                    String url = object.optString("url");
                    logUtils("shareToPlatform url --> " + url);
                    RSShareLinkContent shareContent = new RSShareLinkContent.Builder()
                            .setLinkUri(Uri.parse(url))
                            .build();
                    shareToPlat(context, shareContent,share_platName);
                    break;
                }
            }
            //分享回调状态为true
            is_share = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void shareToPlat(Activity activity, RSShareContent shareContent,String plat) {
        final int failCallbackId = shareFailCallbackId;
        RastarSDKProxy.getInstance().share(activity, shareContent, plat, new RSCallback<String>() {
                    @Override
                    public void onResult(@NonNull RSResult<String> result) {
                        // Only code 400 calls back to Lua here; other results produce no call.
                        if(result.getCode() == 400) {
                            // The id is the one given with this share, even if a newer share has
                            // replaced shareFailCallbackId since.
                            callBack(failCallbackId, result.toString());
                        }
                    }
                }
        );
    }
    private static void  setPlatformInfo(String platName, String appKey, String appSecret, String redirectUrl) {
    }

    public static void oneKeyShare(int beginFunc, final int func, String content) {
    }

    private static void showToastUtils(String msg) {
    }

    private static void logUtils(String msg) {
        Log.d("MyShare", msg);
    }

    private static void callBack(int luaFunctionId, String param) {
        // -1 marks that no callback was given.
        if (luaFunctionId != -1) {
            // Lua functions run on the GL thread, so the call is posted there instead of being
            // made on whatever thread delivers the result.
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, param);
                    // The id is released after its single call, so each Lua function id is invoked
                    // at most once through here.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }
    }
    public static String getSharePlatformInfo() {
        // Always the text of an empty JSON object, "{}".
        return new JSONObject().toString();
    }
}

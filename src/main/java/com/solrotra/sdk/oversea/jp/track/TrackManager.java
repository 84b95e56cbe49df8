/*
 * Builds tracking payloads and sends them along two paths. Device reports and error logs are
 * assembled into maps from DeviceInfo, NetworkUtil and PropertyStore values, wrapped in an RSEvent
 * named by a collection endpoint, and queued through EventCache.addEvent. Role milestones go to
 * AppsFlyerTracker instead, with a map built from RoleInfo. init only hands the Context to
 * EventCache, and the class keeps no state besides its singleton.
 */
package com.solrotra.sdk.oversea.jp.track;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.jp.theme.PropertyStore;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.utils.NetworkUtil;
import com.solrotra.sdk.oversea.jp.track.cache.EventCache;
import com.solrotra.sdk.oversea.jp.track.entity.RSEvent;
import com.solrotra.sdk.oversea.jp.track.entity.RoleInfo;
import com.solrotra.sdk.oversea.jp.track.appsflyer.AppsFlyerTracker;

import java.util.HashMap;
import java.util.Map;

public class TrackManager {
    private TrackManager() {
    }

    private static TrackManager instance;

    /**
     * Takes the lock on every call, not only the first, so every caller gets the same fully
     * constructed instance.
     */
    public static TrackManager getInstance() {
        synchronized (TrackManager.class) {
            if (instance == null) {
                instance = new TrackManager();
            }
            return instance;
        }
    }

    /**
     * Collects device identifiers, screen size, package name, network type and OS version, then
     * adds the shared fields from addCommonParams before queuing the event; values missing from
     * PropertyStore are sent as empty strings.
     */
    public void reportDevice(Context context) {
        HashMap<String, Object> deviceParams = new HashMap<>();
        deviceParams.put("mac", DeviceInfo.getMacAddress(context));
        deviceParams.put("imei", DeviceInfo.getImei(context, true));
        // Joins the device id and the stored appId with no separator: for example, device id abc
        // and app 10 give abc10.
        deviceParams.put("app_device", DeviceInfo.getDeviceId(context) + PropertyStore.getInstance().getString("appId", ""));
        deviceParams.put("wpi", PropertyStore.getInstance().getString("screenWidth", ""));
        deviceParams.put("hpi", PropertyStore.getInstance().getString("screenHeight", ""));
        deviceParams.put("package_name", PropertyStore.getInstance().getString("packageName", ""));
        deviceParams.put("net", NetworkUtil.getNetworkType(context).name());
        deviceParams.put("os", "android");
        deviceParams.put("os_ver", PropertyStore.getInstance().getString("osVersion", ""));
        // Called after the device keys are set, so a shared key with the same name would overwrite
        // a device key; none of the keys above collide with the shared ones.
        addCommonParams(deviceParams);

        RSEvent event = new RSEvent.Builder()
                .setName("https://collect.tracking.example/v1/device/devicecl/")
                .putAllParams(deviceParams).build();
        EventCache.getInstance().addEvent(event,true);
    }

    /**
     * Sends Level_Up with the role map; roleInfo must be non-null because buildRoleParams
     * dereferences it.
     */
    public void logLevelUp(Context context, RoleInfo roleInfo) {
        AppsFlyerTracker.getInstance().logEvent(context, "Level_Up", buildRoleParams(roleInfo));
    }

    public void init(@NonNull Context context) {
        EventCache.getInstance().init(context);
    }

    /**
     * Builds most of the addCommonParams fields inline but leaves out android_id and ad_id, then
     * adds the action name and error text; the context argument is not used.
     */
    public void reportErrorLog(Context context, String eventName, String msg, Map<String, String> params) {
        Map<String, Object> errorParams = new HashMap<>();
        errorParams.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
        errorParams.put("cch_id", PropertyStore.getInstance().getString("cchId", ""));
        errorParams.put("app_id", PropertyStore.getInstance().getString("appId", ""));
        errorParams.put("md_id", PropertyStore.getInstance().getString("mdId", ""));
        errorParams.put("device_id", PropertyStore.getInstance().getString("deviceId", ""));
        errorParams.put("device_brand", PropertyStore.getInstance().getString("deviceBrand", ""));
        errorParams.put("device_model", PropertyStore.getInstance().getString("deviceModule", ""));
        errorParams.put("time_zone", PropertyStore.getInstance().getString("timeZone", ""));
        errorParams.put("sdk_ver", "1.1.1");
        errorParams.put("sys_language", CryptoUtils.getSystemLanguage());
        errorParams.put("action", eventName);
        errorParams.put("error_msg", msg);
        // Gson serializes the extra map into one JSON string under ext, so {code=5} becomes
        // {"code":"5"}; a null or empty map adds no ext key.
        if (params != null && !params.isEmpty()) {
            errorParams.put("ext", new Gson().toJson(params));
        }

        RSEvent event = new RSEvent.Builder()
                .setName(" https://collect.tracking.example/v1/sdkrunLog/errorlogcl/")
                .putAllParams(errorParams).build();
        EventCache.getInstance().addEvent(event,true);
    }

    public void logEnterGame(Context context, RoleInfo roleInfo) {
        AppsFlyerTracker.getInstance().logEvent(context, "Enter_Game", buildRoleParams(roleInfo));
    }

    public void logCreateRole(Context context, RoleInfo roleInfo) {
        AppsFlyerTracker.getInstance().logEvent(context, "Create_Role", buildRoleParams(roleInfo));
    }

    /**
     * Adds the fields shared by queued device events; each put replaces any existing key of the
     * same name in params.
     */
    private void addCommonParams(@NonNull  Map<String,Object> params){
        params.put("tm", String.valueOf(CryptoUtils.getTimestamp()));
        params.put("cch_id", PropertyStore.getInstance().getString("cchId", ""));
        params.put("app_id", PropertyStore.getInstance().getString("appId", ""));
        params.put("md_id", PropertyStore.getInstance().getString("mdId", ""));
        params.put("device_id", PropertyStore.getInstance().getString("deviceId", ""));
        params.put("device_brand", PropertyStore.getInstance().getString("deviceBrand", ""));
        params.put("device_model", PropertyStore.getInstance().getString("deviceModule", ""));
        params.put("time_zone", PropertyStore.getInstance().getString("timeZone", ""));
        params.put("android_id", PropertyStore.getInstance().getString("androidId", ""));
        params.put("sdk_ver", "1.1.1");
        params.put("sys_language", CryptoUtils.getSystemLanguage());
        // ad_id is added only when it is non-empty; every other key here is always present,
        // holding an empty string when unset.
        String adId = PropertyStore.getInstance().getString("adId", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
    }

    /**
     * Keys use mixed case such as role_ID, unlike the lower-case role_id in RastarParamsName, so
     * the two key sets are not interchangeable.
     */
    private Map<String, Object> buildRoleParams(RoleInfo roleInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("role_ID", roleInfo.getRoleId());
        params.put("role_Name", roleInfo.getRoleName());
        params.put("role_Level", roleInfo.getRoleLevel());
        params.put("server_ID", roleInfo.getServerId());
        params.put("server_Name", roleInfo.getServerName());
        return params;
    }
}

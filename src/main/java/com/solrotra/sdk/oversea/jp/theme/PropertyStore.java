/*
 * Keeps SDK configuration and device details in a process-wide key/value map that other classes
 * read and write through typed getters and setters. loadProperties copies a JSON snapshot from the
 * "rs_sdk_config" preferences into the map, then fills in any device fields that are still missing
 * from DeviceInfo. saveProperties writes the whole map back as one JSON string. Values keep
 * whatever type they were put with, and every typed getter converts through String.valueOf, so a
 * value put as a string can be read back as a number or a boolean.
 */
package com.solrotra.sdk.oversea.jp.theme;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.jp.common.model.ScreenSize;
import com.solrotra.sdk.oversea.jp.core.storage.PreferenceStore;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyStore {
    /**
     * Preference key under which the entire map is stored as a single JSON object string.
     */
    private static final String savedPropertiesKey = "savedProperties";
    /**
     * Lives in the same map as the public keys, so saveProperties persists the ready flag too.
     */
    private static final String sdkReadyKey = "sdkReady";

    public static final String debugModeKey = "debugMode";
    public static final String packageNameKey = "packageName";
    public static final String screenWidthKey = "screenWidth";
    public static final String screenHeightKey = "screenHeight";
    public static final String deviceMacKey = "deviceMac";
    public static final String deviceImeiKey = "deviceIMEI";
    public static final String deviceIdKey = "deviceId";
    public static final String deviceBrandKey = "deviceBrand";
    public static final String deviceModuleKey = "deviceModule";
    public static final String androidIdKey = "androidId";
    public static final String adIdKey = "adId";
    public static final String appKeyKey = "appKey";
    public static final String appIdKey = "appId";
    public static final String cchIdKey = "cchId";
    public static final String mdIdKey = "mdId";
    public static final String timeZoneKey = "timeZone";
    public static final String osKey = "os";
    public static final String osVersionKey = "osVersion";
    public static final String tapjoySdkKeyKey = "tapjoy_sdk_key";
    public static final String adjustAppTokenKey = "adjust_app_token";
    public static final String adjustEnvironmentKey = "adjust_environment";
    public static final String adjustDelayStartTimeKey = "adjust_delay_start_time";


    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static PropertyStore instance = new PropertyStore();

    public static PropertyStore getInstance() {
        return instance;
    }

    private final Map<String, Object> store = new HashMap<>();

    /**
     * Becomes true only after a non-empty saved string parses. An empty or malformed snapshot
     * leaves it false, so the next loadProperties call reads the preferences again.
     */
    private boolean loaded = false;

    /**
     * Called only from loadProperties, under its lock. Only absent keys are filled, so values
     * restored from preferences or put by callers win over fresh device lookups.
     */
    private void fillDefaults(Context context) {
        if (!store.containsKey(packageNameKey)) {
            store.put(packageNameKey, context.getPackageName());
        }

        // Width and height are written as a pair: if either is missing, both are replaced from one
        // ScreenSize reading, so they never come from different lookups.
        if (!store.containsKey(screenWidthKey) || !store.containsKey(screenHeightKey)) {
            ScreenSize size = DeviceInfo.getScreenSize(context);
            store.put(screenWidthKey, size.getWidth());
            store.put(screenHeightKey, size.getHeight());
        }

        if (!store.containsKey(deviceImeiKey)) {
            store.put(deviceImeiKey, DeviceInfo.getImei(context, true));
        }

        if (!store.containsKey(deviceMacKey)) {
            store.put(deviceMacKey, DeviceInfo.getMacAddress(context));
        }

        if (!store.containsKey(deviceIdKey)) {
            store.put(deviceIdKey, DeviceInfo.getDeviceId(context));
        }

        if (!store.containsKey(androidIdKey)) {
            store.put(androidIdKey, DeviceInfo.getAndroidId(context));
        }

        if (!store.containsKey(deviceBrandKey)) {
            store.put(deviceBrandKey, DeviceInfo.getBrand());
        }

        if (!store.containsKey(deviceModuleKey)) {
            store.put(deviceModuleKey, DeviceInfo.getModel());
        }

        if (!store.containsKey(timeZoneKey)) {
            store.put(timeZoneKey, CryptoUtils.getTimeZone());
        }

        if (!store.containsKey(osVersionKey)) {
            store.put(osVersionKey, DeviceInfo.getOsVersion());
        }
    }

    /**
     * Once loaded is true, later calls skip the parse but still run fillDefaults, which adds only
     * the keys that are missing.
     */
    public synchronized void loadProperties(Context context) {
        if (!loaded) {
            PreferenceStore pref = PreferenceStore.getInstance(context, "rs_sdk_config");
            String savedProperties = pref.getString(savedPropertiesKey, "");
            if (!TextUtils.isEmpty(savedProperties)) {
                Logger.debug("Loading properties...");

                try {
                    JSONObject root = new JSONObject(savedProperties);
                    Iterator<String> iterator = root.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.isEmpty(key)) {
                            // Entries in the snapshot overwrite values already in the map, so
                            // anything put before loadProperties is replaced by its saved value.
                            store.put(key, root.opt(key));
                        }
                    }

                    loaded = true;
                } catch (JSONException e) {
                    // Only the JSONObject constructor throws here, so on malformed text nothing is
                    // copied and loaded stays false.
                    Logger.error("Failed to load properties!\n" + Logger.getStackTraceString(e));
                }
            }
        }

        // Runs on every call, even when nothing was saved or parsing failed.
        fillDefaults(context);
    }

    public void saveProperties(Context context) {
        PreferenceStore pref = PreferenceStore.getInstance(context, "rs_sdk_config");
        synchronized (store) {
            // Serialises every entry, including sdkReady and the device fields, and the new
            // snapshot replaces the previous one entirely.
            pref.putString(savedPropertiesKey, new JSONObject(store).toString());
        }
    }

    public synchronized void putInt(String key, int value) {
        synchronized (store) {
            store.put(key, value);
        }
    }

    public synchronized void putLong(String key, long value) {
        synchronized (store) {
            store.put(key, value);
        }
    }

    public synchronized void putString(String key, String value) {
        synchronized (store) {
            store.put(key, value);
        }
    }

    public synchronized void putBoolean(String key, boolean value) {
        synchronized (store) {
            store.put(key, value);
        }
    }

    /**
     * Reads through getString and then parses, so an Integer or a numeric string both work: "42"
     * gives 42. A non-numeric string such as "abc" makes Integer.valueOf throw
     * NumberFormatException instead of returning defValue. The default applies only when the key
     * is absent or maps to null.
     */
    public synchronized int getInt(String key, int defValue) {
        int out = defValue;
        synchronized (store) {
            if (store.get(key) != null) {
                out = Integer.valueOf(getString(key, "0"));
            }
        }

        return out;
    }

    /**
     * Same path as getInt but parsed as a long, so a value stored as the string "5000000000" reads
     * back correctly.
     */
    public synchronized long getLong(String key, long defValue) {
        long out = defValue;
        synchronized (store) {
            if (store.get(key) != null) {
                out = Long.valueOf(getString(key, "0"));
            }
        }

        return out;
    }

    public synchronized String getString(String key, String defValue) {
        String out = defValue;
        synchronized (store) {
            Object value = store.get(key);
            if (value != null) {
                out = String.valueOf(value);
            }
        }

        return out;
    }

    /**
     * Boolean.valueOf(String) gives true only for "true" in any letter case, so a stored "yes" or
     * 1 reads as false rather than as defValue.
     */
    public synchronized boolean getBoolean(String key, boolean defValue) {
        boolean out = defValue;
        synchronized (store) {
            if (store.get(key) != null) {
                out = Boolean.valueOf(getString(key, "false"));
            }
        }

        return out;
    }

    /**
     * Copies entries without any type check, overwriting existing keys. A key mapped to null makes
     * the getters return their defaults.
     */
    public synchronized void putAll(Map<String, ?> map) {
        synchronized (store) {
            store.putAll(map);
        }
    }

    public synchronized void setSdkReady(boolean ready) {
        synchronized (store) {
            store.put(sdkReadyKey, ready);
        }
    }

    /**
     * Reads through getBoolean, so a string "true" restored from the saved snapshot also counts as
     * ready.
     */
    public synchronized boolean isSdkReady() {
        synchronized (store) {
            return getBoolean(sdkReadyKey, false);
        }
    }
}

/*
 * Static lookups of device facts the SDK reports: build strings, ids, IMEI, Wi-Fi MAC address,
 * screen size and window state. Most lookups return "" instead of throwing when the system lacks
 * the value. getImei returns null instead, unless emptyIfUnavailable is set. Only getDeviceId
 * keeps state: a generated id saved in the rs_device_info preferences, so later calls return the
 * same value.
 */
package com.solrotra.sdk.oversea.jp.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.solrotra.sdk.oversea.jp.common.model.ScreenSize;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts the SDK reports with its requests.
 */
public final class DeviceInfo {

    private static final String PREF_NAME = "rs_device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceInfo() {
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Settings.Secure.ANDROID_ID, "" when the system has none. */
    public static String getAndroidId(Context context) {
        // Settings.Secure.getString answers null when the setting is absent, hence the mapping to
        // "".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * A stable id for this device: the Android id, or when there is none a random id made once and
     * kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // With an Android id present, the preferences are never read or written.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            // A random UUID with its dashes removed, leaving 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // Saved so the next call returns the same id. The id changes only when the app's
            // preferences are cleared.
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The IMEI when the app may read it (READ_PHONE_STATE, below Android 10); otherwise "" when
     * emptyIfUnavailable is true, else null.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context, boolean emptyIfUnavailable) {
        String imei = null;
        // From Android 10 on, or without READ_PHONE_STATE, the telephony service is not asked at
        // all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getDeviceId can throw, for example a SecurityException; the catch below logs
                    // it and leaves imei null.
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                Logger.warn("Read IMEI failed: " + e);
            }
        }
        // For example, on Android 10 getImei(ctx, true) gives "" and getImei(ctx, false) gives
        // null.
        if (imei == null && emptyIfUnavailable) {
            return "";
        }
        return imei;
    }

    /** The Wi-Fi interface's hardware address, "" when the system does not expose it. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, compared case-insensitively, is read; the first
                // match decides the result.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // The interface exists but exposes no address, so the search stops with "".
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits, negatives included, so the bytes
                    // 0x02 and 0xAB give "02:AB".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.warn("Read mac address failed: " + e);
        }
        return "";
    }

    /** The display's full size in pixels. */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics gives the full display size. Without a WindowManager, the resources'
            // metrics are used instead, and these need not include the system bars.
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // Checks only FLAG_FULLSCREEN in the window's attributes; fullscreen set up through system
        // UI visibility flags is not seen here.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** True when the screen has a display cutout (Android 9 and later). */
    public static boolean isNotchScreen(Activity activity) {
        // Display cutouts are only reported from Android 9 on, so older devices always count as
        // not notched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the decor view is attached, so a call made too early
        // returns false.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}

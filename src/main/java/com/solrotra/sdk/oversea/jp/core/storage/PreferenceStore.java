/*
 * Thin wrapper over one private SharedPreferences file named by the caller. Writes use apply, so a
 * read sees them at once while the disk write happens in the background.
 */
package com.solrotra.sdk.oversea.jp.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named string store over SharedPreferences.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call. Wrappers opened with the same name share the one
     * SharedPreferences object that Android keeps per name.
     */
    public static PreferenceStore getInstance(Context context, String name) {
        return new PreferenceStore(context, name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Same as putString.
     */
    public void put(String key, String value) {
        putString(key, value);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}

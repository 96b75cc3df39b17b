/*
 * Wraps SharedPreferences behind one cached object per preferences name, created on first request
 * and kept in a static map for the life of the process. Each instance opens its preferences from
 * DeviceInfo.getAppContext(), so that context must be set before the first getDefault or
 * getInstance call. Writes use apply(), which updates the in-memory values at once and writes to
 * disk in the background. Getters without a default return "" for strings, -1 for numbers, false
 * for booleans and an empty set for string sets.
 */
package com.melvarex.location.collect.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abbreviation for SharedPreferenceUtil
 * Util methods for {@link android.content.SharedPreferences SharedPreferences}.
 * <br/>
 * Can GET via one of {@link #getDefault()} or {@link #getInstance(String)}.
 */
public class SpUtils {

    /**
     * Cache keyed by preferences name; each name maps to one wrapper, which every caller then
     * shares.
     */
    private static Map<String, SpUtils> instances = new HashMap<>();
    private static final String DEFAULT_NAME = "sw_default";

    /**
     * Uses the DEFAULT_NAME key, which the constructor maps to the app's default preferences.
     */
    public static SpUtils getDefault() {
        SpUtils spUtils = instances.get(DEFAULT_NAME);
        if (spUtils == null) {
            spUtils = new SpUtils(DEFAULT_NAME);
            instances.put(DEFAULT_NAME, spUtils);
        }
        return spUtils;
    }

    /**
     * A null, empty or whitespace-only name falls back to the file "spUtils", so getInstance("")
     * and getInstance(" ") share one instance.
     */
    public static SpUtils getInstance(String name) {
        if (isBlank(name)) name = "spUtils";
        SpUtils spUtils = instances.get(name);
        if (spUtils == null) {
            spUtils = new SpUtils(name);
            instances.put(name, spUtils);
        }
        return spUtils;
    }

    private SharedPreferences prefs;

    private SpUtils(String name) {
        // The default name opens PreferenceManager's default preferences instead of a file called
        // "sw_default".
        if (DEFAULT_NAME.equals(name)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getAppContext());
        } else {
            prefs = DeviceInfo.getAppContext().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
        }
    }

    public void putString(@NonNull String key, @NonNull String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public String getString(@NonNull String key, @NonNull String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt(@NonNull String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing key
     * without contains().
     */
    public int getInt(@NonNull String key) {
        return getInt(key, -1);
    }

    public int getInt(@NonNull String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putLong(@NonNull String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(@NonNull String key) {
        return getLong(key, -1);
    }

    public long getLong(@NonNull String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putFloat(@NonNull String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, -1);
    }

    public float getFloat(@NonNull String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putStringSet(@NonNull String key, @NonNull Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(@NonNull String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Set<String> getStringSet(@NonNull String key, @NonNull Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }

    public void remove(@NonNull String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * True for null, for "" and for strings made only of whitespace characters such as "  \t".
     */
    private static boolean isBlank(String s) {
        if (s == null) return true;
        int l = s.length();
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }
}

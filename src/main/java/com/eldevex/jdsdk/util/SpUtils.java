/*
 * Wraps SharedPreferences files with one cached SpUtils per file name, held in a static map, so
 * repeated getInstance calls share one instance. Writes use apply(), which updates memory at once
 * and saves to disk in the background. Reads return -1 or an empty string for an absent key unless
 * a default is given.
 */
package com.eldevex.jdsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 的工具类
 *
 */
public class SpUtils {

    public String defaultPrefsName = "SharedPrefsStrList";

    /**
     * Keyed by preferences file name; entries are only ever added.
     */
    private static Map<String, SpUtils> spUtilsMap = new HashMap<>();
    private SharedPreferences prefs;

    private SpUtils(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return getInstance(context, "");
    }

    /**
     * A null, empty or whitespace-only name maps to "spUtils", so getInstance(context) and
     * getInstance(context, "  ") return the same object. The context only matters on the first
     * call for a name, and later calls get the cached instance.
     */
    public static SpUtils getInstance(Context context, String name) {
        if (isBlank(name)) {
            name = "spUtils";
        }
        SpUtils spUtils = spUtilsMap.get(name);
        if (spUtils == null) {
            spUtils = new SpUtils(context, name);
            spUtilsMap.put(name, spUtils);
        }
        return spUtils;
    }

    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, len = str.length(); i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 获取字符串类型的保存数据
     *
     * @param key 键值
     */
    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public void putInt(@NonNull String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(@NonNull String key, @NonNull String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(@NonNull String key) {
        return getInt(key, -1);
    }

    public int getInt(@NonNull String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(@NonNull String key, @NonNull String defValue) {
        return prefs.getString(key, defValue);
    }

    public void remove(@NonNull String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }

}

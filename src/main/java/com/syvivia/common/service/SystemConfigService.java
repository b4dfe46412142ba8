/*
 * Keeps every setting as a string in the SystemConfig preferences file. getBoolean reads back the
 * "true" or "false" text that the boolean SetConfig writes.
 */
package com.syvivia.common.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as text in its private shared preferences.
 */
public class SystemConfigService {
    private final SharedPreferences preferences;

    public SystemConfigService(Context context) {
        preferences = context.getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);
    }

    public String GetConfigValue(String key) {
        return preferences.getString(key, null);
    }

    public String SetConfig(String key, String value) {
        // commit writes to disk before it returns, unlike apply.
        preferences.edit().putString(key, value).commit();
        return value;
    }

    public String SetConfig(String key, boolean value) {
        return SetConfig(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = GetConfigValue(key);
        // Any stored text other than "true", in any letter case, reads as false; only a missing
        // key gives the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void DeleteConfig(String key) {
        preferences.edit().remove(key).commit();
    }
}

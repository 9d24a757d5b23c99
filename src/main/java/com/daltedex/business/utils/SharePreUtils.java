/*
 * Wraps the private SharedPreferences file bbase_settings. Each getInstance call builds a new
 * wrapper on the application context, but every wrapper reads and writes the same file. All writes
 * use apply, so they return before the change reaches disk, while later reads in the same process
 * already see it.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;

/**
 * The SDK's settings, kept in one SharedPreferences file.
 */
public class SharePreUtils {
    public static final String PREFS_NAME = "bbase_settings";
    private final SharedPreferences mPrefs;

    private SharePreUtils(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreUtils getInstance() {
        // Uses the Application stored by bbase.init, so calling this before init fails.
        return getInstance(bbase.app());
    }

    public static SharePreUtils getInstance(Context context) {
        return new SharePreUtils(context.getApplicationContext());
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /** A null value removes the key. */
    public void setStringValue(String key, String value) {
        if (value == null) {
            // Removing the key instead of storing null makes later getString calls return the
            // caller's default.
            mPrefs.edit().remove(key).apply();
        } else {
            putString(key, value);
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}

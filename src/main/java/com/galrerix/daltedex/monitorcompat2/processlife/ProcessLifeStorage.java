package com.galrerix.daltedex.monitorcompat2.processlife;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in a preferences file of the given name, so they outlive the process.
 */
class ProcessLifeStorage {
    private final SharedPreferences prefs;

    ProcessLifeStorage(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    long getLong(String key) {
        return getLong(key, 0);
    }

    long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    synchronized void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    synchronized void increaseLong(String key, long delta) {
        putLong(key, getLong(key) + delta);
    }
}

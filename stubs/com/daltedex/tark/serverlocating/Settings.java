package com.daltedex.tark.serverlocating;

import android.content.Context;

/**
 * Stand-in for the server locator's settings: the chosen region, 1 to 4 (0 none).
 */
public class Settings {
    static final String PREFS_NAME = "server_locating";
    static final String KEY_REGION = "server_region";

    public static void setServerRegion(Context context, int region) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_REGION, region).apply();
    }
}

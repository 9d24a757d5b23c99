package com.daltedex.tark.serverlocating;

import android.content.Context;

import com.daltedex.business.bbase;

/**
 * Stand-in for the server locator: no server is asked, the region is the one chosen in
 * {@link Settings}.
 */
public class ServerLocator {

    /** The chosen region, 1 to 4 in the order of {@link ServerRegion}, or 0 if none. */
    public static int getServerRegion(boolean locate) {
        return bbase.app().getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(Settings.KEY_REGION, 0);
    }
}

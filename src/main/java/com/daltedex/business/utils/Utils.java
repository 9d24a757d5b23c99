/*
 * Small lookups of package and device values for the SDK.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class Utils {

    /** The app's version code, or 0 if the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Converts density-independent pixels to physical pixels with the display density.
     */
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.625 is 26.25, which gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The device's Android id. */
    public static String getIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

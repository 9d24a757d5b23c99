/*
 * Gives the device maker from Build, turning null into an empty string so callers can compare
 * without a null check.
 */
package com.daltedex.business.func.permissionguide;

import android.os.Build;

public class ManufacturerUtil {

    public static String getManufactory() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}

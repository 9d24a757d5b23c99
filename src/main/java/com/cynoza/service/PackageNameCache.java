/*
 * Caches the package name statically on the first call; a null or empty cached value triggers a
 * fresh lookup on the next call.
 */
package com.cynoza.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class PackageNameCache {
    private static String packageName;

    public static String getPackageName(@NonNull Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        return packageName;
    }
}

/*
 * Writes error lines to the Android log, prefixing each tag with "Matrix.".
 */
package com.daltedex.matrix.tracer.util;

import android.util.Log;

public class TraceLogger {
    private static final String PREFIX = "Matrix.";

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}

package com.daltedex.lamech.common.log;

import android.util.Log;

/**
 * Debug log of the lamech SDK.
 */
public class TLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

package com.galrerix.daltedex.monitorcompat2;

import android.util.Log;

public class MonitorConfig {
    private static final MonitorConfig INSTANCE = new MonitorConfig();

    public static MonitorConfig getInstance() {
        return INSTANCE;
    }

    /**
     * On when the log tag "MonitorCompat" is loggable at DEBUG
     * (adb shell setprop log.tag.MonitorCompat DEBUG).
     */
    public boolean isLogEnabled() {
        return Log.isLoggable("MonitorCompat", Log.DEBUG);
    }
}

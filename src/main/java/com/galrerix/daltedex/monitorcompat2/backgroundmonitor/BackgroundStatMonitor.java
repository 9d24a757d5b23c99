/*
 * Notes when the app goes to the background and, when it returns, logs how long it stayed there if
 * logging is enabled.
 */
package com.galrerix.daltedex.monitorcompat2.backgroundmonitor;

import android.os.SystemClock;

import com.galrerix.daltedex.monitorcompat2.MonitorConfig;
import com.galrerix.daltedex.monitorcompat2.backgroundmonitor.utils.LogUtil;

/**
 * Measures how long the app stays in the background.
 */
public class BackgroundStatMonitor {
    private static final String TAG = "BackgroundStatMonitor";
    private static final BackgroundStatMonitor INSTANCE = new BackgroundStatMonitor();
    /**
     * Start of the current background stay, in elapsedRealtime milliseconds, which keep counting
     * through deep sleep; 0 means no stay is open.
     */
    private long backgroundSince;

    public static BackgroundStatMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onBackground() {
        backgroundSince = SystemClock.elapsedRealtime();
    }

    public synchronized void onForeground() {
        // A foreground without a prior background logs nothing. For example, background at 10,000
        // ms and foreground at 25,000 ms logs 15000 ms.
        if (backgroundSince != 0 && MonitorConfig.getInstance().isLogEnabled()) {
            LogUtil.d(TAG, "background for " + (SystemClock.elapsedRealtime() - backgroundSince) + " ms");
        }
        backgroundSince = 0;
    }
}

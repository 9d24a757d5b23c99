/*
 * Tracks how long the current process lives, in ProcessLifeStorage under keys tagged with the
 * process name, but lets a quickly restarted process continue its earlier period. startTracking
 * first calls fixPeriodNumberIfNeed, which compares the wall-clock time of the last heartbeat with
 * now. A gap over 15 s reports the old period through UsageRecorder and resets it, while a shorter
 * gap restores the stored start time. Two endless threads then run: one writes a heartbeat every
 * second, the other updates alive_duration and the suspension counters. Every method reads static
 * state, so init must run first.
 */
package com.galrerix.daltedex.monitorcompat2.processlife;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galrerix.daltedex.monitorcompat2.ApplicationInitInfo;
import com.galrerix.daltedex.monitorcompat2.UsageRecorder;

import java.util.HashMap;
import java.util.List;

public class ProcessLifePlanB {
    private static ProcessLifeStorage storage;
    private static ApplicationInitInfo initInfo;
    private static UsageRecorder reporter;
    public static String processName;
    /**
     * Not final, because fixPeriodNumberIfNeed may replace it with the stored life_start_time so
     * that alive_duration keeps counting from the earlier start.
     */
    public static long appStartTime = SystemClock.elapsedRealtime();
    public static int pid = Process.myPid();
    private static Context context;
    private static boolean started = false;


    public static void init(Context context, UsageRecorder analytics, ApplicationInitInfo init) {
        processName = getProcessName(context);
        ProcessLifePlanB.reporter = analytics;
        ProcessLifePlanB.initInfo = init;
        ProcessLifePlanB.context = context;
        // A different store name from plan A's, so both trackers can use identical keys without
        // sharing values.
        ProcessLifePlanB.storage = new ProcessLifeStorage(context, "bbase_process_lifetime_plan_b");

        startTracking();
    }

    private static String key(String type, String procName) {
        return String.format("p_life__%s__%s", type, procName);
    }

    private static void reportUsage(String procName) {
        long aliveDuration = storage.getLong(key("alive_duration",
                procName));
        // A zero duration is skipped, so nothing is sent for an empty or just-reset record.
        if (aliveDuration == 0) {
            return;
        }

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("life_start_time",
                "" + storage.getLong(key("life_start_time", procName)));
        properties.put("alive_duration",
                "" + storage.getLong(key("alive_duration", procName)));
        properties.put("suspend_duration",
                "" + storage.getLong(key("suspend_duration", procName)));
        properties.put("suspend_count",
                "" + storage.getLong(key("suspend_count", procName)));
        properties.put("android_version", "" + Build.VERSION.SDK_INT);
        // Permission state, SDK level and init time describe the current run, not the period being
        // reported.
        int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        properties.put("read_phone_enabled", "" + (granted == PackageManager.PERMISSION_GRANTED));
        properties.put("application_init_time_in_oneday", "" + initInfo.getInitTimeInOneDay());
        reporter.recordUsage("B_PROCESS_LIFE_TIME_PLAN_B",
                properties);
    }

    private static void resetRecords(String procName) {
        storage.putLong(key("life_start_time", procName),
                appStartTime);
        storage.putLong(key("alive_duration", procName), 0);
        storage.putLong(key("suspend_duration", procName), 0);
        storage.putLong(key("suspend_count", procName), 0);
    }

    /**
     * The heartbeat thread writes this key once a second in wall-clock milliseconds, and it is
     * read once at start.
     */
    private static final String LIVE_TRACK_KNOWN_LAST_LIVE_TIME = "live_track_known_last_live_time";

    /**
     * If the process was last seen alive more than 15 seconds ago, reports and
     * resets the records; otherwise keeps the stored life start time.
     */
    private static void fixPeriodNumberIfNeed() {
        // With no stored heartbeat, the default 0 makes the gap huge, so a first run takes the
        // report-and-reset branch.
        long lastLiveTime = storage.getLong(
                key(LIVE_TRACK_KNOWN_LAST_LIVE_TIME, processName),
                0);


        Log.i("ProcessAlive-PlanB", "fixPeriodNumberIfNeed: " + (System.currentTimeMillis() - lastLiveTime));
        // A process killed and restarted 8 s later keeps its period, since 8000 is not above
        // 15000. One restarted 20 s later has its period reported and cleared. Beats land every
        // second, so 15 s allows for several missed beats.
        if (System.currentTimeMillis() - lastLiveTime > 15000) {
            reportUsage(processName);
            resetRecords(processName);
        } else {
            // The stored start is on the elapsedRealtime base, so alive_duration continues from
            // the old period's start. The current appStartTime is the fallback when the key is
            // absent.
            appStartTime = storage.getLong(key("life_start_time",
                    processName), appStartTime);
        }

    }

    /**
     * start tracking process status, will run new thread
     * should run only once
     */
    private static void startTracking() {
        if (started) {
            return;
        }
        started = true;

        // Must run before the heartbeat thread starts, or the first beat would overwrite the
        // last-live time with now and every restart would look continuous.
        fixPeriodNumberIfNeed();


        // The one-second beat written here is what the 15 s test reads on the next start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // This is wall-clock time, unlike the elapsedRealtime values below, and the
                    // key carries the process name, so another process's beat is not taken for it.
                    storage.putLong(
                            key(LIVE_TRACK_KNOWN_LAST_LIVE_TIME, processName),
                            System.currentTimeMillis());
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                        // An exception from sleep is only logged, and the beat continues.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                long lastRecordTime = SystemClock.elapsedRealtime();
                while (true) {
                    long time = SystemClock.elapsedRealtime();
                    // In a continued period, this value already includes the earlier run's time,
                    // so the sleep schedule below may begin directly at 60 s.
                    storage.putLong(
                            key("alive_duration",
                                    processName),
                            time - appStartTime);

                    storage.putLong(
                            key("last_alive_time", processName),
                            time);

                    // 超过3分钟当做断开过
                    if (time - lastRecordTime > 180000) {
                        // Planned sleeps never exceed 60 s, so a gap over 180000 ms means the loop
                        // was held up. A 200000 ms gap adds 200000 to suspend_duration and 1 to
                        // suspend_count.
                        storage.increaseLong(
                                key("suspend_duration",
                                        processName),
                                time - lastRecordTime);
                        storage.increaseLong(
                                key("suspend_count",
                                        processName),
                                1);
                    }

                    lastRecordTime = time;

                    try {
                        if (time - appStartTime < 60000) {
                            // 1分钟内 每秒存一次
                            Thread.sleep(1000);
                        } else if (time - appStartTime < 300000) {
                            // 5分钟内 每五秒记一次
                            Thread.sleep(5000);
                        } else {
                            // 1分钟记一次
                            Thread.sleep(60000);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged and the loop continues, so the thread runs
                        // for the life of the process.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Gives the text after the last colon of this process's name, or main when there is no colon.
     * Returns null when there is no ActivityManager, the query fails or returns null, or no named
     * entry has this pid.
     */
    public static String getProcessName(
            Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> list = null;
        try {
            list = am.getRunningAppProcesses();
        } catch (Exception e) {
        }

        if (list == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo proc : list) {
            if (proc.pid == Process.myPid()) {
                if (!TextUtils.isEmpty(proc.processName)) {
                    int index = proc.processName.lastIndexOf(":");
                    if (index < 0) {
                        return "main";
                    }
                    return proc.processName.substring(index + 1);

                }
            }
        }

        return null;
    }

}

/*
 * Records how long the current process lives, in ProcessLifeStorage under keys tagged with the
 * process name, and sends the previous run's record through UsageRecorder. init resolves the
 * process name and sets the static storage, reporter and init info. It then calls startTracking,
 * which reports the old record once, clears it, and starts an endless thread. That thread rewrites
 * alive_duration and counts gaps longer than three minutes as suspensions. Every other method
 * reads these static fields, so init must run first.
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

import com.galrerix.daltedex.monitorcompat2.ApplicationInitInfo;
import com.galrerix.daltedex.monitorcompat2.UsageRecorder;

import java.util.HashMap;
import java.util.List;

public class ProcessLifePlanA {
    private static ProcessLifeStorage storage;
    private static ApplicationInitInfo initInfo;
    private static UsageRecorder reporter;
    public static String processName;
    /**
     * Taken when the class loads, on the elapsedRealtime base. It becomes life_start_time and the
     * origin of alive_duration.
     */
    public static long appStartTime = SystemClock.elapsedRealtime();
    public static int pid = Process.myPid();
    private static Context context;
    private static boolean started = false;


    /**
     * A repeat call reassigns the static fields, but startTracking returns early, so no second
     * thread starts. The running thread reads the static storage field on each pass, so it writes
     * to the newest store.
     */
    public static void init(Context context, UsageRecorder analytics, ApplicationInitInfo init) {
        processName = getProcessName(context);
        ProcessLifePlanA.reporter = analytics;
        ProcessLifePlanA.context = context;
        ProcessLifePlanA.storage = new ProcessLifeStorage(context, "bbase_process_lifetime_plan_a");
        ProcessLifePlanA.initInfo = init;

        startTracking();
    }

    private static String key(String type, String procName) {
        // For example, type alive_duration and process remote give p_life__alive_duration__remote.
        // A null process name is formatted as the text null.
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
        properties.put("application_init_time_in_oneday", "" + initInfo.getInitTimeInOneDay());
        // Permission state and SDK level are read at report time, not taken from the run being
        // reported.
        int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        properties.put("read_phone_enabled", "" + (granted == PackageManager.PERMISSION_GRANTED));
        reporter.recordUsage("B_PROCESS_LIFE_TIME_PLAN_A",
                properties);
    }

    private static void resetRecords(String procName) {
        // The new record starts from this run's class-load time, with all three counters zeroed.
        storage.putLong(key("life_start_time", procName),
                appStartTime);
        storage.putLong(key("alive_duration", procName), 0);
        storage.putLong(key("suspend_duration", procName), 0);
        storage.putLong(key("suspend_count", procName), 0);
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

        // The report must read the previous run's values before resetRecords overwrites them.
        reportUsage(processName);
        resetRecords(processName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                long lastRecordTime = SystemClock.elapsedRealtime();
                while (true) {
                    long time = SystemClock.elapsedRealtime();
                    // Overwritten, not added to, so once the process dies the stored value
                    // reflects the last write before death.
                    storage.putLong(
                            key("alive_duration",
                                    processName),
                            time - appStartTime);

                    // 超过3分钟记一次断开的时间
                    if (time - lastRecordTime > 180000) {
                        // Planned sleeps never exceed 60 s, so a gap over 180000 ms means the loop
                        // was held up. The whole gap counts: a 250000 ms gap adds 250000 to
                        // suspend_duration and 1 to suspend_count.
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
                            // 1分钟内 每秒统计一次
                            Thread.sleep(1000);
                        } else if (time - appStartTime < 300000) {
                            // 5分钟内 每五秒统计一次
                            Thread.sleep(5000);
                        } else {
                            // 1分钟算一次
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
     * Returns the text after the last colon of this process's name, so app:push gives push. A name
     * with no colon gives main. Returns null when there is no ActivityManager, the process query
     * throws or returns null, or no entry with this pid has a name.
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

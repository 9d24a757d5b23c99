/*
 * Tests two process-life trackers that read a previous process's life from ProcessLifeStorage,
 * report it once through UsageRecorder and then start or continue a life. previousLife seeds a
 * storage file with one old life's values, and the stub recorder keeps each event name and
 * property map for assertReportedOnce to check. ProcessLifePlanB has a static started flag that is
 * reset by reflection before each init so that the call acts like a new process start; its
 * heartbeat key decides whether the old life is reported or continued.
 */
package com.galrerix.daltedex.monitorcompat2.processlife;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.galrerix.daltedex.monitorcompat2.ApplicationInitInfo;
import com.galrerix.daltedex.monitorcompat2.UsageRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProcessLifeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    /**
     * Records every event in arrival order; events and reports stay index-aligned, so
     * reports.get(0) belongs to events.get(0).
     */
    private final UsageRecorder recorder = new UsageRecorder() {
        @Override
        public void recordUsage(String eventName, Map<String, String> properties) {
            events.add(eventName);
            reports.add(properties);
        }
    };
    /**
     * A fixed init time of 3, which assertReportedOnce expects back as the
     * "application_init_time_in_oneday" property.
     */
    private final ApplicationInitInfo initInfo = new ApplicationInitInfo() {
        @Override
        public long getInitTimeInOneDay() {
            return 3;
        }
    };

    /**
     * Writes one previous main-process life under the given file name: started at 1000, alive
     * 70000, suspended 200000 over 1 suspension.
     */
    private static ProcessLifeStorage previousLife(Application app, String file) {
        ProcessLifeStorage storage = new ProcessLifeStorage(app, file);
        storage.putLong("p_life__life_start_time__main", 1000);
        storage.putLong("p_life__alive_duration__main", 70000);
        storage.putLong("p_life__suspend_duration__main", 200000);
        storage.putLong("p_life__suspend_count__main", 1);
        return storage;
    }

    /**
     * Expects exactly one event and that its properties give each seeded value as a decimal
     * string, so a second report or any changed value fails here.
     */
    private void assertReportedOnce(String event) {
        assertEquals(1, events.size());
        assertEquals(event, events.get(0));
        Map<String, String> report = reports.get(0);
        assertEquals("1000", report.get("life_start_time"));
        assertEquals("70000", report.get("alive_duration"));
        assertEquals("200000", report.get("suspend_duration"));
        assertEquals("1", report.get("suspend_count"));
        assertEquals("3", report.get("application_init_time_in_oneday"));
    }

    @Test
    public void planAReportsThePreviousLifeOnceAndResets() {
        ProcessLifeStorage storage = previousLife(app, "bbase_process_lifetime_plan_a");

        // Calling init twice checks that the second call adds no second report.
        ProcessLifePlanA.init(app, recorder, initInfo);
        ProcessLifePlanA.init(app, recorder, initInfo);

        assertReportedOnce("B_PROCESS_LIFE_TIME_PLAN_A");
        // After reporting, the stored life restarts at the new process start time, with its
        // suspend count and suspend duration cleared.
        assertEquals(ProcessLifePlanA.appStartTime, storage.getLong("p_life__life_start_time__main"));
        assertEquals(0, storage.getLong("p_life__suspend_count__main"));
        assertEquals(0, storage.getLong("p_life__suspend_duration__main"));
    }

    @Test
    public void planBReportsAStaleLifeOnceAndContinuesAFreshOne() {
        ProcessLifeStorage storage = previousLife(app, "bbase_process_lifetime_plan_b");
        // A heartbeat 16 s old counts as stale: the old process is taken as gone and its life is
        // reported.
        storage.putLong("p_life__live_track_known_last_live_time__main", System.currentTimeMillis() - 16000);
        ReflectionHelpers.setStaticField(ProcessLifePlanB.class, "started", false);

        ProcessLifePlanB.init(app, recorder, initInfo);
        ProcessLifePlanB.init(app, recorder, initInfo);

        assertReportedOnce("B_PROCESS_LIFE_TIME_PLAN_B");
        assertEquals(0, storage.getLong("p_life__suspend_count__main"));

        // A new process finds the heartbeat fresh: the life goes on, with nothing reported.
        previousLife(app, "bbase_process_lifetime_plan_b");
        storage.putLong("p_life__live_track_known_last_live_time__main", System.currentTimeMillis() - 5000);
        ReflectionHelpers.setStaticField(ProcessLifePlanB.class, "started", false);
        ProcessLifePlanB.init(app, recorder, initInfo);
        assertEquals(1, events.size());
        // The continued life keeps the seeded start time 1000 and suspend count 1, and the event
        // count stays at the earlier 1.
        assertEquals(1000, ProcessLifePlanB.appStartTime);
        assertEquals(1, storage.getLong("p_life__suspend_count__main"));
    }

    @Test
    public void planBTakesNoOtherProcesssHeartbeatForItsOwn() throws Exception {
        ProcessLifeStorage storage = previousLife(app, "bbase_process_lifetime_plan_b");
        storage.putLong("p_life__live_track_known_last_live_time__main", System.currentTimeMillis() - 16000);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's ":remote" process runs and beats; then the main process starts again.
        shadowOf(am).setProcesses(singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null)));
        ReflectionHelpers.setStaticField(ProcessLifePlanB.class, "started", false);
        // This init runs while the process list names only the ":remote" process; the 200 ms sleep
        // gives it time to run before the list is switched to the main process.
        ProcessLifePlanB.init(app, recorder, initInfo);
        Thread.sleep(200);
        shadowOf(am).setProcesses(singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        ReflectionHelpers.setStaticField(ProcessLifePlanB.class, "started", false);
        ProcessLifePlanB.init(app, recorder, initInfo);
        // The main process still finds the 16 s old heartbeat stale and reports the old life, so
        // beats written while running as ":remote" did not refresh the main process's heartbeat.
        assertReportedOnce("B_PROCESS_LIFE_TIME_PLAN_B");
    }
}

/*
 * Checks that AppStateService folds the resume and pause calls of several bound clients into
 * single foreground and background changes seen by an AppStateMonitor listener. Two IAppState
 * proxies are taken from the same service, and waitOnAppStateThread advances the clock of the
 * thread named "AppState" so that delayed work posted there runs.
 */
package com.galrerix.daltedex.monitorcompat2.backgroundmonitor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galrerix.daltedex.monitorcompat2.IAppState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStateServiceTest {
    private final List<String> changes = new ArrayList<>();

    /**
     * Idles for the given time only loopers whose thread is named "AppState"; the main looper and
     * any other looper are left untouched, so only work posted on that thread is advanced.
     */
    private static void waitOnAppStateThread(long millis) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("AppState".equals(looper.getThread().getName())) {
                shadowOf(looper).idleFor(Duration.ofMillis(millis));
            }
        }
    }

    @Test
    public void resumeAndPauseOfClientsTurnIntoOneChangeEach() throws Exception {
        AppStateMonitor.getInstance().addListener(new AppStateMonitor.Listener() {
            @Override
            public void onForeground() {
                changes.add("foreground");
            }

            @Override
            public void onBackground() {
                changes.add("background");
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStateService.class);
        AppStateService service = Robolectric.buildService(AppStateService.class, intent).create().get();
        IAppState first = IAppState.Stub.asInterface(service.onBind(intent));
        IAppState second = IAppState.Stub.asInterface(service.onBind(intent));

        first.onResume();
        first.onPause();
        second.onResume();
        waitOnAppStateThread(499);
        second.onPause();
        // No client is resumed during these 400 ms, yet the assertion below expects no background
        // change from this gap, whereas the 500 ms gap after the last pause does report one.
        waitOnAppStateThread(400);
        first.onResume();
        waitOnAppStateThread(1000);
        assertEquals(asList("foreground"), changes);

        first.onPause();
        waitOnAppStateThread(500);
        assertEquals(asList("foreground", "background"), changes);
    }
}

/*
 * Robolectric tests for how CompatServiceManager reaches an EchoService on each side of API 26.
 * From API 26, intents wait in a queue until the bind completes on the main looper, and then reach
 * the service over its binder. Below 26, each intent goes out as a startService call, in order. In
 * both cases intents aimed at another component are dropped, and stopping ends the service. Calls
 * are handed to a worker, so each step waits with drain before it checks anything.
 */
package com.cynoza.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.cynoza.service.base.ServiceCompatBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompatServiceManagerTest {
    /**
     * Records the action of every intent it is started with, in arrival order; the list is static
     * so the tests can read it, and setUp clears it.
     */
    public static class EchoService extends CompatService {
        static final List<String> received = new ArrayList<>();

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            received.add(intent.getAction());
            return START_NOT_STICKY;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent the tests expect to be delivered targets this component.
     */
    private final ComponentName cn = new ComponentName(app, EchoService.class);

    @Before
    public void setUp() {
        EchoService.received.clear();
    }

    /** Waits until the worker has run every task passed to execute before. */
    private static void drain(CompatServiceManager manager) throws InterruptedException {
        // The five-second bound makes a stuck worker fail the test instead of hanging it.
        final CountDownLatch done = new CountDownLatch(1);
        manager.execute(new ServiceCompatBase.ServiceTask() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private Intent intent(String action) {
        return new Intent(action).setComponent(cn);
    }

    private Intent foreign() {
        // Names a class other than EchoService, so the manager must leave this intent out in both
        // tests.
        return new Intent("foreign").setClassName(app, "com.cynoza.service.OtherService");
    }

    @Test
    public void fromApi26IntentsAreQueuedUntilBoundThenSentOverTheBinder() throws Exception {
        CompatServiceManager manager = CompatServiceManager.getInstance();
        ShadowApplication shadowApp = shadowOf(app);
        EchoService service = Robolectric.buildService(EchoService.class).create().get();
        // Hands the real service's binder to any bindService for cn, so the manager's connection
        // receives it once the main looper runs.
        shadowApp.setComponentNameAndServiceForBindService(cn, service.onBind(null));

        manager.startCompatService(app, EchoService.class);
        manager.sendIntentToCompatService(app, EchoService.class, intent("a"));
        manager.sendIntentToCompatService(app, EchoService.class, foreign());
        manager.sendIntentToCompatService(app, EchoService.class, intent("b"));
        drain(manager);
        // The main looper has not run yet, so the bind is still pending: a connection exists but
        // no intent has been delivered.
        assertTrue(EchoService.received.isEmpty());
        assertTrue(!shadowApp.getBoundServiceConnections().isEmpty());

        // Running the main looper completes the bind and flushes the queued a and b. Then c, sent
        // after the bind, arrives behind them, and the foreign intent never arrives.
        shadowOf(Looper.getMainLooper()).idle();
        manager.sendIntentToCompatService(app, EchoService.class, intent("c"));
        drain(manager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("a", "b", "c"), EchoService.received);

        manager.stopCompatService(app, EchoService.class);
        drain(manager);
        // Stopping both unbinds the one connection and stops the service.
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
        assertEquals(cn, shadowApp.getNextStoppedService().getComponent());
    }

    @Test
    public void beforeApi26IntentsAreStartedInOrder() throws Exception {
        // Creates the shared instance while SDK_INT still holds its real value, so only the
        // private instance below is built at level 25.
        CompatServiceManager.getInstance();
        int sdk = Build.VERSION.SDK_INT;
        // The level is lowered only around the constructor call and restored in finally even if
        // construction throws, so other tests keep the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        CompatServiceManager manager;
        try {
            manager = ReflectionHelpers.callConstructor(CompatServiceManager.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowApplication shadowApp = shadowOf(app);

        manager.startCompatService(app, EchoService.class);
        manager.sendIntentToCompatService(app, EchoService.class, intent("a"));
        manager.sendIntentToCompatService(app, EchoService.class, foreign());
        manager.sendIntentToCompatService(app, EchoService.class, intent("b"));
        manager.stopCompatService(app, EchoService.class);
        drain(manager);

        // The first started intent is the plain start, with no action. Then a and b follow, the
        // foreign intent is absent, and no bind is ever made.
        Intent start = shadowApp.getNextStartedService();
        assertEquals(cn, start.getComponent());
        assertNull(start.getAction());
        assertEquals("a", shadowApp.getNextStartedService().getAction());
        assertEquals("b", shadowApp.getNextStartedService().getAction());
        assertNull(shadowApp.getNextStartedService());
        assertEquals(cn, shadowApp.getNextStoppedService().getComponent());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }
}

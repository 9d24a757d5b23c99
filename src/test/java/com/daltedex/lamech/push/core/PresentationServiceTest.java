/*
 * Tests PresentationService through its AIDL binder and as a started foreground service. The first
 * test sends JSON events, reports display states through the binder and reads them back through
 * the PresentationManager singleton. It then checks that only a switch to the foreground asks
 * PushServer for events. The static helpers drainExecutor and ids are also used by the other test
 * classes in this package.
 */
package com.daltedex.lamech.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import com.daltedex.lamech.push.model.LamechEvent;
import com.daltedex.lamech.push.network.PushServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresentationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent(app, PresentationService.class);

    @Before
    public void clearRequests() {
        // REQUESTS is static, so clearing it before each test keeps earlier tests' requests out of
        // the assertions.
        PushServer.REQUESTS.clear();
    }

    @Test
    public void boundClientStoresEventsReportsStatesAndAsksForUpdates() throws Exception {
        PresentationService service = Robolectric.buildService(PresentationService.class, intent).create().get();
        // Every later call goes through the generated AIDL interface, just as a bound client's
        // would.
        IPresentationService api = IPresentationService.Stub.asInterface(service.onBind(intent));

        // The element with an empty pushId is skipped. The next call, whose text is not a JSON
        // array, is ignored without throwing.
        api.processThirdPartyData("[{\"pushId\":\"p1\"},{\"pushId\":\"p2\"},{\"pushId\":\"\"}]");
        api.processThirdPartyData("not an array");
        List<String> ids = ids(api.getEvents());
        // The test uses containsAll instead of equality because rows from other tests may be in
        // the same database.
        assertTrue(ids.containsAll(Arrays.asList("p1", "p2")));
        assertTrue(!ids.contains(""));

        // A null second argument still records "shown". onForbidden stores its second argument
        // after a colon, as "forbidden:2.1".
        api.onShown("p1", null);
        api.onClicked("p2");
        api.onClosed("p3");
        api.onForbidden("p4", "2.1");
        PresentationManager manager = PresentationManager.getInstance();
        assertEquals("clicked", manager.getState("p2"));
        // Cleaning replaces p2's earlier "clicked" state and removes p2 from getEvents.
        api.onCleaned("p2");
        assertEquals("shown", manager.getState("p1"));
        assertEquals("closed", manager.getState("p3"));
        assertEquals("forbidden:2.1", manager.getState("p4"));
        assertEquals("cleaned", manager.getState("p2"));
        assertTrue(!ids(api.getEvents()).contains("p2"));

        // The requests go through the executor, so it is drained before each check. Going to the
        // background asks for nothing, and returning to the foreground asks for events once.
        api.onSwitchToBackground();
        drainExecutor();
        assertEquals(Collections.emptyList(), PushServer.REQUESTS);
        api.onSwitchToForeground();
        drainExecutor();
        assertEquals(Collections.singletonList("events"), PushServer.REQUESTS);
    }

    @Test
    public void startsStickyInTheForegroundWithItsNotification() {
        // Resolving the intent shows that the manifest declares the service.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        app.startForegroundService(intent);
        Service service = Robolectric.buildService(PresentationService.class, shadowOf(app).getNextStartedService())
                .create().get();

        // Even with a null intent, onStartCommand returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The foreground notification's channel must already be registered with
        // NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals("Screen Recorder", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    static void drainExecutor() throws Exception {
        // Submits an empty task and blocks until it has run. The tests rely on this to see work
        // queued earlier on LamechPush.EXECUTOR before they read PushServer.REQUESTS.
        LamechPush.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /**
     * Keeps the list order and keeps any null ids as they are.
     */
    static List<String> ids(List<LamechEvent> events) {
        List<String> ids = new ArrayList<>();
        for (LamechEvent event : events) ids.add(event.getPushId());
        return ids;
    }
}

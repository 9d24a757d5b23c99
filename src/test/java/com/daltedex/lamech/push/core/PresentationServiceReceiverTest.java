/*
 * Checks which PushServer requests each system broadcast causes once PresentationService is
 * running. PushServer.REQUESTS records the name of every request. The broadcast helper clears that
 * list, sends the intent and runs the main looper. It then waits on LamechPush.EXECUTOR, so
 * requests made in the background are recorded before the list is read. The copy is sorted, so the
 * order in which the background work runs does not affect the assertions.
 */
package com.daltedex.lamech.push.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.daltedex.lamech.push.network.PushServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresentationServiceReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachBroadcastAsksTheServerOnceAsTheCodeSays() throws Exception {
        // The running service registers the receiver for the system broadcasts; the manifest
        // declares it only for UPDATE_CONFIG, so each broadcast is handled once. The manager is
        // process-wide, and each test has a new application to register with.
        Field registered = PresentationManager.class.getDeclaredField("receiverRegistered");
        registered.setAccessible(true);
        // Without this reset, a flag left true by an earlier test would stop the service from
        // registering with this test's application, and no broadcast would arrive.
        registered.setBoolean(PresentationManager.getInstance(), false);
        // Creating the service is what registers the receiver for the system broadcasts.
        Robolectric.buildService(PresentationService.class).create();
        // UPDATE_CONFIG asks only for events. Connectivity and idle-mode changes also ask for a
        // sync.
        assertEquals(Collections.singletonList("events"), broadcast("com.daltedex.lamech.noah.action.UPDATE_CONFIG"));
        assertEquals(Arrays.asList("events", "sync"), broadcast(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList("events", "sync"), broadcast(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        // User-present is the only broadcast here that also asks for a refresh.
        assertEquals(Arrays.asList("events", "refresh", "sync"), broadcast(Intent.ACTION_USER_PRESENT));

        // With no active network, the connectivity and idle-mode broadcasts ask for nothing at
        // all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Collections.emptyList(), broadcast(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Collections.emptyList(), broadcast(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));

        PushServer.REQUESTS.clear();
        // An intent with no action, handed straight to a fresh receiver, causes no request.
        new PresentationServiceReceiver().onReceive(app, new Intent());
        assertEquals(Collections.emptyList(), PushServer.REQUESTS);
    }

    private List<String> broadcast(String action) throws Exception {
        PushServer.REQUESTS.clear();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        PresentationServiceTest.drainExecutor();
        // Copying first means the sort does not reorder the shared static list.
        List<String> requests = new ArrayList<>(PushServer.REQUESTS);
        Collections.sort(requests);
        return requests;
    }
}

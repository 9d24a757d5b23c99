/*
 * Exercises PermissionDelegate's two requests, a runtime permission and screen-capture consent, by
 * answering the PermissionRequestActivity it starts as the system would. One callback appends
 * every success value and every error to results, so each test checks both the outcome and how
 * many times the caller was told.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDelegateTest {
    /**
     * A fresh list per test, since JUnit builds a new instance for each test method.
     */
    private final List<Object> results = new ArrayList<>();
    private final PermissionDelegate.PermissionCallback callback = new PermissionDelegate.PermissionCallback() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onError(Throwable t) {
            results.add(t);
        }
    };

    @After
    public void tearDown() {
        Home.finish();
    }

    @Test
    public void aGrantedPermissionAnswersAtOnceAndADenialReachesTheCallerOnce() throws Exception {
        Application app = Home.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionDelegate.requestPermission(app, Manifest.permission.RECORD_AUDIO, callback);
        // The granted permission is answered synchronously: true is already there without idling
        // any looper.
        assertEquals(Arrays.asList(true), results);

        PermissionDelegate.requestPermission(app, Manifest.permission.CAMERA, callback);
        PermissionRequestActivity activity = Home.start(shadowOf(app).getNextStartedActivity());
        // Reuses the request code the activity actually used, so the replies below match its
        // request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The same denial delivered twice still adds a single false, showing the caller hears back
        // once.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(true, false), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenCaptureConsentHandsBackTheConsentIntentOrAnError() throws Exception {
        Application app = Home.prepare();
        PermissionDelegate.requestScreenCapture(app, callback);
        PermissionRequestActivity activity = Home.start(shadowOf(app).getNextStartedActivity());
        Intent consent = new Intent("consent");
        // Answers the consent screen the activity started for a result; with RESULT_OK the very
        // Intent passed in reaches onSuccess.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, consent);
        assertEquals(Arrays.asList(consent), results);

        PermissionDelegate.requestScreenCapture(app, callback);
        activity = Home.start(shadowOf(app).getNextStartedActivity());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancel with no data becomes an error, the second entry after the earlier consent.
        assertTrue(results.get(1) instanceof Throwable);
    }
}

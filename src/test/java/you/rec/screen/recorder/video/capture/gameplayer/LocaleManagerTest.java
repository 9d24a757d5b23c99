/*
 * Checks that choosing French through LocaleManager while VideoActivity is open saves the choice,
 * replaces the activity with a new instance running in French, and asks RecordService to stop;
 * Home.prepare supplies the application and Home.finish runs after the test.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordService;
import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @After
    public void tearDown() {
        // Runs after the test even when an assertion fails.
        Home.finish();
    }

    @Test
    public void setLocalePersistsRecreatesTheOpenScreensInItAndStopsTheService() throws Exception {
        Application app = Home.prepare();
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, Home.launcherIntent()).setup();
        VideoActivity before = controller.get();

        LocaleManager.getInstance().setLocale(before, Locale.FRENCH);
        // Runs queued work so the checks see what setLocale left pending.
        Home.idle();

        assertEquals(Locale.FRENCH, LocaleManager.getInstance().getSavedLocale(app));
        VideoActivity after = controller.get();
        // A different instance from the controller proves the activity was recreated, not merely
        // updated in place.
        assertNotSame(before, after);
        assertEquals(Locale.FRENCH, after.getResources().getConfiguration().getLocales().get(0));
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}

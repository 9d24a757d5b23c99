/*
 * Checks SettingsActivity as opened from the notification or the floating menu by flattening its
 * RecyclerView into one string per row. rows turns each row into text, row finds a row by its
 * leading text, and pick taps a row and then answers the picker dialog it opens, so most tests
 * read values and make choices through these three in turn. Chosen values are then checked in
 * SharedPreferences and in the RecordConfig singleton, which is reset before each test because it
 * outlives a test.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionRequestActivity;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.SettingsItem;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordIntents;
import you.rec.screen.recorder.video.capture.gameplayer.util.AppLinks;
import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;

/**
 * The 1200dp tall screen lets the RecyclerView attach every settings row, since rows reads only
 * attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;

    @Before
    public void resetCachedConfig() {
        RecordConfig.getInstance().setCountDownSeconds(-1);
        RecordConfig.getInstance().setWithAudio(true);
    }

    /** Opens the screen the way the notification's settings button does. */
    private SettingsActivity open() {
        // settingsIntent gives a PendingIntent; its saved Intent is what the notification's button
        // would send.
        Intent intent = shadowOf(RecordIntents.settingsIntent(app, true)).getSavedIntent();
        // The manifest must declare an activity that resolves this intent, or the notification
        // could not open it.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        return controller.get();
    }

    private List<String> rows(SettingsActivity activity) {
        // Lets pending adapter updates lay out before the children are read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_settings);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(texts((ViewGroup) list.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Depth-first over the views: each TextView's text followed by '|', each CompoundButton as
     * [on] or [off] without a separator, so a countdown row reads Countdown|3 s|.
     */
    private static String texts(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Checked before TextView because CompoundButton extends TextView; the other order
            // would print a switch's label instead of its state.
            if (child instanceof CompoundButton) {
                sb.append(((CompoundButton) child).isChecked() ? "[on]" : "[off]");
            } else if (child instanceof TextView) {
                sb.append(((TextView) child).getText()).append('|');
            } else if (child instanceof ViewGroup) {
                sb.append(texts((ViewGroup) child));
            }
        }
        return sb.toString();
    }

    private View row(SettingsActivity activity, String text) {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                // Index i in the strings matches child i, since rows reads the children in order.
                return ((RecyclerView) activity.findViewById(R.id.rv_settings)).getChildAt(i);
            }
        }
        // The message lists the rows actually on screen.
        throw new AssertionError(text + " not in " + rows);
    }

    /** Taps a row, then picks the choice at the position in the picker (-1 cancels it). */
    private void pick(SettingsActivity activity, String rowText, int choice) {
        row(activity, rowText).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Lets the picker's list bind its items, since findViewHolderForAdapterPosition returns
        // null for positions not laid out.
        ShadowLooper.idleMainLooper();
        if (choice < 0) {
            // Cancel closes the picker without a choice.
            picker.cancel();
        } else {
            RecyclerView choices = picker.findViewById(R.id.rv_content);
            choices.findViewHolderForAdapterPosition(choice).itemView.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
    }

    private int prefInt(String key) {
        // -1 as the default marks a key never written.
        return SharedPreferencesHelper.getPreference(app, key, -1);
    }

    @Test
    public void notificationOpensTheListWithCurrentValues() {
        SettingsActivity activity = open();
        assertEquals("[Microphone permission|Tap to allow recording sound|, Video|, Countdown|3 s|, Resolution|1080P|, "
                        + "Record audio|[on], Other|, Language|English|, Privacy policy||]",
                rows(activity).toString());
        // The first row is a PermissionItem, whose card gets the extra top margin.
        View card = row(activity, "Microphone").findViewById(R.id.cv_content);
        // 8dp converted to pixels for this screen's density.
        assertEquals(DensityUtil.dp2px(app, 8), ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin);
    }

    @Test
    public void floatMenuSettingsItemOpensTheScreen() {
        // The manager is set up first because SettingsItem is given its float ball.
        FloatBallManager.getInstance().init(app);
        new SettingsItem(app, FloatBallManager.getInstance().getFloatBall()).action();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, started).setup().get());
    }

    @Test
    public void pickedCountdownAndResolutionAreStoredForTheNextRecording() {
        SettingsActivity activity = open();
        // Position 2 is 5 seconds: the countdown is stored as its seconds, both in key:count_down
        // and in RecordConfig.
        pick(activity, "Countdown", 2);
        assertEquals(5, prefInt("key:count_down"));
        assertEquals(5, RecordConfig.getInstance().getCountDownSeconds());
        pick(activity, "Resolution", 1);
        // The resolution is stored as the picked position, 1, and shown as 720P.
        assertEquals(1, prefInt("key:solution_selection"));
        assertTrue(rows(activity).contains("Countdown|5 s|"));
        assertTrue(rows(activity).contains("Resolution|720P|"));
    }

    @Test
    public void pickerClosedWithoutChoiceChangesNothing() {
        SettingsActivity activity = open();
        pick(activity, "Countdown", -1);
        pick(activity, "Resolution", -1);
        // Cancelled pickers write nothing, so both keys still read the -1 default and the row
        // keeps 3 s.
        assertEquals(-1, prefInt("key:count_down"));
        assertEquals(-1, prefInt("key:solution_selection"));
        assertTrue(rows(activity).contains("Countdown|3 s|"));
    }

    @Test
    public void audioSwitchStoresWithAudio() {
        SettingsActivity activity = open();
        // Clicks the switch itself, not the row.
        row(activity, "Record audio").findViewById(R.id.sw_switch).performClick();
        assertFalse(SharedPreferencesHelper.getPreference(app, "key:with_audio", true));
        assertFalse(RecordConfig.getInstance().isWithAudio());
        assertTrue(rows(activity).contains("Record audio|[off]"));
    }

    @Test
    public void chosenLanguageIsSavedAndTheScreenComesBackInIt() {
        SettingsActivity activity = open();
        // The position of French in the supported list; if it were missing, -1 would cancel the
        // picker and the checks below would fail.
        pick(activity, "Language", LocaleManager.getInstance().getSupportedLocales().indexOf(Locale.FRENCH));
        assertEquals(Locale.FRENCH, LocaleManager.getInstance().getSavedLocale(app));
        // After the language change the controller holds a new instance, whose resources and
        // labels are in French.
        SettingsActivity recreated = controller.get();
        assertEquals("fr", recreated.getResources().getConfiguration().locale.getLanguage());
        assertTrue(rows(recreated).contains("Langue|français|"));
    }

    @Test
    public void microphoneRowAsksForThePermissionAndGoesOnceGranted() {
        SettingsActivity activity = open();
        row(activity, "Microphone").performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        PermissionRequestActivity asking = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // Granted in the shadow before the result is delivered, as the system would.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the permission row is gone and Video heads the list.
        assertTrue(rows(activity).get(0).startsWith("Video"));
    }

    @Test
    public void policyOpensItsLink() {
        SettingsActivity activity = open();
        row(activity, "Privacy policy").performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The policy link opens as a view intent with the shared URL.
        assertEquals(AppLinks.privacyPolicyUrl, started.getDataString());
    }
}

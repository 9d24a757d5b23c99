/*
 * Tests the confirm dialog that ActionDriver.showActionConfirmDialog opens through
 * ActionConfirmActivity. The message shows the given text, and yes records one action_confirmed
 * usage event for the id, then closes the dialog and the activity. No, or an empty text, closes
 * without recording anything. Counting events before and after keeps the checks independent of
 * events other tests left in the shared usage store.
 */
package com.daltedex.business.func.noah.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.usage.UsageManager;
import com.daltedex.presentation.a.PresentationUsage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionConfirmActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bbase.init(app);
    }

    /**
     * Shows the dialog for id toast-1, then builds the activity from the intent that call started,
     * since Robolectric only records started activities.
     */
    private ActionConfirmActivity start(String text) {
        new ActionDriver(app).showActionConfirmDialog("toast-1", text);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ActionConfirmActivity.class, intent).setup().get();
    }

    /**
     * Counts only action_confirmed events in the presentation section whose id value is toast-1.
     */
    private int confirmations() {
        int n = 0;
        for (UsageManager.Event e : bbase.usage().getEvents()) {
            if (PresentationUsage.SECTION.equals(e.section) && e.name.equals("action_confirmed") && "toast-1".equals(e.values.get("id"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void yesReportsTheConfirmationAndFinishes() {
        int before = confirmations();
        ActionConfirmActivity activity = start("Install it?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Install it?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(before + 1, confirmations());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAndEmptyTextFinishWithoutReporting() {
        int before = confirmations();
        ActionConfirmActivity activity = start("Install it?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative_button).performClick();
        assertTrue(activity.isFinishing());
        // With an empty text the activity is already finishing right after setup, with no click
        // needed.
        assertTrue(start("").isFinishing());
        assertEquals(before, confirmations());
    }
}

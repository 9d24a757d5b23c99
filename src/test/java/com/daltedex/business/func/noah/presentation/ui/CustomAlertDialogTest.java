/*
 * Tests the layout that CustomAlertDialog.Builder gives an AlertDialog. A custom title and
 * subtitle, the icon, the message and the buttons each land in their own view. A button click
 * reports its which value and dismisses the dialog. An empty title leaves the title view out, and
 * a view passed to setView is placed in content_panel.
 */
package com.daltedex.business.func.noah.presentation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void titleMessageAndButtonsShowAndClickDismisses() {
        // A one-slot array lets the lambda store the which value it is handed.
        int[] which = {0};
        AlertDialog dialog = new CustomAlertDialog.Builder(context)
                .setCustomTitle("Title", "Sub")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("Body")
                .setPositiveButton("Go", (d, w) -> which[0] = w)
                .setNegativeButton(R.string.cancel, null)
                .show();
        assertEquals("Title", text(dialog, R.id.title));
        assertEquals("Sub", text(dialog, R.id.sub_title));
        assertEquals("Body", text(dialog, R.id.message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.icon).getVisibility());
        // The negative button was set from R.string.cancel, so it shows that resource's text.
        assertEquals("Cancel", text(dialog, R.id.negative_button));

        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyTitleLeavesThePanelOutAndCustomViewShows() {
        View custom = new View(context);
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        // Only a negative button is set, so the positive one is gone, and the dialog stays open
        // until Close is clicked.
        AlertDialog dialog = builder.setTitle("").setView(custom).setNegativeButton("Close", null).show();
        assertNull(dialog.findViewById(R.id.title));
        assertSame(dialog.findViewById(R.id.content_panel), custom.getParent());
        assertEquals(View.GONE, dialog.findViewById(R.id.positive_button).getVisibility());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negative_button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads the text of the TextView with the given id; a missing view makes the call fail with a
     * NullPointerException.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

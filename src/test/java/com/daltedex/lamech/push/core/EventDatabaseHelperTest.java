/*
 * Tests EventDatabaseHelper's save, read and delete on LamechEvent objects parsed from JSON with
 * Gson. The helper singleton is used only after PresentationManager has been initialised with the
 * application and set up. Other tests can leave rows in the same database, so storedIds keeps only
 * ids starting with "s".
 */
package com.daltedex.lamech.push.core;

import static org.junit.Assert.assertEquals;

import com.daltedex.lamech.push.model.LamechEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDatabaseHelperTest {

    @Test
    public void savesOneRowPerPushIdReadsAndDeletes() {
        PresentationManager.getInstance().init(RuntimeEnvironment.getApplication());
        PresentationManager.getInstance().setup();
        EventDatabaseHelper db = EventDatabaseHelper.getInstance();

        // The null entry, the empty pushId and the missing pushId are all skipped, so only s1 and
        // s2 are stored.
        db.saveEvents(new LamechEvent[]{event("{\"pushId\":\"s1\"}"), null, event("{\"pushId\":\"\"}"),
                event("{}"), event("{\"pushId\":\"s2\"}")});
        // Saving s1 again leaves a single row for it.
        db.saveEvents(new LamechEvent[]{event("{\"pushId\":\"s1\"}")});
        assertEquals(Arrays.asList("s1", "s2"), storedIds(db));

        db.deleteEvent("s1");
        // Deleting with a null or empty id removes nothing; s2 survives both calls.
        db.deleteEvent(null);
        db.deleteEvent("");
        assertEquals(Arrays.asList("s2"), storedIds(db));
    }

    private static LamechEvent event(String json) {
        return new Gson().fromJson(json, LamechEvent.class);
    }

    /** The ids of this test, other tests' rows aside. */
    private static List<String> storedIds(EventDatabaseHelper db) {
        List<String> ids = new ArrayList<>();
        // Reuses the helper from PresentationServiceTest to turn the events into push ids, in the
        // order getAllEvents returns them.
        for (String id : PresentationServiceTest.ids(db.getAllEvents())) {
            if (id.startsWith("s")) ids.add(id);
        }
        return ids;
    }
}

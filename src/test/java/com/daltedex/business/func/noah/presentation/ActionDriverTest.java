/*
 * Tests ActionDriver through its ActionHandler interface against Robolectric's package manager and
 * shared preferences. openUrl opens PresentationWebViewActivity with the page and title. launchApp
 * returns a code for the route it took, and sendBroadcast succeeds only when a receiver matches.
 * The change setting calls write to the SharePreUtils preferences file, and saveTypeUsage turns a
 * JSON object into event values.
 */
package com.daltedex.business.func.noah.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.usage.UsageManager;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.a.ActionHandler;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ActionDriverTest {
    private Application app;
    private ActionHandler driver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bbase.init(app);
        driver = new ActionDriver(app);
    }

    @Test
    public void openUrlStartsTheWebViewWithThePage() {
        assertTrue(driver.openUrl("http://localhost/page", "Page", false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PresentationWebViewActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the started intent to check its title and the page its
        // WebView loaded; the WebView is the first child of the content view.
        PresentationWebViewActivity activity =
                Robolectric.buildActivity(PresentationWebViewActivity.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/page", shadowOf(web).getLastLoadedUrl());
        assertEquals("Page", activity.getTitle().toString());
    }

    @Test
    public void launchAppAndBroadcastFollowResolution() {
        // Registers other.app with a Main activity for other.OPEN and a Receiver for other.PING,
        // so resolution succeeds for those actions and fails for any other.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("other.app", "other.app.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter open = new IntentFilter("other.OPEN");
        // An implicit activity intent resolves only against filters that carry CATEGORY_DEFAULT.
        open.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, open);
        ComponentName receiver = new ComponentName("other.app", "other.app.Receiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("other.PING"));

        // Code 1: the action resolves inside the package, so that app's activity is launched with
        // it.
        assertEquals(1, driver.launchApp("other.app", "other.OPEN", null, null, "http://localhost/x", false));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("other.OPEN", launched.getAction());
        assertEquals(main, launched.resolveActivity(app.getPackageManager()));
        // Code 2: the package exists but no.SUCH does not resolve, and with the last argument true
        // the URL opens in PresentationWebViewActivity.
        assertEquals(2, driver.launchApp("other.app", "no.SUCH", null, null, "http://localhost/x", true));
        assertEquals(PresentationWebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Code 3: the package is missing, and the URL goes out as an ACTION_VIEW intent.
        assertEquals(3, driver.launchApp("missing.app", null, null, null, "http://localhost/x", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // The failed call sends nothing, so the broadcast list still holds only the other.PING
        // intent.
        assertTrue(driver.sendBroadcast("other.PING", null, null, null));
        assertEquals("other.PING", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(driver.sendBroadcast("no.SUCH", null, null, null));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void settingsAreStored() {
        assertTrue(driver.changeBoolSetting("b", true, true));
        assertTrue(driver.changeIntSetting("i", 7, false));
        // 1L << 40 is 1,099,511,627,776, beyond the int range, so it reads back whole only if it
        // was stored as a long.
        assertTrue(driver.changeLongSetting("l", 1L << 40, false));
        assertTrue(driver.changeStringSetting("s", "v", false));
        // The four values are read back from the SharePreUtils.PREFS_NAME file, each with its own
        // type.
        SharedPreferences prefs = app.getSharedPreferences(SharePreUtils.PREFS_NAME, 0);
        assertTrue(prefs.getBoolean("b", false));
        assertEquals(7, prefs.getInt("i", 0));
        assertEquals(1L << 40, prefs.getLong("l", 0));
        assertEquals("v", prefs.getString("s", null));
    }

    @Test
    public void typedUsageKeepsTheJsonValues() {
        driver.saveTypeUsage("sec", "good", "{\"a\":1,\"b\":\"x\"}");
        driver.saveTypeUsage("sec", "bad", "not json");
        List<UsageManager.Event> events = bbase.usage().getEvents();
        // Each call adds one event, so the two are the last entries in the list.
        UsageManager.Event good = events.get(events.size() - 2);
        UsageManager.Event bad = events.get(events.size() - 1);
        assertEquals("sec", good.section);
        assertEquals("good", good.name);
        // The JSON number 1 comes back as the Integer 1. Text that is not JSON still adds an
        // event, with an empty values map.
        assertEquals(1, good.values.get("a"));
        assertEquals("x", good.values.get("b"));
        assertEquals("bad", bad.name);
        assertEquals(Collections.emptyMap(), bad.values);
    }
}

/*
 * Drives HadesManager.showEmbeddedUseBBase with 7 into a BBaseMaterialViewCompat container and
 * records each outcome in events. The custom view supplies a root holding a title and a banner,
 * and every other view slot is null. The test checks that the fetched ad fills these views and
 * that a title click leads through AdActivity to the ad action. It also checks that finish(7)
 * empties the container, and that a load error reports failed and leaves the container empty.
 */
package com.daltedex.business.func.hades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HadesManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in callback order, so indexes 0, 1 and 2 in the test are the ad, the ad action and
     * the failure.
     */
    private final List<Object> events = new ArrayList<>();
    private final FrameLayout root = new FrameLayout(app);
    private final TextView title = new TextView(app);
    private final FrameLayout banner = new FrameLayout(app);

    /**
     * Only root, title and banner are given, so the ad is shown without icon, description,
     * call-to-action, choice or tag views.
     */
    private final ICustomMaterialView customView = new ICustomMaterialView() {
        @Override public View getRootView() { return root; }
        @Override public View getTitleView() { return title; }
        @Override public View getIconView() { return null; }
        @Override public View getBannerView() { return banner; }
        @Override public View getDescriptionView() { return null; }
        @Override public View getCTAView() { return null; }
        @Override public View getAdChoiceView() { return null; }
        @Override public View getAdTagView() { return null; }
        @Override public ImageView getOptOutView() { return null; }
        @Override public ImageView getFlurryBrandLogo() { return null; }
    };

    private final HadesManager.OnEmbeddedMaterialFetchCallback callback = new HadesManager.OnEmbeddedMaterialFetchCallback() {
        @Override public void onSuccess(IEmbeddedMaterial ad) { events.add(ad); }
        @Override public void onFailed() { events.add("failed"); }
    };

    @After
    public void tearDown() {
        // Puts the error setting back to -1 after each test, so an error set in one test does not
        // reach the next.
        MobileAds.setStandInError(-1);
    }

    private void show(HadesManager hades, BBaseMaterialViewCompat container) {
        hades.showEmbeddedUseBBase(7, container, customView, () -> events.add("ad action"), callback);
        // Idling the main looper lets the load finish and the callback run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void servesTheEmbeddedAdIntoTheContainerAndReleasesItOnFinish() {
        root.addView(title);
        root.addView(banner);
        BBaseMaterialViewCompat container = new BBaseMaterialViewCompat(app, null);
        HadesManager hades = new HadesManager();
        show(hades, container);

        assertTrue(events.get(0) instanceof IEmbeddedMaterial);
        // The container holds the custom root one level down, so the root is the first child of
        // the container's first child.
        assertSame(root, ((ViewGroup) container.getChildAt(0)).getChildAt(0));
        assertEquals("Ad", title.getText().toString());
        assertEquals(1, banner.getChildCount());

        // The click starts AdActivity; building it from that started intent and idling the looper
        // lets the ad run the action callback.
        title.performClick();
        Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ad action", events.get(1));

        hades.finish(7);
        assertEquals(0, container.getChildCount());

        // With error 3 set, the second show reports failed and adds nothing to the container that
        // finish emptied.
        MobileAds.setStandInError(3);
        show(hades, container);
        assertEquals("failed", events.get(2));
        assertEquals(0, container.getChildCount());
    }
}

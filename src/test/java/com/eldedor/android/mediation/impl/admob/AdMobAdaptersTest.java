/*
 * Exercises the AdMob adapters under Robolectric: the native, banner, interstitial and rewarded
 * loaders and the materials they return, plus the consent extras from AdMobHelper. load runs a
 * loader and then the main looper. loadListener stores the loaded material and attaches
 * materialListener, so events holds load results and material callbacks in one order. adScreen
 * starts the AdActivity that a show or click asked for, as the system would. setUp and tearDown
 * reset static state: the host context, the MobileAds error setting and the rewarded-showing flag.
 */
package com.eldedor.android.mediation.impl.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldedor.android.mediation.api.StripSize;
import com.eldedor.android.mediation.impl.LoadImpl;
import com.eldedor.android.mediation.impl.MaterialImpl;
import com.eldedor.android.mediation.impl.MediationInitializer;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Everything the framework and the material's listener hear, in order. */
    private final List<String> events = new ArrayList<>();
    private MaterialImpl material;

    private final MaterialImpl.MaterialListener materialListener = new MaterialImpl.MaterialListener() {
        @Override public void onShown() { events.add("shown"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onDismiss() { events.add("dismiss"); }
        @Override public void onRewarded(float amount, String type) { events.add("reward " + amount + " " + type); }
    };

    private final LoadImpl.LoadListener loadListener = new LoadImpl.LoadListener() {
        @Override
        public void onLoaded(LoadImpl loader, MaterialImpl m) {
            events.add("loaded");
            material = m;
            m.setMaterialListener(materialListener);
        }

        @Override
        public void onFailed(LoadImpl loader, String reason) {
            events.add("failed " + reason);
        }
    };

    @Before
    public void setUp() {
        // Clears the static host context so that no test starts with one left by another.
        MediationInitializer.hostContext = null;
    }

    @After
    public void tearDown() {
        // Both values are static. Resetting them stops a forced load error or an open rewarded
        // screen from carrying into the next test.
        MobileAds.setStandInError(-1);
        RewardedVideoLoader.rewardedShowing = false;
    }

    private void load(LoadImpl loader) {
        loader.load(app, 1, loadListener);
        // Runs main-thread callbacks so that onLoaded or onFailed has already fired when load
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the ad screen that the last show or tap asked for, as Android would. */
    private ActivityController<AdActivity> adScreen() {
        // getNextStartedActivity takes the intent that the last show or click started, and setup
        // takes the activity through create, start and resume.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void nativeGivesAssetsWrapsTheCustomViewAndReportsClicksAndFailures() {
        load(new AdMobNativeLoader(4, "unit"));
        NativeMaterial nativeMaterial = (NativeMaterial) material;
        // The native material exposes fixed title, description and action text, and no icon or
        // banner URL.
        assertEquals("Ad", nativeMaterial.getTitle());
        assertEquals("Placeholder ad", nativeMaterial.getDescription());
        assertEquals("Open", nativeMaterial.getActionTitle());
        assertNull(nativeMaterial.getIconUrl());
        assertNull(nativeMaterial.getBannerUrl());

        FrameLayout custom = new FrameLayout(app);
        TextView title = new TextView(app);
        custom.addView(title);
        custom.addView(nativeMaterial.getMedia(app).getMediaView());
        // The returned UnifiedNativeAdView becomes the custom layout's parent, so the caller adds
        // the returned view rather than the custom one.
        View shown = nativeMaterial.wrapMaterialView(custom, title, null, null, null, null);
        assertTrue(shown instanceof UnifiedNativeAdView);
        assertSame(shown, custom.getParent());

        // Tapping the title view passed to wrapMaterialView opens the ad screen and reports a
        // single click.
        title.performClick();
        adScreen();
        assertEquals("[loaded, click]", events.toString());

        // With error 3 set, the next load calls onFailed with the code as its reason text.
        MobileAds.setStandInError(3);
        load(new AdMobNativeLoader(4, "unit"));
        assertEquals("[loaded, click, failed 3]", events.toString());
    }

    @Test
    public void bannerIsAddedToTheContainerCountsOpenAsClickAndLeavesOnDestroy() {
        load(new BannerLoader(4, "unit", StripSize.STRIP_320x50));
        BannerMaterial banner = (BannerMaterial) material;
        FrameLayout container = new FrameLayout(app);
        banner.addStrip(container);
        View adView = container.getChildAt(0);
        // The strip's height is 50 density-independent pixels converted to pixels, within half a
        // pixel.
        assertEquals(50 * app.getResources().getDisplayMetrics().density, adView.getLayoutParams().height, 0.5f);
        banner.pause();
        banner.resume();

        // For a banner, opening the ad screen counts as a click, and destroying that screen
        // reports close.
        adView.performClick();
        adScreen().destroy();
        assertEquals("[loaded, click, close]", events.toString());

        // Destroying the banner takes its view out of the container once the main looper has run.
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialShowsAsPopupAndReportsShownClickAndClose() {
        load(new InterstitialLoader(4, "unit"));
        ((InterstitialMaterial) material).showAsPopup();
        // showAsPopup reports shown and starts the ad screen, where tapping the content child adds
        // a click.
        ActivityController<AdActivity> screen = adScreen();
        ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Destroying the ad screen reports close after the click.
        screen.destroy();
        assertEquals("[loaded, shown, click, close]", events.toString());
    }

    @Test
    public void rewardedPlaysRewardsClosesAndRefusesWhileOnScreen() {
        RewardedVideoLoader loader = new RewardedVideoLoader(4, "unit");
        load(loader);
        RewardedVideoMaterial rewarded = (RewardedVideoMaterial) material;
        // show returns true and starts the rewarded ad screen.
        assertTrue(rewarded.show(app));
        ActivityController<AdActivity> screen = adScreen();

        // While the rewarded screen is open, a second loader fails with an empty reason, logged as
        // "failed " with a trailing space.
        load(new RewardedVideoLoader(4, "unit"));
        // Five seconds of main-looper time lets the reward of 1.0 of type "reward" arrive before
        // the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.destroy();
        assertEquals("[loaded, shown, failed , reward 1.0 reward, close]", events.toString());

        // Once the screen has closed, the first loader can load again.
        load(loader);
        assertEquals("loaded", events.get(events.size() - 1));
    }

    @Test
    public void requestExtrasFollowTheConsent() {
        List<Object> reported = new ArrayList<>();
        // sDataCollect captures the "personalized" value each report carries, and sMediation
        // returns the consent answer being tested.
        MediationInitializer.sDataCollect = (event, params) -> reported.add(params.get("personalized"));
        int[] allowed = {0};
        MediationInitializer.sMediation = () -> allowed[0];
        try {
            // Answers 0 and 1 add the AdMobAdapter extras bundle and report false and true. Answer
            // -1 adds no bundle and reports nothing, so only two values are collected.
            for (int answer : new int[]{0, 1, -1}) {
                allowed[0] = answer;
                AdRequest.Builder builder = new AdRequest.Builder();
                AdMobHelper.applyPersonalization(builder);
                Object extras = builder.build().getNetworkExtrasBundle(AdMobAdapter.class);
                assertEquals(answer != -1, extras != null);
            }
            assertEquals("[false, true]", reported.toString());
        } finally {
            // Restores both statics even if an assertion fails, so later tests see no collector
            // and an answer of -1.
            MediationInitializer.sDataCollect = null;
            MediationInitializer.sMediation = () -> -1;
        }
    }
}

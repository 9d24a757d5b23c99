/*
 * Runs the first-use guide as a pager of one or two pages; the key:show_float extra picks which.
 * Each page is a TemporaryFragment, and a LifecycleListener sets up its views once its view
 * exists. The first page shows a step image in the user's language and moves to the second page on
 * tap. The second page either asks for overlay permission or only asks the user to acknowledge.
 * The two indicator views follow the selected page.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltedex.business.bbase;
import com.daltedex.matrix.tracer.annotation.PageName;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

@PageName(name = "引导页面")
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.tv_indicator_one)
    TextView tvIndicatorOne;
    @BindView(R.id.tv_indicator_two)
    TextView tvIndicatorTwo;
    @BindView(R.id.vp_guide)
    ViewPager vpGuide;

    List<Fragment> fragments;

    /**
     * Read from key:again in onCreate and used only to pick the result code.
     */
    private boolean showAgain = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved pages are not restored: their listeners are plain fields, so the pager builds the
        // pages again from initFragments.
        super.onCreate(null);
        setContentView(R.layout.first_alert_dialog);
        showAgain = getIntent().getBooleanExtra("key:again", false);
        // Binding must come before initFragments, whose floating-ball branch hides the two
        // indicator views.
        ButterKnife.bind(this);

        // The fragment list is built before the adapter is attached, because getCount and getItem
        // read it.
        initFragments();
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        vpGuide.setAdapter(guidePagerAdapter);
        vpGuide.addOnPageChangeListener(this);

        bbase.usage().record("user_guide_show");
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // Without key:show_float there are two pages, and both listeners are set before the pager
        // creates their views. With it there is one page, whose whole layout closes the guide on
        // tap, and the indicators are hidden.
        if (!getIntent().getBooleanExtra("key:show_float", false)) {
            //普通引导页面
            TemporaryFragment fragmentOne = TemporaryFragment.newInstance(R.layout.first_alert_dialog_1);
            TemporaryFragment fragmentTwo = TemporaryFragment.newInstance(R.layout.first_alert_dialog_2);

            fragments.add(fragmentOne);
            fragments.add(fragmentTwo);
            setupFirstPage(fragmentOne);
            setupSecondPage(fragmentTwo);
        } else {
            //悬浮球引导页面
            TemporaryFragment fragment = TemporaryFragment.newInstance(R.layout.first_alert_dialog_0);
            tvIndicatorOne.setVisibility(View.GONE);
            tvIndicatorTwo.setVisibility(View.GONE);

            fragment.setListener(new TemporaryFragment.LifecycleListener() {
                @Override
                public void onCreated() {

                }

                @Override
                public void onViewReady() {
                    // Clicks can only be wired in onViewReady, because TemporaryFragment's helpers
                    // do nothing until its root view exists.
                    fragment.setOnClick(R.id.cl_alert, (v) -> {
                        finish();
                    });
                }

                @Override
                public void onViewDestroyed() {

                }

                @Override
                public void onFragmentDestroyed() {

                }
            });
            fragments.add(fragment);
        }
    }

    private void setupFirstPage(TemporaryFragment fragment) {
        fragment.setListener(new TemporaryFragment.LifecycleListener() {
            @Override
            public void onCreated() {

            }

            @Override
            public void onViewReady() {
                // Only the language is compared, so any Chinese locale gets the zh image; for
                // example, zh-TW has language zh. All other languages get the en image.
                if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
                    fragment.setImage(R.id.iv_alert, R.drawable.ic_rec_step_two_zh);
                } else {
                    fragment.setImage(R.id.iv_alert, R.drawable.ic_rec_step_two_en);
                }

                // Tapping the page's root layout moves to the second page, index 1.
                fragment.setOnClick(R.id.cl_first_alert, (v) -> {
                    vpGuide.setCurrentItem(1);
                });
            }

            @Override
            public void onViewDestroyed() {

            }

            @Override
            public void onFragmentDestroyed() {

            }
        });
    }

    private void setupSecondPage(TemporaryFragment fragment) {
        fragment.setListener(new TemporaryFragment.LifecycleListener() {
            @Override
            public void onCreated() {

            }

            @Override
            public void onViewReady() {

                if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
                    fragment.setImage(R.id.iv_alert, R.drawable.ic_rec_step_one_zh);
                } else {
                    fragment.setImage(R.id.iv_alert, R.drawable.ic_rec_step_one_en);
                }

                // Permission is asked for only when overlay permission is missing and MediaUtils
                // reports no recorder workaround. Otherwise the alert text and the Later button
                // are hidden, and the main button shows the acknowledgement text and just closes
                // the guide.
                boolean shouldRequestPermission = !PermissionChecker.hasOverlayPermission(getApplicationContext())
                        && !MediaUtils.needsRecorderWorkaround();

                fragment.setVisibility(R.id.tv_float_alert, shouldRequestPermission ? View.VISIBLE : View.GONE);
                fragment.setVisibility(R.id.tv_later, shouldRequestPermission ? View.VISIBLE : View.GONE);
                fragment.setText(R.id.tv_enable, shouldRequestPermission ? R.string.str_enable_capital : R.string.str_i_know);

                fragment.setOnClick(R.id.cl_second_alert, (v) -> {
                    finish();
                });
                fragment.setOnClick(R.id.tv_later, (v) -> {
                    bbase.usage().record("user_guide_later_click");
                    finish();
                });
                fragment.setOnClick(R.id.tv_enable, (v) -> {
                    if (!shouldRequestPermission) {
                        finish();
                    } else {
                        bbase.usage().record("user_guide_enable_click");

                        // The request is subscribed without waiting for its result, and the guide
                        // finishes right away in either case.
                        PermissionChecker.requestOverlayPermission(GuideActivity.this.getApplicationContext())
                                .subscribe(new SimpleObserver());
                        finish();
                    }
                });
            }

            @Override
            public void onViewDestroyed() {

            }

            @Override
            public void onFragmentDestroyed() {

            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 lights the first indicator and position 1 the second; with at most two pages,
        // no other position occurs.
        if (position == 0) {
            tvIndicatorOne.setBackgroundResource(R.drawable.alert_indicator_light);
            tvIndicatorTwo.setBackgroundResource(R.drawable.alert_indicator_grey);

        } else if (position == 1) {
            tvIndicatorOne.setBackgroundResource(R.drawable.alert_indicator_grey);
            tvIndicatorTwo.setBackgroundResource(R.drawable.alert_indicator_light);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Back also finishes by default, so the result code is set on every way out.
     */
    @Override
    public void finish() {
        // 9029 marks a guide that was launched again
        setResult(showAgain ? 9029 : RESULT_OK);
        super.finish();
    }

    /**
     * Serves the prebuilt fragments from the list instead of creating new ones. getCount reports
     * zero while the list is still null.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {

        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}

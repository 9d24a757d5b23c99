/*
 * Pairs a support Fragment with a drawable resource id for its icon, and both can be replaced
 * after construction. The @DrawableRes marks on the field and setter let lint flag ids that are
 * not drawables. No check happens at run time.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

public class FragmentHolder {

    private Fragment fragment;

    @DrawableRes
    private int iconRes;

    public FragmentHolder(Fragment fragment, int iconRes) {
        this.fragment = fragment;
        this.iconRes = iconRes;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }
}

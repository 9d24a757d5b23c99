/*
 * Supplies the pager's pages from a list of FragmentHolder entries, one page per entry in list
 * order; a null list gives no pages.
 */
package you.rec.screen.recorder.video.capture.gameplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.model.FragmentHolder;

public class TabPagerAdapter extends FragmentPagerAdapter{
    private List<FragmentHolder> tabs;

    public TabPagerAdapter(FragmentManager fm, List<FragmentHolder> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs != null? tabs.size():0;
    }
}

package jp.minodex.jcc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import jp.minodex.jcc.fragment.JCCBaseFragment;

/**
 * The pages of the JCC pager, titled by their getTitle().
 */
public class JCCPageAdapter extends FragmentPagerAdapter {
    private final List<JCCBaseFragment> fragments;

    public JCCPageAdapter(FragmentManager fragmentManager, List<JCCBaseFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /** Each page instance has its own id, so a new adapter's pages replace the old ones. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(this.fragments.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.fragments.get(position).getTitle();
    }
}

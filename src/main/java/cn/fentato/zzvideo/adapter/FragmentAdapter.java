/*
 * Feeds a ViewPager from a fragment list that the caller owns, and re-creates every page whenever
 * the pager is told its data changed.
 */
package cn.fentato.zzvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 页面适配器：列表更新后显示新的Fragment
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> list;

    public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop each page and ask for it again on
        // notifyDataSetChanged, so edits to the shared list show up.
        return POSITION_NONE;
    }
}

/*
 * Feeds a ViewPager from a fixed fragment list and, at construction, raises the pager's offscreen
 * limit so every page stays alive once it has been created.
 */
package cn.fentato.zzvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 主界面页面适配器：所有页面常驻
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> list) {
        super(fm);
        this.list = list;
        // The size is read only once, here; pages added to the list later fall outside the limit.
        viewPager.setOffscreenPageLimit(list.size());
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}

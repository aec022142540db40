/*
 * Builds the recommended tab: one RecommenPagerFragment per sort id from resources, all given the
 * same starting page and page size, shown in a ViewPager under a row of clickable titles. setTabs
 * is shared with LiveFragment.
 */
package cn.fentato.zzvideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐：分类标题 + 每个分类一页视频列表
 */
public class RecommendedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pager, container, false);
        LinearLayout tabTitles = (LinearLayout) view.findViewById(R.id.tabTitles);
        ViewPager tabPager = (ViewPager) view.findViewById(R.id.tabPager);
        String[] titles = getResources().getStringArray(R.array.recommended_titles);
        // titles and sortIds are parallel arrays: the title at index i opens the page built from
        // the sort id at index i.
        String[] sortIds = getResources().getStringArray(R.array.recommended_sort_ids);
        List<Fragment> list = new ArrayList<>();
        for (String sortId : sortIds) {
            // Both string resources must hold plain integers, or Integer.parseInt throws
            // NumberFormatException and the view is never built.
            list.add(RecommenPagerFragment.newInstance(sortId, Integer.parseInt(getString(R.string.page)),
                    Integer.parseInt(getString(R.string.pageSize))));
        }
        tabPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), list));
        setTabs(getActivity(), tabTitles, titles, tabPager);
        return view;
    }

    /**
     * 标题栏：点击标题切换到对应页面
     */
    static void setTabs(Context context, LinearLayout tabTitles, String[] titles, final ViewPager tabPager) {
        // Clearing first keeps repeated calls from stacking duplicate titles.
        tabTitles.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(context);
            title.setText(titles[i]);
            // Padding is given in pixels, not in density-independent units.
            title.setPadding(30, 20, 30, 20);
            // Because i changes on each pass, every listener needs its own final copy of the
            // index.
            final int index = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabPager.setCurrentItem(index);
                }
            });
            tabTitles.addView(title);
        }
    }
}

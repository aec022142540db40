/*
 * Builds the live tab: a pager of four fixed page fragments held by this fragment's child manager,
 * with a title strip from R.array.live_titles built by RecommendedFragment.setTabs.
 */
package cn.fentato.zzvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播：四个网页栏目
 */
public class LiveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pager, container, false);
        LinearLayout tabTitles = (LinearLayout) view.findViewById(R.id.tabTitles);
        ViewPager tabPager = (ViewPager) view.findViewById(R.id.tabPager);
        List<Fragment> list = new ArrayList<>();
        list.add(new Web1Fragment());
        list.add(new Web2Fragment());
        list.add(new Web3Fragment());
        list.add(new Web4Fragment());
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        tabPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), list));
        // Title i switches to page i, so the array should list the titles in page order; ViewPager
        // clamps an index past the last page.
        RecommendedFragment.setTabs(getActivity(), tabTitles, getResources().getStringArray(R.array.live_titles), tabPager);
        return view;
    }
}

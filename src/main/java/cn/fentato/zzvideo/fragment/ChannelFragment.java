/*
 * Shows live channels as a tabbed pager with one page per channel. When its view is created it
 * posts a signed request to PortUtils.GET_LIVE_LIST with type "1". Each row in the answer's
 * "mytest" array becomes a ChannelPageFragment page and a tab title at the same index. The pages
 * go into a FragmentAdapter on the pager, and RecommendedFragment.setTabs builds the tab headers
 * tied to that pager. Errors and unparsable answers leave the tabs and pager unfilled.
 */
package cn.fentato.zzvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.FragmentAdapter;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 频道：每个频道一页
 */
public class ChannelFragment extends Fragment {
    /**
     * The container that receives the tab headers built by RecommendedFragment.setTabs.
     */
    private LinearLayout tabTitles;
    private ViewPager tabPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pager, container, false);
        tabTitles = (LinearLayout) view.findViewById(R.id.tabTitles);
        tabPager = (ViewPager) view.findViewById(R.id.tabPager);
        // The request is sent every time the view is created. The pager stays empty until the
        // answer arrives on the main thread.
        setChannelList(PortUtils.GET_LIVE_LIST, "1");
        return view;
    }

    private void setChannelList(String urlStr, String typeStr) {
        long timeStamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(urlStr);
        // The sign is the MD5 of a fixed prefix, the seconds timestamp and the type string, and
        // the same timestamp is posted alongside it.
        params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timeStamp + typeStr));
        params.addBodyParameter("timestamp", String.valueOf(timeStamp));
        params.addBodyParameter("type", typeStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // The answer can arrive after the fragment is detached. getString,
                // getChildFragmentManager and getActivity below need an attached fragment;
                // getString, for example, throws IllegalStateException when detached.
                if (!isAdded()) {
                    return;
                }
                Log.i("ZhengZhouVideo", "频道列表==" + json);
                try {
                    JSONArray jsonArray = JsonUtils.getJSONArrayFromJson(json, "mytest");
                    List<Fragment> list = new ArrayList<>();
                    // The titles array is sized to the row count. Title i and page i come from the
                    // same row, so tab i opens page i.
                    String[] titles = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        titles[i] = JsonUtils.getStringFromCode(jsonObject, "name");
                        // "parent" and "id" are read with JSONObject.getString. A row missing
                        // either one throws, and the catch then skips the adapter and tabs
                        // entirely. page and pageSize come from string resources, so every page
                        // starts with the same paging.
                        list.add(ChannelPageFragment.newInstance(titles[i], JsonUtils.getStringFromCode(jsonObject, "img"),
                                jsonObject.getString("parent"), getString(R.string.page),
                                getString(R.string.pageSize), jsonObject.getString("id")));
                    }
                    // The pages are nested inside this fragment, so they are managed by the child
                    // fragment manager.
                    tabPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), list));
                    RecommendedFragment.setTabs(getActivity(), tabTitles, titles, tabPager);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

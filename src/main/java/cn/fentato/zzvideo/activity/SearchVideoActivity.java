/*
 * Searches videos by keyword and lists the results. A tap on the search button validates the
 * keyword and posts a signed request to PortUtils.SEARCH_VIDEO. The answer's "mytest" rows become
 * VideoBean entries in the shared list, which is then bound to a ReCommendedListViewAdapter.
 * Tapping a row opens MediaPlayerActivity in on-demand video mode for that row. When a request
 * ends, the "no data" label shows if the list ended up empty.
 */
package cn.fentato.zzvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.ReCommendedListViewAdapter;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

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
 * 搜索视频
 */
public class SearchVideoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private EditText searchKeyword;
    private TextView btnSearch, tvNoData;
    private ListView searchListView;
    /**
     * This one list is shared by the adapter and the item-click listener. Each search clears it
     * and refills it in place, so a clicked position always indexes the current results.
     */
    private List<VideoBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this, R.color.black);
        setContentView(R.layout.activity_search_video);
        back = (ImageView) findViewById(R.id.back);
        searchKeyword = (EditText) findViewById(R.id.searchKeyword);
        btnSearch = (TextView) findViewById(R.id.btnSearch);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        searchListView = (ListView) findViewById(R.id.searchListView);
        back.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the back arrow and the search button, told apart by view id.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnSearch:
                String keyword = searchKeyword.getText().toString().trim();
                // The keyword is trimmed first, so spaces alone trigger the prompt and no request.
                if (keyword.equals("")) {
                    ToastUtil.ToastWithImage(this, 0, "请输入搜索内容");
                } else {
                    searchVideo(PortUtils.SEARCH_VIDEO, keyword);
                }
                break;
        }
    }

    private void searchVideo(String url, String keyword) {
        // The timestamp is in seconds and is shared by the sign and the "timestamp" field. The
        // sign covers a fixed prefix, the timestamp and the keyword.
        long timeStamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timeStamp + keyword));
        params.addBodyParameter("timestamp", String.valueOf(timeStamp));
        params.addBodyParameter("keyword", keyword);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "搜索结果--" + result);
                // Old results are dropped before parsing. If the answer is the empty form or fails
                // to parse, the list therefore ends up empty rather than stale.
                list.clear();
                // The server's "no results" answer is an array holding one empty object under
                // "mytest". It is matched as this exact text and skipped, so no blank VideoBean is
                // added.
                if (!result.equals("[{\"mytest\":[{}]}]")) {
                    try {
                        // Rows are added one at a time. If a JSONException occurs partway through,
                        // the rows parsed before it stay in the list and are still shown.
                        JSONArray array = JsonUtils.getJSONArrayFromJson(result, "mytest");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VideoBean bean = new VideoBean();
                            bean.setId(JsonUtils.getStringFromCode(object, "id"));
                            bean.setName(JsonUtils.getStringFromCode(object, "name"));
                            bean.setPic(JsonUtils.getStringFromCode(object, "pic"));
                            bean.setAddtime(JsonUtils.getStringFromCode(object, "addtime"));
                            bean.setSortname(JsonUtils.getStringFromCode(object, "sortname"));
                            // "id1" is kept because the player receives it as "sid".
                            bean.setId1(JsonUtils.getStringFromCode(object, "id1"));
                            list.add(bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter and a new click listener are set on every successful search, both
                // over the same list.
                searchListView.setAdapter(new ReCommendedListViewAdapter(SearchVideoActivity.this, list));
                searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(SearchVideoActivity.this, MediaPlayerActivity.class);
                        // The player is started in the fixed "Video" mode with type "点播". The
                        // row's id, name and id1 go in as videoID, channelName and sid.
                        intent.putExtra("LiveOrVideoOrVoice", "Video");
                        intent.putExtra("videoID", list.get(position).getId());
                        intent.putExtra("channelName", list.get(position).getName());
                        intent.putExtra("sid", list.get(position).getId1());
                        intent.putExtra("type", "点播");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request empties the results, so the previous search does not stay on
                // screen.
                list.clear();
                searchListView.setAdapter(new ReCommendedListViewAdapter(SearchVideoActivity.this, list));//列表已清空，重新绑定
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The library calls this after either onSuccess or onError. An empty answer leaves
                // size 0, so the label shows; any parsed rows hide it.
                tvNoData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}

/*
 * Shows the logged-in user's collected videos and opens the player for a tapped one. onCreate
 * binds views, opens the user database to read the stored phone number, and posts a signed request
 * for the list. onResume repeats the lookup and the request, so the list is fetched on creation
 * and again every time the screen returns to the front. Each reply builds a fresh list from the
 * mytest array, installs a new adapter and hides NoData. NoData is shown instead when the list is
 * empty, malformed or the request fails. Tapping NoData or pulling down at the top retries.
 */
package cn.fentato.zzvideo.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.ReCommendedListViewAdapter;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectActivity extends BaseActivity {


    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.layout_title)
    TextView layoutTitle;
    @Bind(R.id.collectListView)
    ListView collectListView;
    @Bind(R.id.ptrLayout)
    PtrClassicFrameLayout ptrLayout;

    /**
     * Kept as a field so onDestroy can close it; read is reused by onResume to read the user name
     * again.
     */
    private UserHelper userHelper;
    private SQLiteDatabase read;
    private String phone;
    private LinearLayout NoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        ButterKnife.bind(this);
        NoData = (LinearLayout) findViewById(R.id.NoData);

        layoutTitle.setText(getString(R.string.collection));

        // Opens the local database named user at version 1; getUserName reads the phone from it,
        // and that value is what every list request sends as phone.
        userHelper = new UserHelper(this, "user", null, 1);
        read = userHelper.getReadableDatabase();
        phone = UserHelper.getUserName(read);
        setCollectListView(PortUtils.COLLECT_LIST, phone);
        //初始化下拉上拉
        initPtr();

        // NoData is the only retry path while the list is empty, because checkCanDoRefresh refuses
        // a pull when the list has no rows.
        NoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollectListView(PortUtils.COLLECT_LIST, phone);
            }
        });

    }

    /**
     * 收藏列表
     */

    private void setCollectListView(String port, String phone) {
        // A new list is made per call, and the item click listener below captures this same list,
        // so each position indexes exactly the list this call's adapter shows.
        final List<VideoBean> beanList = new ArrayList<VideoBean>();
        // Seconds since the epoch; the same value goes into the digest and into the timestamp
        // field, so both must come from this one variable.
        long time = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(port);
        // sign is the MD5 of the key, the timestamp and the phone concatenated in that order; a
        // different order or phone gives a different digest.
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_KEY" + time + phone));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "收藏列表--" + result);
                // This exact body is the reply for no collected videos; any other body is parsed
                // as an array under mytest.
                if (!result.equals("[{\"mytest\":[{}]}]")) {
                    JSONArray array = null;
                    try {
                        array = JsonUtils.getJSONArrayFromJson(result, "mytest");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VideoBean bean = new VideoBean();
                            bean.setId(JsonUtils.getStringFromCode(object, "id"));//此处ID为视频ID
                            bean.setAddtime(JsonUtils.getStringFromCode(object, "addtime"));
                            bean.setPic(JsonUtils.getStringFromCode(object, "pic"));
                            bean.setName(JsonUtils.getStringFromCode(object, "name"));
                            bean.setSort(JsonUtils.getStringFromCode(object, "sort"));
                            beanList.add(bean);
                        }
                        Log.i("ZhengZhouVideo", "收藏列表--长度==" + beanList.size());
                        // A new adapter on every call replaces whatever the previous load showed.
                        collectListView.setAdapter(new ReCommendedListViewAdapter(CollectActivity.this, beanList));
                        NoData.setVisibility(View.GONE);
                        collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                startToVideoPlay(beanList.get(position).getId(), beanList.get(position).getName(), beanList.get(position).getSort());
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error the adapter from an earlier load stays in place and
                        // NoData becomes visible.
                        NoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    collectListView.setAdapter(new ReCommendedListViewAdapter(CollectActivity.this, beanList));//没有收藏了，清掉上次的列表
                    NoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or server failure only makes NoData visible; the list keeps what it
                // had.
                NoData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Opens MediaPlayerActivity for one collected item, passing the video ID, its name as
     * channelName and its sort ID as sid, with fixed extras marking it as a Video of type 点播.
     */
    private void startToVideoPlay(String videoID, String name, String sortID) {
        Intent intent = new Intent(this, MediaPlayerActivity.class);
        intent.putExtra("LiveOrVideoOrVoice", "Video");
        intent.putExtra("videoID", videoID);
        intent.putExtra("channelName", name);
        intent.putExtra("sid", sortID);//视频分类ID
        intent.putExtra("type", "点播");
        startActivity(intent);
        Log.i("ZhengZhouVideo", "CollectActivity传递的sortID==" + sortID);
    }

    /**
     * 初始化下拉上拉
     */
    private void initPtr() {
        //下拉刷新
        ptrLayout.setPullToRefresh(false);
        //上拉加载更多
        ptrLayout.setAutoLoadMoreEnable(false);
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has at least one row, its first visible
                // item is position 0, and that row's top is not above the top padding, that is,
                // the list is scrolled fully to the top; an empty list never refreshes.
                return collectListView.getChildCount() > 0 && collectListView.getFirstVisiblePosition() == 0 && collectListView.getChildAt(0).getTop() >= collectListView.getPaddingTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setCollectListView(PortUtils.COLLECT_LIST, phone);
                // refreshComplete runs as soon as the request is queued, not when the reply
                // arrives, so the header retracts before the list updates.
                frame.refreshComplete();
            }
        });
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone is read again so a user stored while another screen was in front is used; on
        // first launch this runs right after onCreate, so two requests go out.
        phone = UserHelper.getUserName(read);
        setCollectListView(PortUtils.COLLECT_LIST, phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, which also closes the read database that onResume
        // uses.
        userHelper.close();
    }
}

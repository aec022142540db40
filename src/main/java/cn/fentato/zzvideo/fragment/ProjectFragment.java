/*
 * Shows a pull-to-refresh list of timed "project" entries that are still running, each with a
 * countdown. `initView` posts a signed request for type "2", and a pull gesture repeats the same
 * request. The response is URL-decoded into LiveBean items, and entries whose end time has passed
 * are dropped. The surviving entries feed a new adapter whose item clicks open
 * MediaPlayerActivity. After the first successful load, one background thread signals the
 * `handler` every second to redraw the list. The fragment-level `isTimer` and `isTimerStarted`
 * flags make that thread start once and stop after `onDestroy`.
 */
package cn.fentato.zzvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;
import cn.fentato.zzvideo.adapter.ProjectListAdapter;
import cn.fentato.zzvideo.bean.LiveBean;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProjectFragment extends Fragment {
    private ListView listView;

    private int index = 1;

    private boolean isAdd = true;
    /**
     * Unix time in seconds for the current request; it is both sent as `timestamp` and mixed into
     * `sign`, so the two must come from the same value.
     */
    private long timeStamp;

    private PtrClassicFrameLayout RefreshAndLoadMore;

    private ProjectListAdapter adapter;

    private View view;

    /**
     * Keeps the countdown thread looping; set true in `initView` and false in `onDestroy`.
     */
    private boolean isTimer;
    /**
     * Guards the thread start so that later pull-to-refresh loads reuse the one running thread.
     */
    private boolean isTimerStarted;

    private final static int UPTIME = 9;//进行界面刷新的标志值

    /**
     * Created without an explicit Looper, so it handles messages on the thread that constructs the
     * fragment. This lets the background timer trigger adapter redraws off its own thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPTIME) {
                adapter.notifyDataSetChanged();//刷新listView适配器的视图
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImmersiveStateUtil.setImmersiveState(getActivity(), R.color.mach_gray); // 设置沉浸状态栏
        view = inflater.inflate(R.layout.fragment_project, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        RefreshAndLoadMore = (PtrClassicFrameLayout) view.findViewById(R.id.RefreshAndLoadMore);
        initSetting(RefreshAndLoadMore);
        // The list is hidden or shown only in the request's `onFinished`, not here.
        setProjectList(PortUtils.GET_LIVE_LIST, listView, "2");
        // Set before the first response arrives so the timer loop, once started, keeps running.
        isTimer = true;
    }

    /**
     * 初始化下拉刷新布局的一些设置
     */
    private void initSetting(PtrClassicFrameLayout RefreshAndLoadMore) {
        RefreshAndLoadMore.setLoadMoreEnable(false);//设置禁止加载更多
        RefreshAndLoadMore.setPullToRefresh(false);//设置下拉刷新的触发方式
        RefreshAndLoadMore.setPtrHandler(new PtrHandler() {
            /** 监视加载目录是否能够进行下拉刷新.
             *
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed when the list is hidden (no live entries) or scrolled to the
                // very top. For example, with first visible position 0 and the first child's top 0
                // against a paddingTop of 0, the pull starts. If the first child has scrolled up
                // to top -40, the pull is left to the list instead.
                return listView.getVisibility() != View.VISIBLE || listView.getChildCount() > 0 && listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
            }

            /**
             * 下拉刷新时的回调方法
             */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.i("ZhengZhouVideo", "下拉刷新数据");
                setProjectList(PortUtils.GET_LIVE_LIST, listView, "2");
                frame.refreshComplete();//刷新完成，结束刷新动画
            }
        });
    }


    private void setProjectList(String urlStr, final ListView listView, String typeStr) {
        // A fresh list per request. The adapter and the item click listener both capture this same
        // instance, so positions from clicks index exactly the displayed entries.
        final List<LiveBean> list = new ArrayList<>();//每次加载一个新目录，列表和点击用的是同一个
        timeStamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(urlStr);
        // The signature is the MD5 of a fixed prefix, then the timestamp, then the type,
        // concatenated in that order; changing any one of them changes the hash.
        params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timeStamp + typeStr));
        params.addBodyParameter("timestamp", String.valueOf(timeStamp));
        params.addBodyParameter("type", typeStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Log.i("ZhengZhouVideo", "专题返回的数据==" + json);
                JSONArray jsonArray = null;
                JSONObject jsonObject = null;
                LiveBean liveBean = null;
                try {
                    // Entries sit under the "mytest" key; each text field is URL-decoded as UTF-8
                    // before use.
                    jsonArray = JsonUtils.getJSONArrayFromJson(json, "mytest");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        liveBean = new LiveBean();
                        liveBean.setId(jsonObject.getString("id"));
                        liveBean.setDetail(URLDecoder.decode(jsonObject.getString("detail"), "UTF-8"));
                        liveBean.setImg(URLDecoder.decode(jsonObject.getString("img"), "UTF-8"));
                        liveBean.setName(URLDecoder.decode(jsonObject.getString("name"), "UTF-8"));
                        String startTime = URLDecoder.decode(jsonObject.getString("starttime"), "UTF-8");
                        String endTime = URLDecoder.decode(jsonObject.getString("endtime"), "UTF-8");
                        // Times are parsed in the device's default time zone, so start and end
                        // become epoch milliseconds comparable with `currentTimeMillis`.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long timeStart = simpleDateFormat.parse(startTime).getTime();
                        long timeEnd = simpleDateFormat.parse(endTime).getTime();
                        long nowTime = System.currentTimeMillis();
                        // Remaining milliseconds until the entry ends. For example, an end of
                        // 10:00:00 checked at 09:59:30 gives 30000, so the entry is kept. An end
                        // that has already passed gives a negative value, so the entry is dropped.
                        long timeExit = timeEnd - nowTime;
                        Log.i("ZhengZhouVideo", "倒计时时间---" + timeExit);
                        liveBean.setStarttime(timeStart);
                        liveBean.setEndtime(timeEnd);
                        if (timeExit > 0) {
                            Log.i("ZhengZhouVideo", "专题数据---" + i);
                            list.add(liveBean);
                        }
                    }
                    Log.i("ZhengZhouVideo", "专题目录长度==" + list.size());
                    // Each successful response replaces the adapter, so the `handler`'s redraws
                    // always target the newest list.
                    adapter = new ProjectListAdapter(getActivity(), list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            intent.putExtra("LiveOrVideoOrVoice", "project");
                            intent.putExtra("channelName", list.get(position).getName());
                            intent.putExtra("channelID", list.get(position).getId());
                            startActivity(intent);
                        }
                    });
                    if (!isTimerStarted) {//刷新倒计时的线程只开一个，下拉刷新不再另开
                        isTimerStarted = true;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Each pass sleeps one second, then posts UPTIME, so countdowns
                                // advance about once per second. After `isTimer` turns false, the
                                // loop exits within one sleep.
                                while (isTimer) {
                                    try {
                                        sleep(1000);
                                        handler.sendEmptyMessage(UPTIME);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (list.size() == 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop, otherwise the thread would keep posting redraws after the
        // fragment is destroyed.
        isTimer = false;
    }
}

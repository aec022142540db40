/*
 * Shows one channel page: the channel's header (name and picture) and a list of its programmes,
 * and starts the media player for either. Arguments go in through newInstance and are read back in
 * onCreateView, which fires two signed POST requests. setChannelInfo fills the header, and
 * LoadTypeView fills the list and wires pull-to-refresh. Both requests sign their body the same
 * way: an MD5 of a fixed string constant, the current Unix time in seconds and the id sent.
 * Results land on the shared view fields, so onCreateView must assign those views before either
 * request is made.
 */
package cn.fentato.zzvideo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;
import cn.fentato.zzvideo.adapter.LiveListViewAdapter;
import cn.fentato.zzvideo.bean.RecommendedBean;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.LoadingProgress;
import cn.fentato.zzvideo.utils.PortUtils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ChannelPageFragment  extends Fragment {

    private String channelName;// 当前频道名字

    private String channelImg;// 当前频道图片

    private String parentId;// 当前分类的频道id
    private String page;// 页数
    private String pageSize;
    /**
     * Id of the live channel: sent to the channel-info request and passed on by the play button.
     */
    private String channelId;


    /**
     * Root of the inflated layout; every other view field is looked up inside it.
     */
    private View view;
    ImageView typeImage;
    ListView channelLiveListView;
    PtrClassicFrameLayout refreshLayout;
    TextView typeName;
    ImageView liveName;
    /**
     * Rebuilt on every successful list load, so it always wraps the latest result.
     */
    LiveListViewAdapter adapter;
    private LinearLayout BtnToPlay;
    private ImageView imgPlay;


    /**
     * Values are stored in the argument Bundle rather than in fields so the system can hand them
     * back when it recreates the fragment; onCreateView reads them under the same keys.
     */
    public static ChannelPageFragment newInstance(String channelName, String channelImg, String parentId,
                                      String page, String pageSize, String channelId) {
        ChannelPageFragment newFragment = new ChannelPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelName", channelName);
        bundle.putString("channelImg", channelImg);
        bundle.putString("parentId", parentId);
        bundle.putString("page", page);
        bundle.putString("pageSize", pageSize);
        bundle.putString("channelId", channelId);
        newFragment.setArguments(bundle);
        return newFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every view field is assigned here, before either request below can call back into it.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_channel_type, null);
        typeImage = (ImageView) view.findViewById(R.id.typeImg);
        channelLiveListView = (ListView) view.findViewById(R.id.channel_live_listView);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLayout);
        imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        typeName = (TextView) view.findViewById(R.id.typeName);
        liveName = (ImageView) view.findViewById(R.id.liveName);
        BtnToPlay = (LinearLayout) view.findViewById(R.id.BtnToPlay);

        //不支持上拉刷新
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setPullToRefresh(false);

        // When the fragment was not built through newInstance there are no arguments, and all six
        // fields stay null.
        Bundle args = getArguments();
        if (args != null) {
            channelName = args.getString("channelName");
            channelImg = args.getString("channelImg");
            parentId = args.getString("parentId");
            page = args.getString("page");
            pageSize = args.getString("pageSize");
            channelId = args.getString("channelId");
        }
        // Runs asynchronously; its callback later overwrites the header name and picture.
        setChannelInfo(PortUtils.GET_CHANNEL_BY_ID, channelId);

        // Opens the player in live mode for this channel, in contrast to the list items, which
        // open it in video mode for one programme.
        BtnToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("ZhengZhouVideo", "点击了===" + channelId);
                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                intent.putExtra("channelID", channelId);
                intent.putExtra("LiveOrVideoOrVoice", "Live");
                intent.putExtra("channelName",channelName);
                startActivity(intent);
            }
        });

        // Also installs the refresh handler and touch listener, and binds the header picture from
        // the channelImg argument right away.
        LoadTypeView(PortUtils.GET_TYPE, parentId, channelLiveListView, refreshLayout);

        return view;
    }

    /**
     * Fetches details for one channel id and puts its decoded name and picture into the header
     * views. The whole body is handled on success only: a JSON or decoding error is printed and
     * the header keeps whatever it showed before.
     */
    private void setChannelInfo(String url, String id) {

        // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000. The same value goes into
        // the sign and into the timestamp field, so both must come from this one variable.
        final long timestamp = System.currentTimeMillis() / 1000;

        RequestParams params = new RequestParams(url);
        // The sign is the MD5 of constant + timestamp + id, concatenated as text; changing the
        // order or the format of any part changes the hash.
        params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timestamp + id));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("id", id);


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JsonUtils.getJSONObjectFromJson(result, "mytest");
                    //直播的名字
                    String liveName = URLDecoder.decode(jsonObject.getString("name"), "UTF-8");
                    String liveDescription = URLDecoder.decode(jsonObject.getString("detail"), "UTF-8");
                    String liveImg = URLDecoder.decode(jsonObject.getString("img"), "UTF-8");

                    Log.i("ZhengZhouVideo", "直播的信息\t\n" + "名字--" + liveName + "\t\n图片---" + liveImg);

                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setUseMemCache(true)
                            .setConfig(Bitmap.Config.RGB_565)
                            .setIgnoreGif(false)
                            .setLoadingDrawableId(R.mipmap.channel_back)
                            .setFailureDrawableId(R.mipmap.channel_back)
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();


                    typeName.setText(liveName);
                    // A picture value containing "http" is used as a full URL; any other value is
                    // treated as a path relative to PortUtils.BASE_IMG.
                    if (AndroidUtil.containsAny(liveImg, "http")) {
                        x.image().bind(typeImage, liveImg, imageOptions);
                    } else {
                        x.image().bind(typeImage, PortUtils.BASE_IMG + liveImg, imageOptions);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // The error, cancel and finish callbacks do nothing, so a failed request leaves the
            // header unchanged and is not retried.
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


    /**
     * Sets up refresh handling, binds the header picture from the argument, then posts the list
     * request for parentID and fills the ListView from the reply. A pull-down calls this method
     * again, which repeats the whole setup and sends a fresh request.
     */
    private void LoadTypeView(final String url, final String parentID, final ListView channelLiveListView,final PtrClassicFrameLayout layout) {

        // Initial handler: refresh is allowed, and starting one reloads the list through this same
        // method.
        layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                return true;

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.i("ZhengZhouVideo","下拉刷新");
                LoadTypeView(PortUtils.GET_TYPE, parentId, channelLiveListView,refreshLayout);

                // Called straight after the reload is started, so the header closes without
                // waiting for the reply.
                frame.refreshComplete();
            }
        });

        // Swaps the refresh handler per gesture: while a finger is down on the list a pull cannot
        // start a refresh, and lifting the finger restores the reloading handler.
        channelLiveListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ZhengZhouVideo","点击listView");
                        //屏蔽下拉刷新
                        layout.setPtrHandler(new PtrHandler() {
                            @Override
                            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                                return false;
                            }

                            @Override
                            public void onRefreshBegin(PtrFrameLayout frame) {

                            }
                        });
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("ZhengZhouVideo","未点击listView");

                        //恢复下拉刷新
                        layout.setPtrHandler(new PtrHandler() {
                            @Override
                            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                                return true;

                            }

                            @Override
                            public void onRefreshBegin(PtrFrameLayout frame) {
                                Log.i("ZhengZhouVideo","下拉刷新");
                                LoadTypeView(PortUtils.GET_TYPE, parentId, channelLiveListView,refreshLayout);

                                frame.refreshComplete();
                            }
                        });
                        break;
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // receives item clicks.
                return false;
            }
        });

        //频道的图片
        // 设置图片加载选
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setConfig(Bitmap.Config.RGB_565)
                .setIgnoreGif(false)
                .setLoadingDrawableId(R.mipmap.channel_back)
                .setFailureDrawableId(R.mipmap.channel_back)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        // Same rule as in setChannelInfo: a value containing "http" is a full URL, anything else
        // gets BASE_IMG in front. Both methods bind typeImage, so the picture from the later
        // response ends up in the header.
        if (AndroidUtil.containsAny(channelImg, "http")) {
            x.image().bind(typeImage, channelImg, imageOptions);
        } else {
            x.image().bind(typeImage, PortUtils.BASE_IMG + channelImg, imageOptions);
        }

        RequestParams params = new RequestParams(url);

        final long timestamp = System.currentTimeMillis() / 1000;

        // Same signing scheme as setChannelInfo, with parentID in place of the channel id.
        params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timestamp + parentID));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("parent", parentID);
        Log.i("ZhengZhouVideo", "参数-\t\n-sign--" + MD5.md5("SIGN_SECRET_PLACEHOLDER" + timestamp + parentID) + "\t\ntimestamp---" + String.valueOf(timestamp) + "\t\nparent---" + parentID);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "加载频道分类列表===" + result);

                try {
                    //将LiveListView的数据源定义出来
                    final List<RecommendedBean> beanList = new ArrayList<RecommendedBean>();
                    // The expected reply is a JSON array whose first element holds the programme
                    // array under "mytest". An empty outer array or a missing key throws, which
                    // the catch below swallows, so the list is not filled.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONArray jsonArray2 = jsonObject.getJSONArray("mytest");

                    for (int index = 0; index < jsonArray2.length(); index++) {
                        JSONObject object = jsonArray2.getJSONObject(index);
                        RecommendedBean bean = new RecommendedBean();
                        // Only id is used as received; every other field is URL-decoded.
                        bean.id = object.getString("id");
                        bean.name = URLDecoder.decode(object.getString("name"), "UTF-8");
                        bean.detail = URLDecoder.decode(object.getString("detail"), "UTF-8");
                        bean.img = URLDecoder.decode(object.getString("pic"), "UTF-8");
                        bean.channelid = URLDecoder.decode(object.getString("channelid"), "UTF-8");
                        bean.bctime = URLDecoder.decode(object.getString("bctime"), "UTF-8");
                        beanList.add(bean);
                    }

                    adapter = new LiveListViewAdapter(getActivity(), beanList);
                    channelLiveListView.setAdapter(adapter);

                    // Reached only when parsing succeeds, so a failed parse leaves the progress
                    // indicator showing.
                    LoadingProgress.HideProgress(getActivity());

                    // The listener captures this call's beanList, and position i indexes it
                    // directly, so it always matches the adapter built just above.
                    channelLiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            Log.i("ZhengZhouVideo", "点击了===" + beanList.get(i).channelid);
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            // Video mode takes the programme id under "videoID", while the live
                            // button sends "channelID".
                            intent.putExtra("videoID", beanList.get(i).id);
                            intent.putExtra("channelName",beanList.get(i).name);
                            intent.putExtra("LiveOrVideoOrVoice", "Video");
                            intent.putExtra("type","频道");
                            startActivity(intent);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Empty callbacks: a network failure neither hides the progress indicator nor changes
            // the list.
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

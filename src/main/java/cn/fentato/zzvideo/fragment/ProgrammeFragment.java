/*
 * Shows one channel's page: channel info (name, detail, picture, play count, playback base path)
 * plus, depending on the "type" argument, either a horizontal strip of related videos ("project")
 * or a five-day programme schedule ("Live"). onCreateView binds views with ButterKnife, then
 * initView reads the arguments, registers a broadcast receiver for play-count updates and starts
 * the network requests, and setDateAndWeek labels the day tabs. Each request is an xUtils POST
 * signed with an MD5 of a fixed prefix, a seconds timestamp and an id, and its callback writes
 * straight into the views. PhonePlayBack, filled by the channel info response, is read when a
 * schedule item is tapped to build a recording path, and the day tabs store the chosen day in date
 * and reload the schedule.
 */
package cn.fentato.zzvideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.LiveProgramPlayerActivity;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;
import cn.fentato.zzvideo.activity.VideoMoreListActivity;
import cn.fentato.zzvideo.adapter.HorVideoListAdapter;
import cn.fentato.zzvideo.adapter.LiveListAdapter;
import cn.fentato.zzvideo.bean.LiveListBean;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;
import cn.fentato.zzvideo.widgets.CircleImageView;
import cn.fentato.zzvideo.widgets.MyListView;

import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ProgrammeFragment extends Fragment implements View.OnClickListener {

    private View view;

    private LinearLayout JieMuDan;
    private TextView channelCounts;
    private CircleImageView channelHead;
    private TextView channelName;
    private TextView liveOfTypeName;
    private LinearLayout btnMoreTJ;
    private HorizontalListView videoTJ;
    private TextView LiveDetail;
    private LinearLayout TJVideoLayout;
    private MyListView LiveList;
    private TextView NoData;
    /**
     * Stays null until setChannelInfo succeeds; schedule item clicks check it and show a failure
     * toast instead of playing while it is still null.
     */
    private String PhonePlayBack = null;

    /**
     * The two values are read back in initView; type is compared case-sensitively against
     * "project" and "Live", so any other value shows neither section's content.
     */
    public static ProgrammeFragment newInstance(String channelId, String type){

        ProgrammeFragment fragment = new ProgrammeFragment();

        Bundle bundle=new Bundle();
        bundle.putString("channelId",channelId);
        bundle.putString("type",type);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.fragment_programme, container, false);
        // Must run before initView: the Live branch there calls initBackColor and highlights
        // Today, both of which use @Bind fields that are null until binding.
        ButterKnife.bind(this,view);
        initView(view);
        // Also depends on the ButterKnife-bound day tab TextViews, so it cannot move above the
        // bind call.
        setDateAndWeek();


        return view;
    }



    private void initView(View view) {
        this.JieMuDan = (LinearLayout) view.findViewById(R.id.jiemudan);

        this.channelCounts = (TextView) view.findViewById(R.id.LiveLookCounts);
        this.channelHead = (CircleImageView) view.findViewById(R.id.LiveHead);
        this.channelName = (TextView) view.findViewById(R.id.LiveName);
        this.liveOfTypeName = (TextView) view.findViewById(R.id.liveOfTypeName);
        this.btnMoreTJ = (LinearLayout) view.findViewById(R.id.btnMoreTJ);
        this.videoTJ = (HorizontalListView) view.findViewById(R.id.videoTJ);
        this.LiveDetail = (TextView) view.findViewById(R.id.LiveDetail);
        this.TJVideoLayout = (LinearLayout) view.findViewById(R.id.TJVideoLayout);
        this.LiveList = (MyListView) view.findViewById(R.id.LiveList);
        this.NoData = (TextView) view.findViewById(R.id.NoData);

        this.btnMoreTJ.setOnClickListener(this);

        // Created before any request so the schedule callback can clear and refill it; the same
        // list instance is shared with the adapter and the item click listener.
        this.listBeen = new ArrayList<>();
        // Defaults the selected day to today's MM/dd so the first Live request and the red Today
        // tab agree.
        date = getDate(0);

        // The filter's action is the literal "ProgrammeFragment"; registering on the activity
        // means onDestroy must unregister on the same activity.
        filter = new IntentFilter("ProgrammeFragment");
        receiver = new CountsReceiver();
        getActivity().registerReceiver(receiver, filter);

        // If arguments are missing, channelId and type stay null and are used as such below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.channelId = bundle.getString("channelId");
            this.type = bundle.getString("type");
        }

        // Channel info is requested for both page types, before the type-specific content.
        setChannelInfo(PortUtils.GET_CHANNEL_BY_ID, channelId);
        // Related-video mode: the schedule is hidden, the resource string supplies the aid for the
        // request, and "0" is passed on as the adapter's videoID.
        if(type.equals("project")){
            this.JieMuDan.setVisibility(View.GONE);
            this.TJVideoLayout.setVisibility(View.VISIBLE);
            setVideoMore(PortUtils.GET_ABOUT_VIDEO, getString(R.string.AboutVideoID), "点播", "0", this.videoTJ);
        }
        // Schedule mode: all tabs are reset to white, Today is marked red to match the default
        // date, and today's schedule is loaded.
        if(type.equals("Live")){
            this.JieMuDan.setVisibility(View.VISIBLE);
            this.TJVideoLayout.setVisibility(View.GONE);
            initBackColor();
            this.Today.setBackgroundColor(getResources().getColor(R.color.select_red));
            setLiveList(PortUtils.LIVE_LIST,channelId,date);

        }

    }

    /**
     * Broadcasts "CanScroll" with "false" on touch down and "true" on touch up over the horizontal
     * strip, so a receiver elsewhere can react while the strip is being dragged; other actions
     * such as MOVE or CANCEL send nothing.
     */
    private void initEvent() {
        this.videoTJ.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent();
                        intent.setAction("CanScroll");
                        intent.putExtra("CanScroll", "false");

                        getActivity().sendBroadcast(intent);
                        break;
                    case MotionEvent.ACTION_UP:
                        Intent intent1 = new Intent();
                        intent1.setAction("CanScroll");
                        intent1.putExtra("CanScroll", "true");

                        getActivity().sendBroadcast(intent1);

                        break;

                }
                // Returning false leaves the event unconsumed so the horizontal list still scrolls
                // and handles item taps.
                return false;
            }
        });
    }

    /**
     * Loads the schedule for one channel and one MM/dd day; each successful response replaces
     * listBeen's contents and installs a fresh adapter and click listener, so repeated tab clicks
     * simply overwrite the previous day.
     */
    private void setLiveList(String URL, final String channelId, String date) {
        // Seconds, not milliseconds; the same value feeds both the signature and the timestamp
        // parameter, so they must come from this one variable.
        long time = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(URL);
        // The signature is the MD5 of prefix, timestamp and channel id concatenated in that order;
        // changing the order or the id used changes the sign.
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + time + channelId));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("channelid", channelId);
        params.addBodyParameter("date",date);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "节目单---" + s);
                // Exact string match for the empty-result shape (one object whose "mytest" holds
                // one empty object); any other spelling of an empty result falls through to
                // parsing and yields a one-item or empty list.
                if(!s.equals("[{\"mytest\":[{}]}]")){
                    try {
                        JSONArray jsonArray = JsonUtils.getJSONArrayFromJson(s, "mytest");
                        // Cleared before filling so switching days does not append to the
                        // previously shown day's items.
                        listBeen.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                            LiveListBean liveListBean = new LiveListBean();
                            liveListBean.setId(JsonUtils.getStringFromCode(jsonObjectChild,"id"));
                            liveListBean.setName(JsonUtils.getStringFromCode(jsonObjectChild,"name"));
                            liveListBean.setDay(JsonUtils.getStringFromCode(jsonObjectChild,"day"));
                            liveListBean.setTime(JsonUtils.getStringFromCode(jsonObjectChild,"time"));
                            listBeen.add(liveListBean);
                        }

                        adapter = new LiveListAdapter(getActivity(),listBeen,channelId);
                        LiveList.setAdapter(adapter);
                        LiveList.setVisibility(View.VISIBLE);
                        NoData.setVisibility(View.GONE);

                        // The listener reads listBeen by position at click time, so it always
                        // reflects the most recently loaded day.
                        LiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Log.i("ZhengZhouVideo", "点击了节目单的==" + listBeen.get(position).getName());

                                if(PhonePlayBack!=null){
                                    // Dashes and colons are stripped and the two parts joined,
                                    // e.g. a time "08:30" becomes "0830", giving a name of day
                                    // digits followed by "0830.mp4".
                                    String day = listBeen.get(position).getDay().replace("-","");
                                    String startTime = listBeen.get(position).getTime().replace(":","");

                                    Log.i("ZhengZhouVideo", "DAY_2---" + startTime);
                                    String fileName = day+startTime +".mp4";

                                    // The full path is the channel's playback base, a slash, and
                                    // the derived file name.
                                    String VideoPath = PhonePlayBack +"/"+ fileName;

                                    Intent intent = new Intent(getActivity(),LiveProgramPlayerActivity.class);
                                    intent.putExtra("videoPath",VideoPath);
                                    intent.putExtra("videoName",listBeen.get(position).getName());
                                    startActivity(intent);
                                }else{

                                    ToastUtil.ToastWithImage(getActivity(),0,getString(R.string.GetDataFailed));

                                }

                            }
                        });

                    } catch (JSONException e) {
                        // A parse failure leaves listBeen partly cleared or filled but does not
                        // change which of LiveList and NoData is visible.
                        e.printStackTrace();
                    }
                }else{
                    // Empty sentinel: hide the list and show the no-data text.
                    LiveList.setVisibility(View.GONE);
                    NoData.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network errors and cancellation are shown the same way as an empty schedule.
                LiveList.setVisibility(View.GONE);
                NoData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException e) {
                LiveList.setVisibility(View.GONE);
                NoData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * 获取频道信息
     */
    private void setChannelInfo(String URL, String channelID) {
        // Fetches the channel record signed over the channel id (same signing scheme as
        // setLiveList) and fills the header views; it runs asynchronously, so PhonePlayBack is
        // only available once this response arrives.
        long time = System.currentTimeMillis() / 1000;

        RequestParams params = new RequestParams(URL);
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + time + channelID));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("id", channelID);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "直播详情Json==" + result);

                JSONObject jsonObject = null;
                try {
                    jsonObject = JsonUtils.getJSONObjectFromJson(result, "mytest");
                    // name, detail and apppic are URL-decoded as UTF-8, while name1, playcount and
                    // phoneplayback are read as they come.
                    String name = URLDecoder.decode(jsonObject.getString("name"), "UTF-8");
                    String detail = URLDecoder.decode(jsonObject.getString("detail"), "UTF-8");
                    String pic = URLDecoder.decode(jsonObject.getString("apppic"), "UTF-8");
                    String typeName = JsonUtils.getStringFromCode(jsonObject,"name1");
                    String count = JsonUtils.getStringFromCode(jsonObject, "playcount");
                    PhonePlayBack = JsonUtils.getStringFromCode(jsonObject,"phoneplayback");

                    Log.i("ZhengZhouVideo", "直播的信息\t\n名字--" + name + "\t\n图片---" + pic);

                    // RGB_565 uses two bytes per pixel instead of four, and FIT_XY stretches both
                    // placeholder and image to the view bounds.
                    ImageOptions options = new ImageOptions.Builder()
                            .setUseMemCache(true)
                            .setConfig(Bitmap.Config.RGB_565)
                            .setIgnoreGif(false)
                            .setLoadingDrawableId(R.mipmap.im_skin_icon_imageload_default)
                            .setFailureDrawableId(R.mipmap.im_skin_icon_imageload_failed)
                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();

                    // Two tab characters and the word "直播" are appended after the channel name.
                    channelName.setText(name + "\t\t直播");
                    liveOfTypeName.setText(typeName);
                    LiveDetail.setText(detail);
                    // This initial count is later replaced whenever CountsReceiver gets a matching
                    // broadcast.
                    channelCounts.setText(count);

                    // If AndroidUtil.containsAny finds "http" in pic, it is bound as a full URL;
                    // otherwise PortUtils.BASE_IMG is put in front of it.
                    if (AndroidUtil.containsAny(pic, "http")) {
                        x.image().bind(channelHead, pic, options);
                    } else {
                        x.image().bind(channelHead, PortUtils.BASE_IMG + pic, options);
                    }
                } catch (JSONException e) {
                    // Any exception stops the remaining view updates after the failing line; views
                    // already set keep their new values.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored here, so the header keeps whatever the layout shows by default.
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
     * 获取相关视频并填充到横向列表
     */
    private void setVideoMore(String URL, String profileID, final String type, final String videoID, final HorizontalListView listView) {
        // Signs over profileID, sends it as "aid" with "top" set to "0", and fills the given
        // horizontal list; the type parameter is not read inside this method.
        long time = System.currentTimeMillis() / 1000;

        RequestParams params = new RequestParams(URL);
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + time + profileID));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("aid", profileID);
        params.addBodyParameter("top", "0");

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "选集视频---" + result);
                // Same empty-result sentinel as the schedule; on a match the strip is simply left
                // without an adapter.
                if(!result.equals("[{\"mytest\":[{}]}]")){
                    try {
                        final List<VideoBean> list = new ArrayList<>();
                        // Parsed directly rather than via JsonUtils: first element of the outer
                        // array, then its "mytest" array.
                        JSONArray jsonArray = new JSONArray(result);
                        JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("mytest");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject = jsonArray1.getJSONObject(i);
                            VideoBean videoBean = new VideoBean();
                            videoBean.setId(JsonUtils.getStringFromCode(jsonObject, "mid"));
                            videoBean.setName(JsonUtils.getStringFromCode(jsonObject,"ItemName1"));
                            videoBean.setPic(JsonUtils.getStringFromCode(jsonObject,"pic"));
                            videoBean.setAddtime(JsonUtils.getStringFromCode(jsonObject,"time1"));
                            videoBean.setSortname(JsonUtils.getStringFromCode(jsonObject,"msort"));
                            list.add(videoBean);
                        }
                        listView.setAdapter(new HorVideoListAdapter(getActivity(), list, videoID));

                        // list is final so the click listener can look items up by position after
                        // this callback returns.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                                // These extra keys and values are what MediaPlayerActivity is
                                // given for video-on-demand playback; renaming any key here
                                // changes what that activity receives.
                                intent.putExtra("VideoFragment点播", "true");
                                intent.putExtra("sortID", list.get(position).getSortname());
                                intent.putExtra("videoID", list.get(position).getId());
                                intent.putExtra("channelName", list.get(position).getName());
                                intent.putExtra("LiveOrVideoOrVoice", "Video");
                                intent.putExtra("type", "点播");
                                startActivity(intent);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    /**
     * Undoes initView's registration and ButterKnife's binding; the receiver must be unregistered
     * on the same activity it was registered on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        ButterKnife.unbind(this);

    }

    /**
     * Only btnMoreTJ is wired to this listener; the channel id is passed as sortID to the list
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMoreTJ:
                Intent intent = new Intent(getActivity(), VideoMoreListActivity.class);
                intent.putExtra("sortID", channelId);
                intent.putExtra("listName", "视频选集");
                startActivity(intent);
                // Called right after startActivity so the slide animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;

        }
    }


    /**
     * Both are created in initView and the receiver lives until onDestroy.
     */
    CountsReceiver receiver;
    IntentFilter filter;

    /**
     * Reacts only when the broadcast's "fragment" extra equals "ProgrammeFragment"; the
     * constant-first equals avoids a null check, and the "counts" extra replaces the play count
     * text.
     */
    class CountsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ProgrammeFragment".equals(intent.getStringExtra("fragment"))){
                channelCounts.setText(intent.getStringExtra("counts"));
            }

        }
    }

    /**
     * Set from the arguments in initView; channelId is reused for every schedule request and the
     * more-videos button.
     */
    private String channelId;
    private String type;


    /**
     * Five day tabs, each a container plus a weekday label and a date label, for offsets -2 to +2
     * from today.
     */
    @Bind(R.id.TwoDayAgoWeek)
    TextView TwoDayAgoWeek;
    @Bind(R.id.TwoDayAgoDate)
    TextView TwoDayAgoDate;
    @Bind(R.id.TwoDayAgo)
    LinearLayout TwoDayAgo;
    @Bind(R.id.OneDayAgoWeek)
    TextView OneDayAgoWeek;
    @Bind(R.id.OneDayAgoDate)
    TextView OneDayAgoDate;
    @Bind(R.id.OneDayAgo)
    LinearLayout OneDayAgo;
    @Bind(R.id.TodayWeek)
    TextView TodayWeek;
    @Bind(R.id.TodayDate)
    TextView TodayDate;
    @Bind(R.id.Today)
    LinearLayout Today;
    @Bind(R.id.OneDayLaterWeek)
    TextView OneDayLaterWeek;
    @Bind(R.id.OneDayLaterDate)
    TextView OneDayLaterDate;
    @Bind(R.id.OneDayLater)
    LinearLayout OneDayLater;
    @Bind(R.id.TwoDayLaterWeek)
    TextView TwoDayLaterWeek;
    @Bind(R.id.TwoDayLaterDate)
    TextView TwoDayLaterDate;
    @Bind(R.id.TwoDayLater)
    LinearLayout TwoDayLater;

    /**
     * Holds the MM/dd of the selected tab and is sent as the schedule request's date.
     */
    private String date;
    LiveListAdapter adapter;

    List<LiveListBean> listBeen;

    /**
     * All five tab handlers follow one pattern: reset every tab to white, mark the clicked one
     * red, store its offset's date, reload the schedule.
     */
    @OnClick(R.id.TwoDayAgo)
    public void onTwoDayAgoClicked() {
        Log.i("ZhengZhouVideo","点击了两天前---"+getDate(-2));
        // Resetting first guarantees exactly one tab is red after the click.
        initBackColor();
        this.TwoDayAgo.setBackgroundColor(getResources().getColor(R.color.select_red));
        date = getDate(-2);
        setLiveList(PortUtils.LIVE_LIST,channelId,date);
    }



    @OnClick(R.id.OneDayAgo)
    public void onOneDayAgoClicked() {
        Log.i("ZhengZhouVideo","点击了一天前---"+getDate(-1));
        initBackColor();
        this.OneDayAgo.setBackgroundColor(getResources().getColor(R.color.select_red));
        date = getDate(-1);
        setLiveList(PortUtils.LIVE_LIST,channelId,date);
    }

    @OnClick(R.id.Today)
    public void onTodayClicked() {
        Log.i("ZhengZhouVideo","点击了今天---"+getDate(0));
        initBackColor();
        this.Today.setBackgroundColor(getResources().getColor(R.color.select_red));
        date = getDate(0);
        setLiveList(PortUtils.LIVE_LIST,channelId,date);
    }

    @OnClick(R.id.OneDayLater)
    public void onOneDayLaterClicked() {
        Log.i("ZhengZhouVideo","点击了一天后---"+getDate(1));
        initBackColor();
        this.OneDayLater.setBackgroundColor(getResources().getColor(R.color.select_red));
        date = getDate(1);
        setLiveList(PortUtils.LIVE_LIST,channelId,date);
    }

    @OnClick(R.id.TwoDayLater)
    public void onTwoDayLaterClicked() {
        Log.i("ZhengZhouVideo","点击了两天后---"+getDate(2));
        initBackColor();
        this.TwoDayLater.setBackgroundColor(getResources().getColor(R.color.select_red));
        date = getDate(2);
        setLiveList(PortUtils.LIVE_LIST,channelId,date);
    }

    /**
     * Sets all five day tab containers to white; callers then colour the selected tab.
     */
    private void initBackColor(){
        this.TwoDayAgo.setBackgroundColor(getResources().getColor(R.color.white));
        this.OneDayAgo.setBackgroundColor(getResources().getColor(R.color.white));
        this.Today.setBackgroundColor(getResources().getColor(R.color.white));
        this.OneDayLater.setBackgroundColor(getResources().getColor(R.color.white));
        this.TwoDayLater.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Today's date label shows "今天" instead of its date, while its weekday label is still
     * computed.
     */
    private void setDateAndWeek(){
        TwoDayAgoDate.setText(getDate(-2));
        OneDayAgoDate.setText(getDate(-1));
        TodayDate.setText("今天");
        OneDayLaterDate.setText(getDate(1));
        TwoDayLaterDate.setText(getDate(2));

        TwoDayAgoWeek.setText(getWeek(-2));
        OneDayAgoWeek.setText(getWeek(-1));
        TodayWeek.setText(getWeek(0));
        OneDayLaterWeek.setText(getWeek(1));
        TwoDayLaterWeek.setText(getWeek(2));

    }

    /**
     * Adds dayFlag days to now, with Calendar rolling across month and year ends, and formats as
     * two-digit month, slash, two-digit day.
     */
    private String getDate(int dayFlag){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayFlag);
        SimpleDateFormat f = new SimpleDateFormat("MM/dd");
        // "MM/dd" always yields five characters, so substring(0,5) returns the whole string.
        return f.format(c.getTime()).substring(0,5);
    }



    /**
     * Shifts now by dayFlag days and maps the weekday to its Chinese name.
     */
    private String getWeek(int dayFlag) {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayFlag);
        Date date = c.getTime();

        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar cal = Calendar.getInstance();

        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0..6, matching the
        // array that starts with Sunday, e.g. Monday is 2, index 1, "星期一".
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (week_index < 0) {

            week_index = 0;

        }

        return weeks[week_index];

    }

}

/*
 * Plays a live channel, a programme stream ("project") or an on-demand video in an IjkPlayerView,
 * with a two-page ViewPager under the player: a programme or video list first, then comments. The
 * caller passes the mode and the channel or video id in the intent. initUI reads these, opens the
 * user and history databases, registers three broadcast receivers and calls prepareData, which
 * builds the pages and fires a signed request whose success callback starts the player. Fields
 * shared across callbacks (getIntent, list, fragmentAdapter, PlayID, scid, phone) connect loading,
 * refreshing, collecting and sharing. Broadcasts from the fragments and the player switch full
 * screen and swap in another chosen video.
 */
package cn.fentato.zzvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.FragmentAdapter;
import cn.fentato.zzvideo.bean.CommitsBean;
import cn.fentato.zzvideo.db.HistoryHelper;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.fragment.CommitListFragment;
import cn.fentato.zzvideo.fragment.ProgrammeFragment;
import cn.fentato.zzvideo.fragment.VideoFragment;
import cn.fentato.zzvideo.utils.ACache;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.ChannelVideoAddCounts;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.LoadingProgress;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;
import cn.fentato.zzvideo.widgets.CircleImageView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.dl7.player.media.IjkPlayerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MediaPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    //接口签名用的密钥
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * The player is started only from network callbacks (setLiveData, getVideoInfo,
     * setVideoFragmentClickVideo), each calling init() before setting the title and path.
     */
    private IjkPlayerView mPlayerView;
    private FrameLayout videoLayout;
    private LinearLayout videoLayoutMain;
    private RelativeLayout layout_actionBar;
    private String testUrl = "http://203.0.113.40:1935/live2/ch2-300k.stream/playlist.m3u8";
    /**
     * The intent that drives prepareData; ChooseVideoPlayReceiver replaces it, so later refreshes
     * and onDestroy read the last chosen video's extras.
     */
    private Intent getIntent;
    /**
     * 计时器
     */
    private long firstTime = 0;
    /**
     * 注册进入和退出全屏广播接收器
     */
    private IsFullScreenBroadCastReceiver receiver;
    /**
     * Holds the tab bar and pager; hidden in landscape full screen and shown again on return to
     * portrait.
     */
    private LinearLayout comments_all;

    private ViewPager viewPager;
    private CircleImageView programImg, commitsImg;
    private TextView program, commits, layout_title;
    private TextView btnCollectText;
    private RelativeLayout programLayout, commitsLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ImageView back, btnCollect, btnShare;

    //当前进入时是点播还是直播还是音频
    private String LiveOrVideoOrVoice = "";
    //频道ID
    private String channelID;
    //当前观看的频道名字
    private String channelName;
    private View actionBar;
    //分享
    private String VideoId = "";
    private String videoPath;
    private String VideoName;
    private String VideoDetail;
    //数据库
    private ACache aCache;
    private UserHelper helper;
    private HistoryHelper historyHelper;
    private SQLiteDatabase read, historyRead, historyWrite;//读数据
    private String phone;
    /**
     * Video id last requested by getVideoInfo; the collect button sends this id when adding a
     * collection.
     */
    private String PlayID;
    private String sid;

    /**
     * Collection state from the server: "0" means not collected, any other value is the collection
     * id that DisCollection sends to remove it.
     */
    private String scid;
    /**
     * In the "频道" case this holds the sort id from the intent rather than a single video's id.
     */
    private String videoID;

    //分享回调
    private UMShareListener umShareListener = new UMShareListener() {
        // Each outcome of the share sheet only shows a toast naming the platform; errors also log
        // the message.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(MediaPlayerActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MediaPlayerActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MediaPlayerActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    //现在的时间
    long time;
    /**
     * Backing list of the pager's pages; index 0 is the programme or video page and index 1 is
     * comments, matching onPageSelected and onClick.
     */
    private List<Fragment> list;
    FragmentAdapter fragmentAdapter;
    List<CommitsBean> beanList;

    /**
     * initUI must run first: it sets LiveOrVideoOrVoice and getIntent, which both checks below
     * read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        initUI();
        // Live and project screens report a viewer joining with type "0"; onDestroy sends type "1"
        // for the same channel.
        if (LiveOrVideoOrVoice.equals("Live") || LiveOrVideoOrVoice.equals("project")) {
            channelID = getIntent.getStringExtra("channelID");
            addLookCounts(PortUtils.LOOKING_PEOPLE, channelID, "0");
        }
        if (LiveOrVideoOrVoice.equals("Video")) {
            videoID = getIntent.getStringExtra("videoID");
            // Only direct on-demand entries ("点播") bump the play count here; channel entries hand
            // videoID to ChannelVideoAddCounts with the first-video endpoint.
            if (getIntent.getStringExtra("type").equals("点播")) {
                AddLookedCounts(PortUtils.ADD_VIDEO_COUNTS, videoID);
            } else {
                ChannelVideoAddCounts.setVideoData(PortUtils.GET_FIRST_VIDEO, videoID);
            }
        }
    }

    /**
     * Binds views and listeners, registers receivers, reads intent extras and the stored phone,
     * then builds the pages through prepareData.
     */
    private void initUI() {
        mPlayerView = (IjkPlayerView) findViewById(R.id.player_view);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
        videoLayoutMain = (LinearLayout) findViewById(R.id.videoLayoutMain);
        comments_all = (LinearLayout) findViewById(R.id.comments_all);
        viewPager = (ViewPager) findViewById(R.id.playerViewPager);
        programImg = (CircleImageView) findViewById(R.id.programImg);
        commitsImg = (CircleImageView) findViewById(R.id.commitsImg);
        program = (TextView) findViewById(R.id.program);
        commits = (TextView) findViewById(R.id.commits);
        programLayout = (RelativeLayout) findViewById(R.id.programLayout);
        commitsLayout = (RelativeLayout) findViewById(R.id.commitsLayout);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLayout);
        back = (ImageView) findViewById(R.id.back);
        layout_title = (TextView) findViewById(R.id.layout_title);
        actionBar = findViewById(R.id.actionBar);
        layout_actionBar = (RelativeLayout) findViewById(R.id.layout_actionBar);
        btnCollect = (ImageView) findViewById(R.id.BtnCollect);
        btnCollectText = (TextView) findViewById(R.id.BtnCollectText);
        btnShare = (ImageView) findViewById(R.id.BtnShare);
        back.setOnClickListener(this);
        layout_title.setOnClickListener(this);
        programLayout.setOnClickListener(this);
        commitsLayout.setOnClickListener(this);
        btnCollect.setOnClickListener(this);

        // Every registerReceiver below is matched by an unregisterReceiver in onDestroy.
        beanList = new ArrayList<>();
        receiver = new IsFullScreenBroadCastReceiver();
        //接收进入和退出全屏的广播
        IntentFilter filter = new IntentFilter("MediaPlayerActivity");
        // Full-screen enter/exit requests arrive on action "MediaPlayerActivity" and are handled
        // by IsFullScreenBroadCastReceiver.
        registerReceiver(receiver, filter);
        //接收从列表中选择的点播视频
        videoPlayReceiver = new ChooseVideoPlayReceiver();
        IntentFilter intentFilter = new IntentFilter("VideoFragment");
        // A video chosen in VideoFragment arrives on action "VideoFragment" and rebuilds the pages
        // through ChooseVideoPlayReceiver.
        registerReceiver(videoPlayReceiver, intentFilter);
        canViewPagerScrollReceiver = new CanViewPagerScrollReceiver();
        canScrollFilter = new IntentFilter("CanScroll");
        registerReceiver(canViewPagerScrollReceiver, canScrollFilter);
        getIntent = getIntent();
        LiveOrVideoOrVoice = getIntent.getStringExtra("LiveOrVideoOrVoice");
        channelName = getIntent.getStringExtra("channelName");
        aCache = ACache.get(this);
        // The phone number stored in the user database identifies the signed-in user; an empty or
        // null value makes the collect button open login.
        helper = new UserHelper(this, "user", null, 1);
        read = helper.getReadableDatabase();
        //得到手机号
        phone = UserHelper.getUserName(read);

        // Separate readable and writable handles are kept because HistoryHelper.AddHistory takes
        // both when recording a watched video.
        historyHelper = new HistoryHelper(this, "history", null, 1);
        historyRead = historyHelper.getReadableDatabase();
        historyWrite = historyHelper.getWritableDatabase();
        Log.i("ZhengZhouVideo", "手机号--" + phone);
        // Runs after LiveOrVideoOrVoice, channelName and phone are set, since prepareData and
        // getVideoInfo use all three.
        prepareData(getIntent);
        //定义正在显示的时候每隔三秒发一个消息
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Every 3000 ms posts message 0 to mHandler so landscape full screen is re-applied
                // if the system bars came back; the loop ends once onPause or onDestroy clears
                // toolBarIsShow, after at most one more sleep.
                while (toolBarIsShow) {
                    try {
                        // Sleeping on this background thread keeps the main thread free; the UI
                        // change itself happens in mHandler on the main thread.
                        sleep(3000);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();


        //设置刷新控件


        refreshLayout.setLoadMoreEnable(false);
        // Load-more is off above; pulling down is used only to retry the info request after a
        // failure, as the error toasts suggest.
        refreshLayout.setPullToRefresh(false);
        // checkCanDoRefresh always allows the pull; onRefreshBegin decides whether to reload.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.i("ZhengZhouVideo", "下拉刷新");
                // Reloading rebuilds the pages and restarts the player, so it runs only when
                // nothing is playing; in both branches the header is closed right away because the
                // reload continues in the background.
                if (!mPlayerView.isPlaying()) {
                    prepareData(getIntent);
                    frame.refreshComplete();
                } else {
                    ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.CanNotRefresh));
                    frame.refreshComplete();
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the programme tab filled and its icon; page 1 does the same for
                // comments, and the other tab gets the outlined background.
                switch (position) {
                    case 0:
                        programImg.setVisibility(View.VISIBLE);
                        programLayout.setBackground(getResources().getDrawable(R.drawable.white_mach_round_solid_layout));
                        commitsImg.setVisibility(View.GONE);
                        commitsLayout.setBackground(getResources().getDrawable(R.drawable.white_mach_round_stroke_layout));
                        break;
                    case 1:
                        programImg.setVisibility(View.GONE);
                        programLayout.setBackground(getResources().getDrawable(R.drawable.white_mach_round_stroke_layout));
                        commitsImg.setVisibility(View.VISIBLE);
                        commitsLayout.setBackground(getResources().getDrawable(R.drawable.white_mach_round_solid_layout));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //按直播、点播或节目分别准备页面
    private void prepareData(Intent getIntent) {
        //准备数据
        list = new ArrayList<>();
        list.clear();
        // A new list and adapter are made on every call, so pages from an earlier call are dropped
        // rather than appended to.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(fragmentAdapter);
        // A mode other than "Live", "Video" or "project" leaves both pages empty and sends no
        // request.
        if (LiveOrVideoOrVoice.equals("Live")) {
            //直播时隐藏Seekbar
            Intent intent = new Intent();
            intent.setAction("IsSeekBarGone");
            intent.putExtra("GONE", "true");
            // Tells the player controls to hide the seek bar, since a live stream has no fixed
            // length; the video branch sends "false" to show it.
            sendBroadcast(intent);
            //如果是直播跳转到这来的
            channelID = getIntent.getStringExtra("channelID");
            layout_title.setText(channelName);
            program.setText(getString(R.string.live));
            // Both pages are keyed by channelID; the comment list uses the "live" kind with the
            // page and page-size values from resources.
            ProgrammeFragment programmeFragment = ProgrammeFragment.newInstance(channelID, "Live");
            list.add(programmeFragment);
            CommitListFragment commitListFragment = CommitListFragment.newInstance(channelID,
                    getString(R.string.page), getString(R.string.pageSize), "live");
            list.add(commitListFragment);
            fragmentAdapter.notifyDataSetChanged();
            // Fetches the channel's stream info; the player starts in its success callback.
            setLiveData(PortUtils.GET_CHANNEL_BY_ID, channelID);
        } else if (LiveOrVideoOrVoice.equals("Video")) {
            Intent intent = new Intent();
            intent.setAction("IsSeekBarGone");
            intent.putExtra("GONE", "false");
            sendBroadcast(intent);
            videoID = getIntent.getStringExtra("videoID");
            Log.i("ZhengZhouVideo", "选择的点播ID==" + videoID);
            layout_title.setText(channelName);
            program.setText(getString(R.string.On_Demand));
            // "点播" means a single video: pages are built at once and details fetched; "频道" means
            // videoID carries a sort id and the pages wait for the latest video in that sort.
            if (getIntent.getStringExtra("type").equals("点播")) {
                String sid = getIntent.getStringExtra("sid");
                Log.i("ZhengZhouVideo", "收到的sortID==" + sid);
                Log.i("点击的视频--", "ID===" + videoID + "\t\tsid==" + sid);
                VideoFragment videoFragment = VideoFragment.newInstance(videoID, sid, "点播");
                list.add(videoFragment);
                CommitListFragment commitListFragment = CommitListFragment.newInstance(videoID,
                        getString(R.string.page), getString(R.string.pageSize), "video");
                list.add(commitListFragment);
                fragmentAdapter.notifyDataSetChanged();
                // An empty phone is sent when not signed in, so the reply still arrives, with scid
                // telling whether this user collected the video.
                if (phone != null && !phone.equals("")) {
                    getVideoInfo(PortUtils.GET_DEMANDED, videoID, phone);
                } else {
                    getVideoInfo(PortUtils.GET_DEMANDED, videoID, "");
                }
            } else if (getIntent.getStringExtra("type").equals("频道")) {
                Log.i("ZhengZhouVideo", "VideoFragment选择的频道ID==" + videoID);
                // The pages for this case are added later in setVideoData's success callback, so
                // both stay empty until that reply arrives.
                setVideoData(PortUtils.GET_FIRST_VIDEO, videoID);
            }
        }  else if (LiveOrVideoOrVoice.equals("project")) {
            //隐藏Seekbar
            Intent intent = new Intent();
            intent.setAction("IsSeekBarGone");
            intent.putExtra("GONE", "true");
            sendBroadcast(intent);
            channelID = getIntent.getStringExtra("channelID");
            layout_title.setText(channelName);
            program.setText(getString(R.string.live));
            // Same as the live branch except the programme page is created with "project"; the
            // comment list still uses the "live" kind.
            ProgrammeFragment programmeFragment = ProgrammeFragment.newInstance(channelID, "project");
            list.add(programmeFragment);
            CommitListFragment commitListFragment = CommitListFragment.newInstance(channelID,
                    getString(R.string.page), getString(R.string.pageSize), "live");
            list.add(commitListFragment);
            fragmentAdapter.notifyDataSetChanged();
            setLiveData(PortUtils.GET_CHANNEL_BY_ID, channelID);
        }
    }

    //添加点播人数
    private void AddLookedCounts(String url, final String videoID) {
        // Every request built here is signed the same way: seconds since the epoch plus an id,
        // MD5-hashed after the key. For example 1234567890123 ms gives timestamp 1234567890 and
        // sign md5(key + "1234567890" + id).
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        // The server can only check the sign if the timestamp sent below is the same value used
        // here, so both come from the one time variable.
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + videoID));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("vid", videoID);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "观看数添加--" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // The reply is only logged; nothing else in the activity reads the updated
                    // count.
                    if (object.getString("code").equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches a live or project channel by id, then fills the share fields and starts the player
     * with the channel's "phoneurl" address.
     */
    private void setLiveData(String url, final String id) {
        Log.i("ZhengZhouVideo", "直播ID==" + id);
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        // The shared time field is overwritten by each request; it is read only while building
        // that request, so overlapping calls do not mix timestamps.
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + id));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("id", id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "获取直播信息===" + s);
                // Hides a loading indicator shown elsewhere; the error and cancel paths below
                // leave it untouched.
                LoadingProgress.HideProgress(MediaPlayerActivity.this);
                // The channel record sits under "mytest" in the reply; id, address, detail and
                // name are read from it.
                JSONObject object = JsonUtils.getJSONObjectFromJson(s, "mytest");
                VideoId = JsonUtils.getStringFromCode(object, "id");
                videoPath = JsonUtils.getStringFromCode(object, "phoneurl");
                VideoDetail = JsonUtils.getStringFromCode(object, "detail");
                VideoName = JsonUtils.getStringFromCode(object, "name");
                // Share appears only once data has loaded, so showShare always gets the fetched
                // name and detail.
                btnShare.setVisibility(View.VISIBLE);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShare("https://www.baidu.com", VideoName, VideoDetail);
                    }
                });
                mPlayerView
                        .init()
                        .setTitle(VideoName)
                        .setVideoPath(videoPath)
                        .setMediaQuality(3);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Failure only shows a toast; the user retries with a pull-down, which
                // onRefreshBegin allows while nothing plays.
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, "视频信息获取失败，下拉重新获取");
            }

            @Override
            public void onCancelled(CancelledException e) {
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, "视频信息度取失败，下拉重新获取");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取频道最新一期视频
    private void setVideoData(String url, final String id) {
        // Asks for the newest video in sort id; on success builds the video and comment pages for
        // that video and fetches its details.
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + id));
        params.addBodyParameter("timestamp", String.valueOf(time));
        // This endpoint takes the id as "sortid", unlike the "id" or "vid" names used by the other
        // calls.
        params.addBodyParameter("sortid", id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "sortID---" + id + "---最新一期视频--" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // A code other than "1" leaves the pages empty and shows nothing to the user.
                    if (object.getString("code").equals("1")) {
                        String videoId = object.getString("id");
                        // The video page gets the returned video id plus the original sort id and
                        // the "频道" type.
                        VideoFragment videoFragment = VideoFragment.newInstance(videoId, id, "频道");
                        // Adds to the list prepareData created just before this request, which is
                        // the list fragmentAdapter is bound to.
                        list.add(videoFragment);
                        CommitListFragment commitListFragment = CommitListFragment.newInstance(videoId,
                                getString(R.string.page), getString(R.string.pageSize), "video");
                        list.add(commitListFragment);
                        fragmentAdapter.notifyDataSetChanged();
                        if (phone != null && !phone.equals("")) {
                            getVideoInfo(PortUtils.GET_DEMANDED, videoId, phone);
                        } else {
                            getVideoInfo(PortUtils.GET_DEMANDED, videoId, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, "视频信息获取失败，下拉重新获取");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads one on-demand video's details with a GET request, sets the collect icon from scid,
     * wires share, writes a history row and starts the player.
     */
    private void getVideoInfo(String url, final String videoId, String phone) {
        // Stored before the request is sent, so a collect tap targets this video even while the
        // reply is pending or after it fails.
        PlayID = videoId;
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + videoId));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("id", videoId);
        params.addBodyParameter("phone", phone);
        Log.i("ZhengZhouVideo", "获取点播信息");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "点播信息--" + s + "====" + videoId);
                try {
                    JSONObject object = new JSONObject(s);
                    // The play address comes from the "vIosurl" field of the reply.
                    String videoPath = JsonUtils.getStringFromCode(object, "vIosurl");
                    final String name = JsonUtils.getStringFromCode(object, "name");
                    JsonUtils.getStringFromCode(object, "sort");
                    String pic = JsonUtils.getStringFromCode(object, "pic");
                    final String detail = JsonUtils.getStringFromCode(object, "detail");
                    // The button is shown only after scid is known, so onClick's scid check has a
                    // value to compare.
                    scid = JsonUtils.getStringFromCode(object, "scid");
                    btnCollect.setVisibility(View.VISIBLE);
                    btnCollectText.setVisibility(View.VISIBLE);
                    // "0" gives the outline icon (not collected); any other scid gives the red
                    // icon.
                    if (scid.equals("0")) {
                        btnCollect.setImageResource(R.mipmap.collect_1);
                    } else {
                        btnCollect.setImageResource(R.mipmap.red_collect);
                    }
                    btnShare.setVisibility(View.VISIBLE);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showShare("https://www.baidu.com", name, detail);
                        }
                    });
                    // Each successful load records the video in history with the current local
                    // time, as a "yyyy-MM-dd HH:mm:ss" string.
                    String currentTime = getCurrentDate();
                    HistoryHelper.AddHistory(historyWrite, historyRead, videoId, name, pic, currentTime);
                    mPlayerView
                            .init()
                            .setTitle(name)
                            .setVideoPath(videoPath)
                            .setMediaQuality(3);

                    Log.i("ZhengZhouVideo", "播放地址--" + videoPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, "视频信息获取失败，下拉重新获取");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Formats the current local time for history rows; the pattern is always 19 characters, so the
     * substring keeps the whole text.
     */
    private String getCurrentDate() {
        //当前时间
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(c.getTime()).substring(0, 19);
    }

    /**
     * Swaps in a video chosen from a list: shows the seek bar, replaces both pages, then posts a
     * detail request and starts the player with orientation and danmaku turned on.
     */
    private void setVideoFragmentClickVideo(String url, String sortID, final String videoID, String type) {
        Intent intent = new Intent();
        intent.setAction("IsSeekBarGone");
        intent.putExtra("GONE", "false");
        sendBroadcast(intent);
        // Clears the existing list in place, so the adapter bound in prepareData keeps its backing
        // list and only needs notifyDataSetChanged.
        list.clear();
        VideoFragment videoFragment = VideoFragment.newInstance(videoID, sortID, type);
        list.add(videoFragment);
        CommitListFragment commitListFragment = CommitListFragment.newInstance(videoID,
                getString(R.string.page), getString(R.string.pageSize), "video");
        list.add(commitListFragment);
        fragmentAdapter.notifyDataSetChanged();
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + videoID));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("id", videoID);
        // Uses the phone field as is, so a signed-out user sends whatever phone currently holds.
        params.addBodyParameter("phone", phone);
        Log.i("ZhengZhouVideo", "获取videoFragment发送的点播信息");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "videoFragment发送的点播信息--" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    String videoPath = JsonUtils.getStringFromCode(object, "vIosurl");
                    String name = JsonUtils.getStringFromCode(object, "name");
                    scid = JsonUtils.getStringFromCode(object, "scid");
                    btnCollect.setVisibility(View.VISIBLE);
                    btnCollectText.setVisibility(View.VISIBLE);
                    if (scid.equals("0")) {
                        btnCollect.setImageResource(R.mipmap.collect_1);
                    } else {
                        btnCollect.setImageResource(R.mipmap.red_collect);
                    }
                    mPlayerView
                            .init()
                            .setTitle(name)
                            .setVideoPath(videoPath)
                            .enableOrientation()
                            .enableDanmaku()
                            .setMediaQuality(3);

                    Log.i("ZhengZhouVideo", "播放地址--" + videoPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Adds videoId to the user's collection; only code "1" with msg "ok!" counts as success and
     * stores the new collection id in scid.
     */
    private void Collection(String url, final String videoId, String phone) {
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + videoId));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("vid", videoId);
        params.addBodyParameter("phone", phone);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "收藏返回的Json--" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Any other code or msg resets scid to "0" and the outline icon, so the next
                    // tap tries to collect again.
                    if (object.getString("code").equals("1")) {
                        if (object.getString("msg").equals("ok!")) {
                            scid = JsonUtils.getStringFromCode(object, "scid");
                            btnCollect.setImageResource(R.mipmap.red_collect);
                            ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.SuccessCollect));
                        } else {
                            scid = "0";
                            btnCollect.setImageResource(R.mipmap.collect_1);
                            ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.FailedCollect));
                        }
                    } else {
                        scid = "0";
                        btnCollect.setImageResource(R.mipmap.collect_1);
                        ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.FailedCollect));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.FailedCollect));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Removes a collection by its id; success sets scid to "0", and a rejected reply puts the id
     * back so the icon stays red.
     */
    private void DisCollection(String url, final String id) {
        time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        // The sign uses the scid field while the body sends id; onClick passes scid as id, so both
        // carry the same value there.
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + scid));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("id", id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "取消收藏返回的Json--" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("code").equals("1")) {
                        if (object.getString("msg").equals("ok!")) {
                            scid = "0";
                            btnCollect.setImageResource(R.mipmap.collect_1);
                            ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.SuccessDisCollect));
                        } else {
                            // Restores the state from before the tap, so a retry sends the same
                            // collection id again.
                            scid = id;
                            btnCollect.setImageResource(R.mipmap.red_collect);
                            ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.FailedDisCollect));
                        }
                    } else {
                        scid = id;
                        btnCollect.setImageResource(R.mipmap.red_collect);
                        ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.FailedDisCollect));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, getString(R.string.FailedDisCollect));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Handles back, collect and the two tab buttons; the tab buttons move the pager with
     * animation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.BtnCollect:
                // Collecting needs a signed-in phone; otherwise login is opened, and onResume
                // re-reads the phone after returning.
                if (phone != null && !phone.equals("")) {
                    // scid decides the direction of the toggle: "0" adds PlayID to the collection,
                    // anything else removes collection scid.
                    if (scid.equals("0")) {
                        Collection(PortUtils.COLLECT, PlayID, phone);
                    } else {
                        DisCollection(PortUtils.DIS_COLLECT, scid);
                    }
                } else {
                    AndroidUtil.toLogin(MediaPlayerActivity.this);
                }
                break;
            case R.id.programLayout:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.commitsLayout:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    /**
     * Resumes the player and re-reads the phone so a login done on another screen counts right
     * away for collect and info requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
        phone = UserHelper.getUserName(read);
    }

    /**
     * Pauses the player if the view exists and stops the 3-second full-screen thread by clearing
     * its loop flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null)
            mPlayerView.onPause();
        toolBarIsShow = false;
    }

    /**
     * Live and project viewers are reported leaving (type "1") before teardown, using the
     * channelID from the current intent.
     */
    @Override
    protected void onDestroy() {
        if (LiveOrVideoOrVoice.equals("Live") || LiveOrVideoOrVoice.equals("project")) {
            channelID = getIntent.getStringExtra("channelID");
            addLookCounts(PortUtils.LOOKING_PEOPLE, channelID, "1");
        }
        super.onDestroy();
        // Empties the cached "commits" entry so the next player screen does not read comments from
        // this one.
        aCache.put("commits", "");
        // Each receiver registered in initUI is removed here; skipping one would leak the receiver
        // with this activity.
        unregisterReceiver(receiver);
        unregisterReceiver(videoPlayReceiver);
        unregisterReceiver(canViewPagerScrollReceiver);
        toolBarIsShow = false;
    }

    /**
     * Handles the back key itself and returns true without calling super, so the key is consumed
     * in both orientations.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        //屏幕处于横屏状态
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //如果两次点击的时间不超过两秒（确定用户想要推出横屏），将横屏退出并切换竖屏
            if (System.currentTimeMillis() - firstTime > 2000) {
                // First back press in landscape, or one more than 2000 ms after the last, only
                // warns and records the time. With firstTime 10000, a press at 11500 is 1500 ms
                // later and leaves full screen; a press at 12500 would only warn again.
                ToastUtil.ToastWithImage(MediaPlayerActivity.this, 0, "再按一次退出横屏");
                // The recorded time is the start of the 2-second window in which a second press
                // restores portrait.
                firstTime = System.currentTimeMillis();
            } else {
                // Restores system bars, portrait orientation, the tabs and the action bar in that
                // order, undoing what the full-screen broadcast or mHandler applied.
                videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // 设置新的Activity方向
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                comments_all.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
                // In portrait the video area spans the display width with height from dimension
                // y133.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWindowManager()
                        .getDefaultDisplay().getWidth(), (int) (getResources().getDimension(R.dimen.y133)));
                videoLayout.setLayoutParams(params);
            }
        } else
            finish();
        // Portrait presses have already called finish above; true stops the system from also
        // handling the key.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Lets the player consume back first; the activity closes only when the player returns
        // false.
        if (!mPlayerView.onBackPressed())
            super.onBackPressed();
    }

    /**
     * 全屏的广播接收器
     */
    class IsFullScreenBroadCastReceiver extends BroadcastReceiver {
        /**
         * Reads the "退出全屏" extra: "true" returns to portrait with tabs and bars shown, "false"
         * goes landscape full screen with them hidden.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Portrait here uses dimension x320 as width, unlike onKeyDown, which uses the display
            // width; both use y133 as height.
            if (intent.getStringExtra("退出全屏").equals("true")) {
                videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // 设置新的Activity方向
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                comments_all.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().
                        getDimension(R.dimen.x320), (int) getResources().getDimension(R.dimen.y133));
                videoLayout.setLayoutParams(params);
            }
            // Orientation is set before the system UI flag and before hiding the tabs and action
            // bar, so the video area takes the whole landscape screen.
            if (intent.getStringExtra("退出全屏").equals("false")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                // 隐藏顶部标题栏
                comments_all.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                // In landscape the video area is y400 wide and x320 tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.y400), (int) getResources().getDimension(R.dimen.x320));
                videoLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 接收点播按钮点击发送过来的广播，进而更新UI
     */
    class ChooseVideoPlayReceiver extends BroadcastReceiver {

        /**
         * Acts only when "VideoFragment点播" is "true"; other broadcasts on this action are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("VideoFragment点播") != null && intent.getStringExtra("VideoFragment点播").equals("true")) {
                Log.i("ZhengZhouVideo", "收到video广播");
                // The broadcast intent replaces the stored one, so prepareData, later refreshes
                // and onDestroy read its mode, ids and type.
                getIntent = intent;
                prepareData(getIntent);
            }
        }
    }

    /**
     * 接收VideoFragment当前选择的点播
     */
    private ChooseVideoPlayReceiver videoPlayReceiver;
    /**
     * Filter for the "CanScroll" action, kept as a field alongside its receiver.
     */
    private IntentFilter canScrollFilter;

    /**
     * Registered in initUI and unregistered in onDestroy; its onReceive takes no action.
     */
    class CanViewPagerScrollReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private CanViewPagerScrollReceiver canViewPagerScrollReceiver;

    /**
     * Loop flag for the 3-second thread in initUI; onPause and onDestroy set it to false.
     */
    private boolean toolBarIsShow = true;
    /**
     * Created on the main thread, so it runs its messages there and can change views for the
     * background thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // Re-applies full screen only in landscape and only when the flag differs, so
                    // repeated ticks make no change once full screen is set.
                    if (videoLayoutMain.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                        videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                        // 隐藏顶部标题栏
                        comments_all.setVisibility(View.GONE);
                        actionBar.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) MediaPlayerActivity.this.getResources().
                                getDimension(R.dimen.y400), (int) MediaPlayerActivity.this.getResources().getDimension(R.dimen.x320));
                        videoLayout.setLayoutParams(params);
                    }
                }
            }
        }
    };

    /**
     * Reports a viewer change for a channel ("0" from onCreate, "1" from onDestroy) and forwards
     * the count the server returns.
     */
    private void addLookCounts(String url, String channelId, final String add) {
        // A local time is used here instead of the shared field, so this call leaves the field
        // alone.
        long time = (System.currentTimeMillis()) / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5(SIGN_KEY + time + channelId));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("cid", channelId);
        // The add argument is sent as "type" and echoed in the log line on reply.
        params.addBodyParameter("type", add);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "在线观看人数" + s + "-type-" + add);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("code").equals("1")) {
                        // The count comes back in "msg" and is broadcast to ProgrammeFragment
                        // under "counts", so the programme page can show viewers.
                        String counts = JsonUtils.getStringFromCode(object, "msg");
                        Intent intent = new Intent();
                        intent.setAction("ProgrammeFragment");
                        intent.putExtra("fragment", "ProgrammeFragment");
                        intent.putExtra("counts", counts);
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //分享界面初始化
    private void showShare(String url, String title, String description) {
        // Builds a web card with the app logo as thumbnail, the given title and description, and
        // opens the share sheet for QQ, QZone, WeChat, WeChat Moments and Sina.
        UMImage thumb = new UMImage(MediaPlayerActivity.this, R.mipmap.logo_zzvideo);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(description);
        ShareAction shareAction = new ShareAction(this);
        // The URL is passed both as text and as the card link; umShareListener reports the result.
        shareAction.withText(url.trim())
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Passes activity results on to the share API so platform login and share screens can report
     * back to umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

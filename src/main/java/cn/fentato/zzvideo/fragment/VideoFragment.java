/*
 * Shows one video's details and two horizontal lists of other videos, and lets a logged-in user
 * like the video. newInstance packs the video id, sort id and type into the fragment arguments.
 * initView unpacks them along with the logged-in phone read from the local user database, and
 * onCreateView then sends the network requests. Each request signs itself with an MD5 of the salt,
 * the current Unix second and one id, and each success callback fills the views directly. The like
 * state from the info request is kept in a field that onClick checks before sending a like, and
 * VideoZan sets it after a successful like.
 */
package cn.fentato.zzvideo.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;
import cn.fentato.zzvideo.activity.VideoMoreListActivity;
import cn.fentato.zzvideo.adapter.HorVideoListAdapter;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;
import cn.fentato.zzvideo.widgets.CircleImageView;

import com.meetme.android.horizontallistview.HorizontalListView;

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
 * 视频介绍Fragment
 */
public class VideoFragment extends Fragment implements View.OnClickListener {
    //签名用的盐值
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private View view;
    private TextView TvVideoName, TvSortName, TvLookCounts, TvZanCounts;
    private CircleImageView SortHead;
    private HorizontalListView videoOther, videoTJ;
    private LinearLayout MoreVideoLayout, TJVideoLayout, btnMoreVideo, btnMoreTJ, zanLay;
    private ImageView btn_Zan;
    /**
     * Filled from the fragment arguments in initView; in onCreateView, type decides whether the
     * episode list is loaded ("频道") or hidden.
     */
    private String videoID, sortID, type;
    /**
     * Readable handle opened once in initView and reused by onResume to re-read the logged-in
     * user.
     */
    private SQLiteDatabase read;
    private UserHelper userHelper;
    /**
     * phone is the logged-in user's name from the local database, and null or empty means nobody
     * is logged in. state is the like flag from the info response: "0" allows a like, and it stays
     * null until that response arrives.
     */
    private String phone, state;

    /**
     * The keys written here must match the ones initView reads back; Android keeps fragment
     * arguments across re-creation, which plain fields would not survive.
     */
    public static VideoFragment newInstance(String videoID, String sortID, String type) {
        VideoFragment newFragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoID", videoID);
        bundle.putString("sortID", sortID);
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * initView must run first because it reads the arguments and the phone that the requests below
     * depend on. All three requests are asynchronous, so the views show their layout defaults
     * until each callback fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        //获取视频信息接口
        if (phone != null && !phone.equals("")) {
            // A missing phone is sent as an empty string, so the request still carries the
            // parameter.
            setVideoSortInfo(PortUtils.GET_DEMANDED, videoID, phone);
        } else {
            setVideoSortInfo(PortUtils.GET_DEMANDED, videoID, "");
        }
        // Channel videos get both the episode list (their sort id, tj "0") and the related list.
        if (type.equals("频道")) {
            //获取更多视频列表接口
            setVideoMore(PortUtils.GET_VIDEO_LIST, "选集", sortID, "0", "频道", videoID, videoOther);
            //获取相关视频列表接口
            setVideoAbout(PortUtils.GET_ABOUT_VIDEO, getString(R.string.AboutVideoID), "点播", videoID, videoTJ);
        } else {
            // Any other type hides its episode section and loads only the related list.
            MoreVideoLayout.setVisibility(View.GONE);
            setVideoAbout(PortUtils.GET_ABOUT_VIDEO, getString(R.string.AboutVideoID), "点播", videoID, videoTJ);
        }
        return view;
    }

    private void initView(View view) {
        // Opens the user database at version 1; phone is read here, before onCreateView chooses
        // the phone value for the info request.
        userHelper = new UserHelper(getActivity(), "user", null, 1);
        read = userHelper.getReadableDatabase();
        phone = UserHelper.getUserName(read);
        TvVideoName = (TextView) view.findViewById(R.id.videoName);
        TvSortName = (TextView) view.findViewById(R.id.sortName);
        TvLookCounts = (TextView) view.findViewById(R.id.LookCounts);
        TvZanCounts = (TextView) view.findViewById(R.id.zanCounts);
        SortHead = (CircleImageView) view.findViewById(R.id.SortHead);
        videoOther = (HorizontalListView) view.findViewById(R.id.videoOther);
        videoTJ = (HorizontalListView) view.findViewById(R.id.videoTJ);
        MoreVideoLayout = (LinearLayout) view.findViewById(R.id.MoreVideoLayout);
        TJVideoLayout = (LinearLayout) view.findViewById(R.id.TJVideoLayout);
        btnMoreVideo = (LinearLayout) view.findViewById(R.id.btnMoreVideo);
        btnMoreTJ = (LinearLayout) view.findViewById(R.id.btnMoreTJ);
        zanLay = (LinearLayout) view.findViewById(R.id.zanLay);
        btn_Zan = (ImageView) view.findViewById(R.id.btn_Zan);
        // All three clickable areas route to onClick, which tells them apart by view id.
        zanLay.setOnClickListener(this);
        btnMoreTJ.setOnClickListener(this);
        btnMoreVideo.setOnClickListener(this);
        // Without arguments, videoID, sortID and type all stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoID = bundle.getString("videoID");
            sortID = bundle.getString("sortID");
            type = bundle.getString("type");
            Log.i("ZhengZhouVideo", "VideoFragment中的ID---" + videoID + "--type--" + type + "--sortID--" + sortID + "--" + type);
        }
    }

    private void initEvent() {
        //视频推荐的Listview触摸时广播是否可滚动
        videoTJ.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //发送广播：不可滚动
                        Intent intent = new Intent();
                        intent.setAction("CanScroll");
                        intent.putExtra("CanScroll", "false");
                        getActivity().sendBroadcast(intent);
                        break;
                    case MotionEvent.ACTION_UP:
                        //发送广播：可滚动
                        Intent intent2 = new Intent();
                        intent2.setAction("CanScroll");
                        intent2.putExtra("CanScroll", "true");
                        getActivity().sendBroadcast(intent2);
                        break;
                }
                return false;
            }
        });
        //更多视频的Listview触摸时广播是否可滚动
        videoOther.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //发送广播：不可滚动
                        Intent intent = new Intent();
                        intent.setAction("CanScroll");
                        intent.putExtra("CanScroll", "false");
                        getActivity().sendBroadcast(intent);
                        break;
                    case MotionEvent.ACTION_UP:
                        //发送广播：可滚动
                        Intent intent2 = new Intent();
                        intent2.setAction("CanScroll");
                        intent2.putExtra("CanScroll", "true");
                        getActivity().sendBroadcast(intent2);
                        break;
                }
                return false;
            }
        });
    }

    //初始化视频信息
    private void setVideoSortInfo(String PortUrl, final String id, String phone) {
        // Loads the name, play and like counts, sort name, sort avatar and like state for one
        // video with a GET request.
        Log.i("ZhengZhouVideo", "获取视频信息VideoFragment--**--" + id);
        // The timestamp is in whole seconds and is sent alongside the sign, so both must come from
        // this one value.
        long currentTime = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(PortUrl);
        params.addBodyParameter("phone", phone);
        // The sign is MD5 of salt + timestamp + id; for id "42" at second 100, the hashed text is
        // the salt followed by "10042".
        params.addBodyParameter("sign", MD5.md5(SIGN_SALT + currentTime + id));
        params.addBodyParameter("timestamp", String.valueOf(currentTime));
        params.addBodyParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "获取视频信息VideoFragment--" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String videoName = JsonUtils.getStringFromCode(jsonObject, "name");
                    String zanCount = JsonUtils.getStringFromCode(jsonObject, "likes");
                    // state is kept in the field rather than a local because onClick and VideoZan
                    // read and change it later.
                    state = JsonUtils.getStringFromCode(jsonObject, "state");
                    String sortName = JsonUtils.getStringFromCode(jsonObject, "sname");
                    String lookCounts = JsonUtils.getStringFromCode(jsonObject, "play");
                    String sortHead = JsonUtils.getStringFromCode(jsonObject, "pic");
                    TvVideoName.setText(videoName);
                    TvZanCounts.setText(zanCount);
                    TvLookCounts.setText(lookCounts);
                    TvSortName.setText(sortName);
                    // Only "0" shows the not-yet-liked icon; any other value shows the liked one.
                    if (state.equals("0")) {
                        btn_Zan.setImageResource(R.mipmap.diszan);
                    } else {
                        btn_Zan.setImageResource(R.mipmap.zan);
                    }
                    // A picture path containing "http" is loaded as is; otherwise it is treated as
                    // relative, so "a.jpg" becomes PortUtils.BASE_IMG + "a.jpg".
                    if (AndroidUtil.containsAny(sortHead, "http")) {
                        x.image().bind(SortHead, sortHead, AppConstant.NormalOptons);
                    } else {
                        x.image().bind(SortHead, PortUtils.BASE_IMG + sortHead, AppConstant.NormalOptons);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are only logged; the views keep their layout defaults.
                Log.i("ZhengZhouVideo", "获取视频信息onError--" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //设置更多视频Listview
    private void setVideoMore(String PortUrl, final String listName, final String id, String IsTJ, final String type, final String videoID, final HorizontalListView listView) {
        // Loads up to 100 videos of one sort (page 1) into the given list with a POST request;
        // here the sign covers the sort id.
        long currentTime = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(PortUrl);
        //签名
        params.addBodyParameter("sign", MD5.md5(SIGN_SALT + currentTime + id));
        params.addBodyParameter("timestamp", String.valueOf(currentTime));
        params.addBodyParameter("sortid", id);
        //加载数据个数
        params.addBodyParameter("pagesize", "100");
        //加载页数
        params.addBodyParameter("page", "1");
        // tj is passed in by the caller, and onCreateView sends "0".
        params.addBodyParameter("tj", IsTJ);
        params.addBodyParameter("isparent", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", listName + "视频---" + s + "---sortId---" + id + "--tj--" + IsTJ);
                // This exact body is treated as an empty result and leaves the list untouched; any
                // other body is parsed.
                if (!s.equals("[{\"mytest\":[{}]}]")) {
                    try {
                        final List<VideoBean> videoBeen = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(s);
                        // Only the first element's "mytest" array is read, and each entry becomes
                        // a VideoBean with id, name and picture.
                        JSONArray moreVideo = jsonArray.getJSONObject(0).getJSONArray("mytest");
                        for (int i = 0; i < moreVideo.length(); i++) {
                            JSONObject object = moreVideo.getJSONObject(i);
                            VideoBean videoBean = new VideoBean();
                            videoBean.setId(JsonUtils.getStringFromCode(object, "id"));
                            videoBean.setName(JsonUtils.getStringFromCode(object, "name"));
                            videoBean.setPic(JsonUtils.getStringFromCode(object, "pic"));
                            videoBeen.add(videoBean);
                        }
                        // An empty list hides itself but still gets an adapter below.
                        if (videoBeen.size() == 0) {
                            listView.setVisibility(View.GONE);
                        }
                        // The current videoID is handed to the adapter along with the items.
                        listView.setAdapter(new HorVideoListAdapter(getActivity(), videoBeen, videoID));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Clicks open the player only for channel lists and do nothing for
                                // other types. The player gets the sort id this list was loaded
                                // for, not a per-item sort.
                                if (type.equals("频道")) {
                                    Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                                    intent.putExtra("VideoFragment点播", "true");
                                    intent.putExtra("sid", id);
                                    intent.putExtra("videoID", videoBeen.get(i).getId());
                                    intent.putExtra("channelName", videoBeen.get(i).getName());
                                    intent.putExtra("LiveOrVideoOrVoice", "Video");
                                    intent.putExtra("type", "点播");
                                    startActivity(intent);
                                    Log.i("ZhengZhouVideo", "--VideoFragment\t\nsortID==" + id + "\t\nvideoID==" + id + "\t\ntype==" + type);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors are ignored, and the list keeps whatever state the layout gives it.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //设置相关视频Listview
    private void setVideoAbout(String PortUrl, String aid, final String type, final String videoID, final HorizontalListView listView) {
        // Loads the related-video list with a POST request for the fixed related id taken from
        // resources; the sign covers that id, not the video id.
        long currentTime = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(PortUrl);
        //签名
        params.addBodyParameter("sign", MD5.md5(SIGN_SALT + currentTime + aid));
        params.addBodyParameter("timestamp", String.valueOf(currentTime));
        params.addBodyParameter("aid", aid);
        params.addBodyParameter("top", "0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "相关视频---" + s);
                // Uses the same empty-result body as setVideoMore, but here an empty parsed list
                // is not hidden.
                if (!s.equals("[{\"mytest\":[{}]}]")) {
                    try {
                        final List<VideoBean> videoBeen = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(s);
                        JSONArray moreVideo = jsonArray.getJSONObject(0).getJSONArray("mytest");
                        for (int i = 0; i < moreVideo.length(); i++) {
                            JSONObject object = moreVideo.getJSONObject(i);
                            VideoBean videoBean = new VideoBean();
                            // This response uses other keys: mid for the id, ItemName1 for the
                            // name, and msort for the sort, which is kept so a click can pass it
                            // as sid.
                            videoBean.setId(JsonUtils.getStringFromCode(object, "mid"));
                            videoBean.setName(JsonUtils.getStringFromCode(object, "ItemName1"));
                            videoBean.setPic(JsonUtils.getStringFromCode(object, "pic"));
                            videoBean.setAddtime(JsonUtils.getStringFromCode(object, "time1"));
                            videoBean.setSortname(JsonUtils.getStringFromCode(object, "msort"));
                            videoBeen.add(videoBean);
                        }
                        listView.setAdapter(new HorVideoListAdapter(getActivity(), videoBeen, videoID));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Every click opens the player with the item's own sort and the
                                // type given by the caller, which is "点播" from onCreateView.
                                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                                intent.putExtra("VideoFragment点播", "true");
                                intent.putExtra("sid", videoBeen.get(i).getSortname());
                                intent.putExtra("videoID", videoBeen.get(i).getId());
                                intent.putExtra("channelName", videoBeen.get(i).getName());
                                intent.putExtra("LiveOrVideoOrVoice", "Video");
                                intent.putExtra("type", type);
                                startActivity(intent);
                                Log.i("ZhengZhouVideo", "--VideoFragment\t\nsortID==" + videoBeen.get(i).getSortname() + "\t\nvideoID==" + videoBeen.get(i).getId() + "\t\ntype==" + type);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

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
     * Both "more" buttons open the same list activity with this fragment's sortID and differ only
     * in the list title; the like area needs a login and a loaded "0" state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMoreVideo:
                Intent moreVideo = new Intent(getActivity(), VideoMoreListActivity.class);
                moreVideo.putExtra("sortID", sortID);
                moreVideo.putExtra("listName", "视频选集");
                startActivity(moreVideo);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.zanLay:
                // Without a phone the user is sent to login; onResume re-reads the phone when this
                // fragment returns, so a later tap can send the like.
                if (phone == null || phone.equals("")) {
                    AndroidUtil.toLogin(getActivity());
                } else {
                    // "0".equals(state) makes a tap before the info response arrives (state still
                    // null) do nothing. After a successful like, state is "1", so further taps
                    // send nothing.
                    if ("0".equals(state)) {
                        VideoZan(PortUtils.VIDEO_ZAN, videoID, phone);
                    }
                }
                break;
            case R.id.btnMoreTJ:
                Intent moreTJ = new Intent(getActivity(), VideoMoreListActivity.class);
                moreTJ.putExtra("sortID", sortID);
                moreTJ.putExtra("listName", "相关视频");
                startActivity(moreTJ);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    //视频点赞接口
    private void VideoZan(String portUrl, String videoID, String phone) {
        // Posts a like for the video on behalf of this phone; the sign covers the video id.
        long currentTime = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(portUrl);
        //签名
        params.addBodyParameter("sign", MD5.md5(SIGN_SALT + currentTime + videoID));
        params.addBodyParameter("timestamp", String.valueOf(currentTime));
        params.addBodyParameter("vid", videoID);
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The response can arrive after the fragment is detached, and getActivity and
                // getString below need it attached, so the callback returns early.
                if (!isAdded()) {
                    return;
                }
                Log.i("ZhengZhouVideo", "点赞返回Json--" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A body without "code" throws JSONException and is only logged.
                    String code = jsonObject.getString("code");
                    if (code.equals("1")) {
                        // Setting state to "1" blocks further like requests from onClick.
                        state = "1";
                        // Raises the shown count by parsing the current text, so "12" becomes
                        // "13"; the count is not fetched again from the server.
                        int CurrentZans = Integer.parseInt(TvZanCounts.getText().toString());
                        TvZanCounts.setText((CurrentZans + 1) + "");
                        ToastUtil.ToastWithImage(getActivity(), 0, getString(R.string.SuccessDz));

                    } else {
                        // Any code other than "1" shows the failure toast and leaves state and the
                        // count unchanged.
                        ToastUtil.ToastWithImage(getActivity(), 0, getString(R.string.FailDz));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the login name so a login finished elsewhere is seen on return; only later like
        // taps use it, and the requests from onCreateView are not sent again.
        phone = UserHelper.getUserName(read);
    }
}

/*
 * Shows a list of videos fetched from the server and opens the player for a tapped item. The
 * "listName" extra picks the request. "视频选集" loads a category's videos by "sortID" through
 * setVideoList, and any other name loads a related list through setVideoAbout with an id from
 * resources. Both requests sign the timestamp and id with MD5, parse the first element's "mytest"
 * array into VideoBean items in the shared list, and then set an adapter and a click listener on
 * the ListView. onFinished shows the no-data text whenever the list is still empty. The back key,
 * the back icon and both header rows all close the screen with the same slide animation.
 */
package cn.fentato.zzvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.ReCommendedListViewAdapter;
import cn.fentato.zzvideo.adapter.VideoMoreListViewAdapter;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoMoreListActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout relative_1,relative_2;
    private TextView layout_title,tvNoData;
    private ImageView back;
    /**
     * Filled by whichever request runs. Item clicks read beans from it by position, so it must
     * match the adapter's contents.
     */
    private List<VideoBean> list;
    private ListView listView;
    private String titleName;
    /**
     * Category id from the starting intent; it is sent with the list request and passed on as
     * "sid" for list items.
     */
    private String sortID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more_list);
        initView();
    }

    private void initView() {
        relative_1=(RelativeLayout)findViewById(R.id.relative_1);
        relative_2=(RelativeLayout)findViewById(R.id.relative_2);
        layout_title=(TextView)findViewById(R.id.layout_title);
        back=(ImageView)findViewById(R.id.back);
        listView=(ListView)findViewById(R.id.videoMoreListView);
        tvNoData=(TextView)findViewById(R.id.tvNoData);
        relative_1.setOnClickListener(this);
        relative_2.setOnClickListener(this);
        back.setOnClickListener(this);
        titleName = getIntent().getStringExtra("listName");//得到传过来的视频列表名，如果是选集列表名是 视频选集，其他列表是列表名称
        sortID=getIntent().getStringExtra("sortID");//得到传过来的视频的分类id

        layout_title.setText(titleName);
        list=new ArrayList<>();
        // Only this exact title chooses the category list; every other title shows the related
        // list.
        if (titleName.equals("视频选集")){
            setVideoList(PortUtils.GET_VIDEO_LIST,sortID,"0","频道");
        }else {
            setVideoAbout(PortUtils.GET_ABOUT_VIDEO,getString(R.string.AboutVideoID),"点播","0");
        }
    }
    //网络请求
    private void setVideoList(String Url, String sortId, final String IsTJ, final String type){
        // Clearing first keeps a repeated request from appending duplicate entries.
        if (list.size()!=0){
            list.clear();
        }
        // Time in whole seconds: 1700000000123 ms becomes "1700000000". The same string goes into
        // both the sign and the timestamp field, so the two agree.
        final String timestamp= String.valueOf((System.currentTimeMillis())/1000);
        RequestParams params=new RequestParams(Url);
        // The sign is the MD5 of a fixed prefix, then the timestamp, then sortId, so it must be
        // rebuilt whenever either value changes.
        params.addBodyParameter("sign",MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + sortId));
        params.addBodyParameter("timestamp",timestamp);
        params.addBodyParameter("sortid",sortId);
        // Only the first page of at most 100 items is requested; nothing beyond it is loaded.
        params.addBodyParameter("pagesize","100");
        params.addBodyParameter("page","1");
        params.addBodyParameter("tj", IsTJ);
        params.addBodyParameter("isparent","1");
        Log.i("ZhengZhouVideo","更多视频列表的sortID=="+sortId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo","VideoMoreListActivity更多视频列表--"+result);
                // This exact response, an array whose "mytest" holds one empty object, counts as
                // no data and is not parsed.
                if (result.equals("[{\"mytest\":[{}]}]")){
                    tvNoData.setVisibility(View.VISIBLE);
                }else {
                    try {
                        // Expects an array whose first object holds the "mytest" array of records.
                        // A parse error is only logged, and no adapter or listener is set.
                        JSONArray array=new JSONArray(result);
                        JSONObject my=array.getJSONObject(0);
                        JSONArray mytest=my.getJSONArray("mytest");
                        // Each record is read key by key through JsonUtils.getStringFromCode into
                        // a new bean.
                        for (int i = 0; i <mytest.length() ; i++) {
                            JSONObject data=mytest.getJSONObject(i);
                            VideoBean bean=new VideoBean();
                            bean.setName(JsonUtils.getStringFromCode(data,"name"));
                            bean.setPic(JsonUtils.getStringFromCode(data,"pic"));
                            bean.setId(JsonUtils.getStringFromCode(data,"id"));
                            bean.setAddtime(JsonUtils.getStringFromCode(data,"addtime"));
                            bean.setSortname(JsonUtils.getStringFromCode(data,"sortname"));
                            list.add(bean);
                        }
                        // The adapter and listener are set only after every record is added, so
                        // click positions match list indexes.
                        listView.setAdapter(new ReCommendedListViewAdapter(VideoMoreListActivity.this,list));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent=new Intent(VideoMoreListActivity.this,MediaPlayerActivity.class);
                                intent.putExtra("VideoFragment点播","true");
                                // Every item here gets the screen's sortID as "sid", while the
                                // related list uses each item's own sort name.
                                intent.putExtra("sid",sortID);
                                intent.putExtra("videoID",list.get(position).getId());
                                intent.putExtra("channelName",list.get(position).getName());
                                intent.putExtra("LiveOrVideoOrVoice","Video");
                                intent.putExtra("type","点播");
                                startActivity(intent);
                                // Finishing here means going back from the player skips this list.
                                finish();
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after any outcome, so an empty list shows tvNoData, whether it comes from
                // the empty marker, an error or a parse failure.
                if (list.size()<=0){
                    tvNoData.setVisibility(View.VISIBLE);
                }else {
                    tvNoData.setVisibility(View.GONE);
                }
            }
        });
    }
    //网络请求
    private void setVideoAbout(String Url, final String id, final String type, final String videoID){
        final String timestamp= String.valueOf((System.currentTimeMillis())/1000);
        RequestParams params=new RequestParams(Url);
        // Signed like setVideoList, but with the related-video id, which is also sent as "aid".
        params.addBodyParameter("sign",MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + id));
        params.addBodyParameter("timestamp",timestamp);
        params.addBodyParameter("aid",id);
        params.addBodyParameter("top","0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo","VideoMoreListActivity选集视频---"+result);
                // Any response other than the empty marker is parsed. Here the list is not cleared
                // first, and the marker sets no view, which leaves onFinished to show the no-data
                // text.
                if (!result.equals("[{\"mytest\":[{}]}]")){
                    try {
                        JSONArray array=new JSONArray(result);
                        JSONObject my=array.getJSONObject(0);
                        JSONArray mytest=my.getJSONArray("mytest");
                        for (int i = 0; i <mytest.length() ; i++) {
                            JSONObject data=mytest.getJSONObject(i);
                            VideoBean bean=new VideoBean();
                            // This response uses different keys: "mid" for the id, "ItemName1" for
                            // the name, "time1" for the time and "msort" for the sort name.
                            bean.setId(JsonUtils.getStringFromCode(data,"mid"));
                            bean.setName(JsonUtils.getStringFromCode(data,"ItemName1"));
                            bean.setPic(JsonUtils.getStringFromCode(data,"pic"));
                            bean.setAddtime(JsonUtils.getStringFromCode(data,"time1"));
                            bean.setSortname(JsonUtils.getStringFromCode(data,"msort"));
                            list.add(bean);
                        }
                        listView.setAdapter(new VideoMoreListViewAdapter(VideoMoreListActivity.this,list));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent=new Intent(VideoMoreListActivity.this,MediaPlayerActivity.class);
                                intent.putExtra("VideoFragment点播","true");
                                // Each item's own sort name becomes "sid", and the type passed in
                                // ("点播" from initView) becomes "type".
                                intent.putExtra("sid",list.get(position).getSortname());
                                intent.putExtra("videoID",list.get(position).getId());
                                intent.putExtra("channelName",list.get(position).getName());
                                intent.putExtra("LiveOrVideoOrVoice","Video");
                                intent.putExtra("type",type);
                                startActivity(intent);
                                finish();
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (list.size()<=0){
                    tvNoData.setVisibility(View.VISIBLE);
                }else {
                    tvNoData.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key after closing, so the same slide-out animation as the back icon
        // plays instead of the default.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                break;
            // Both header rows behave exactly like the back icon.
            case R.id.relative_1:
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                break;
            case R.id.relative_2:
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                break;
        }
    }
}

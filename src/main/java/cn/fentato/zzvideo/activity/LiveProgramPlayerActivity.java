/*
 * Plays a video stream with IjkPlayerView, taking its path and title from the intent, and switches
 * between portrait and full-screen landscape. Orientation changes come from a broadcast with
 * action "MediaPlayerActivity" and from a double back press in landscape. A background thread
 * posts to mHandler every three seconds so that, in landscape, the full-screen flag is put back on
 * the layout. The flag toolBarIsShow stops that thread once the activity pauses or is destroyed.
 * The player's lifecycle calls are forwarded from the activity's own.
 */
package cn.fentato.zzvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.utils.ToastUtil;

import com.dl7.player.media.IjkPlayerView;

public class LiveProgramPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private String testUrl = "http://203.0.113.40:1935/live2/ch2-300k.stream/playlist.m3u8";//电视台2
    private IjkPlayerView mPlayerView;
    private FrameLayout videoLayout;
    private LinearLayout videoLayoutMain;

    /**
     * Time of the last back press in landscape, used to detect a second press within two seconds.
     */
    private long firstTime = 0;
    private IsFullScreenBroadCastReceiver receiver;
    /**
     * Loop flag for the hiding thread; onPause and onDestroy clear it and nothing sets it back, so
     * the thread ends after its next wake-up.
     */
    private boolean toolBarIsShow = true;
    private String videoName, videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_program_player);


        initUI();
    }

    //初始化页面
    private void initUI() {
        mPlayerView = (IjkPlayerView) findViewById(R.id.player_view);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
        videoLayoutMain = (LinearLayout) findViewById(R.id.videoLayoutMain);

        //注册接收播放器是否进入全屏的通知
        receiver = new IsFullScreenBroadCastReceiver();
        //实例化过滤器
        IntentFilter intentFilter = new IntentFilter("MediaPlayerActivity");
        //注册广播
        registerReceiver(receiver, intentFilter);

        videoPath = getIntent().getStringExtra("videoPath");
        videoName = getIntent().getStringExtra("videoName");
        Log.i("ZhengZhouVideo","videoName--"+videoName+"--videoPath---"+videoPath);

        //每隔3秒通知Handler隐藏系统栏
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The thread only sleeps and posts; the check on the view happens in mHandler on
                // the main thread.
                while (toolBarIsShow) {
                    try {
                        sleep(3000);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        //初始化播放器数据
        mPlayerView
                .init()
                .setTitle(videoName)
                .setVideoPath(videoPath)
                .setMediaQuality(3)
                .start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        toolBarIsShow=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        toolBarIsShow = false;
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Example: a press at 10,000 ms shows the hint and stores the time; a press at 11,500 ms
        // is 1,500 ms later, within two seconds, so the screen returns to portrait. In portrait,
        // the back key closes the activity. Returning true consumes the key in both cases.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            if(System.currentTimeMillis()-firstTime>2000){
                ToastUtil.ToastWithImage(LiveProgramPlayerActivity.this, 0, "再按一次退出横屏");
                firstTime=System.currentTimeMillis();
            }else {
                videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        else
            finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!mPlayerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 用于接收播放器是否进入全屏的广播接收器
     */
    class IsFullScreenBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "退出全屏" extra decides the mode: "true" restores the system bars in portrait, and
            // "false" goes landscape and hides them. A missing extra makes equals throw on null.
            if (intent.getStringExtra("退出全屏").equals("true")) {
                videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (intent.getStringExtra("退出全屏").equals("false")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    //一个专门用来进行实时获取隐藏工具栏的Handler
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only reapplies the flag in landscape and only when the visibility differs,
                    // so portrait mode is never forced full screen.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        if (videoLayoutMain.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                            videoLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                    break;
            }
        }
    };
}

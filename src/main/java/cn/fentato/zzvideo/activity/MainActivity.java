/*
 * Hosts five fragment pages in a pager with a bottom menu of icon-and-label tabs, and keeps the
 * tab highlighting, title bar and status bar colour in step with the page shown. On API 23 and
 * above it first requests a list of runtime permissions, then looks up views, builds the fragments
 * and adapter, wires the tab listeners and registers a receiver for the "live" action. Tab taps
 * reset every tab through initUIChange and move the pager, and the pager's onPageSelected then
 * applies the chosen tab's highlight. The receiver hides or shows the title bar, divider and menu,
 * and is unregistered in onDestroy. In landscape, Back needs two presses within two seconds to
 * return to portrait; in any other orientation it exits through AndroidUtil.Exit.
 */
package cn.fentato.zzvideo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.FragmentViewPagerAdapter;
import cn.fentato.zzvideo.fragment.ChannelFragment;
import cn.fentato.zzvideo.fragment.LiveFragment;
import cn.fentato.zzvideo.fragment.MySelfFragment;
import cn.fentato.zzvideo.fragment.ProjectFragment;
import cn.fentato.zzvideo.fragment.RecommendedFragment;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollViewPager viewPager;
    private LinearLayout recommended, video, channel, project, myself;
    private LinearLayout main_menu, allTitle;
    private ImageView recommended_img, video_img, channel_img, project_img, myself_img;
    private TextView recommended_text, video_text, channel_text, project_text, myself_text, liveTitle, btnToSearch;
    private List<Fragment> list;
    private ChannelFragment channelFragment;
    private RecommendedFragment recommendedFragment;
    private LiveFragment liveFragment;
    private ProjectFragment projectFragment;
    private MySelfFragment mySelfFragment;
    private FullScreenReceiver receiver;
    private IntentFilter intentFilter;

    /**
     * Only myselfClickable gets an initializer here, so the other four start false. initUIChange
     * sets all five to true, and initAllWithoutUI runs it before any tap can arrive; a false flag
     * marks the tab whose page is already shown.
     */
    private boolean recommendedClickable, videoClickable, channelClickable, projectClickable, myselfClickable = true;
    private RelativeLayout main_title;
    private View main_tiao;
    private ImageView shuaxin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this,R.color.mach_gray);
        setContentView(R.layout.activity_main);
        // Runtime permission requests exist only from API 23. Code 123 is the value
        // onRequestPermissionsResult matches, and there it is ignored whatever was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS,
                    Manifest.permission.INTERNET};
            ActivityCompat.requestPermissions(MainActivity.this, mPermissionList, 123);
        }
        // Runs after setContentView because every findViewById in initUI needs the inflated
        // layout.
        initUI();
    }


    private void initUI() {
        viewPager = (NoScrollViewPager) findViewById(R.id.activity_main_viewpager);
        recommended = (LinearLayout) findViewById(R.id.recommended);
        video = (LinearLayout) findViewById(R.id.video);
        channel = (LinearLayout) findViewById(R.id.channel);
        project = (LinearLayout) findViewById(R.id.project);
        myself = (LinearLayout) findViewById(R.id.myself);
        main_menu = (LinearLayout) findViewById(R.id.main_menu);

        recommended_img = (ImageView) findViewById(R.id.recommended_img);
        video_img = (ImageView) findViewById(R.id.video_img);
        channel_img = (ImageView) findViewById(R.id.channel_img);
        project_img = (ImageView) findViewById(R.id.project_img);
        myself_img = (ImageView) findViewById(R.id.myself_img);

        recommended_text = (TextView) findViewById(R.id.recommended_text);
        video_text = (TextView) findViewById(R.id.video_text);
        channel_text = (TextView) findViewById(R.id.channel_text);
        project_text = (TextView) findViewById(R.id.project_text);
        myself_text = (TextView) findViewById(R.id.myself_text);

        liveTitle = (TextView) findViewById(R.id.live_title);
        allTitle = (LinearLayout) findViewById(R.id.all_title);

        main_title = (RelativeLayout) findViewById(R.id.main_title);
        main_tiao = findViewById(R.id.main_tiao);
        shuaxin = (ImageView) findViewById(R.id.shuaxin);

        btnToSearch = (TextView) findViewById(R.id.btnToSearch);
        // Must follow the view lookups, since it sets listeners on those views and resets their
        // state.
        initAllWithoutUI();
    }

    private void initAllWithoutUI() {
        list = new ArrayList<>();
        recommendedFragment = new RecommendedFragment();
        liveFragment = new LiveFragment();
        channelFragment = new ChannelFragment();
        projectFragment = new ProjectFragment();
        mySelfFragment = new MySelfFragment();
        //设置按钮的点击事件
        recommended.setOnClickListener(this);
        video.setOnClickListener(this);
        channel.setOnClickListener(this);
        project.setOnClickListener(this);
        myself.setOnClickListener(this);
        shuaxin.setOnClickListener(this);
        btnToSearch.setOnClickListener(this);
        // The order of adds fixes each page's position, which onPageSelected and onClick both rely
        // on: 0 recommended, 1 live, 2 channel, 3 project, 4 myself.
        setListValues(list);
        // The first page is highlighted here directly, after the reset, rather than through
        // onPageSelected.
        initUIChange();
        recommended_text.setTextColor(getResources().getColor(R.color.red));
        recommended_img.setImageResource(R.mipmap.recommended_press);
        recommendedClickable = false;//推荐页已在显示

        /*注册全屏广播监听*/
        receiver = new FullScreenReceiver();
        // Registered through the context, not LocalBroadcastManager, so it only receives "live"
        // broadcasts sent with the context's sendBroadcast. It is paired with unregisterReceiver
        // in onDestroy.
        intentFilter = new IntentFilter("live");
        registerReceiver(receiver, intentFilter);
    }


    private void setListValues(List<Fragment> list) {
        list.add(recommendedFragment);
        list.add(liveFragment);
        list.add(channelFragment);
        list.add(projectFragment);
        list.add(mySelfFragment);
        UISetting();
    }


    private void UISetting() {
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, list);
        // Converts 15 dp to pixels, and the cast truncates: density 2.0 gives 30 px, and density
        // 1.5 gives 22.5, stored as 22.
        viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {

                // Every case first calls initUIChange to clear the previous tab, so only the
                // selected tab ends up red with its pressed icon.
                switch (position) {
                    case 0:
                        initUIChange();
                        recommended_text.setTextColor(getResources().getColor(R.color.red));
                        recommended_img.setImageResource(R.mipmap.recommended_press);
                        break;
                    case 1:
                        initUIChange();
                        video_img.setImageResource(R.mipmap.video_press);
                        video_text.setTextColor(getResources().getColor(R.color.red));

                        // Only the live page shows the live title and the refresh icon in place of
                        // allTitle; the next initUIChange call undoes this when another page is
                        // selected.
                        liveTitle.setVisibility(View.VISIBLE);
                        shuaxin.setVisibility(View.VISIBLE);
                        allTitle.setVisibility(View.GONE);
                        break;
                    case 2:
                        initUIChange();
                        channel_img.setImageResource(R.mipmap.channel_press);
                        channel_text.setTextColor(getResources().getColor(R.color.red));

                        break;
                    case 3:
                        initUIChange();
                        project_img.setImageResource(R.mipmap.project_press);
                        project_text.setTextColor(getResources().getColor(R.color.red));
                        break;
                    case 4:
                        initUIChange();
                        // The last page uses its own status bar colour and hides the title bar and
                        // divider; initUIChange restores the default colour and shows both again.
                        ImmersiveStateUtil.setImmersiveState(MainActivity.this, R.color.myself_static);
                        main_title.setVisibility(View.GONE);
                        main_tiao.setVisibility(View.GONE);
                        myself_img.setImageResource(R.mipmap.myself_press);
                        myself_text.setTextColor(getResources().getColor(R.color.red));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sent through LocalBroadcastManager, so only receivers registered with that manager
            // in this process see the "finish_full" action. FullScreenReceiver listens for a
            // different action and is not one of them.
            case R.id.shuaxin://点击刷新图标，发送刷新广播
                Intent intent = new Intent();
                intent.setAction("finish_full");
                intent.putExtra("refresh", "true");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.btnToSearch://点击搜索，跳转至搜索界面
                startActivity(new Intent(MainActivity.this, SearchVideoActivity.class));
                break;
            case R.id.recommended:
                // Tapping the tab already shown does nothing, because its flag is false.
                if (this.recommendedClickable) {
                    initUIChange();
                    // setCurrentItem reports the new page to onPageSelected before it returns, and
                    // that runs initUIChange, which sets every flag back to true. Clearing this
                    // tab's flag on the next line therefore has to come after this call, or the
                    // flag would stay true.
                    this.viewPager.setCurrentItem(0, false);
                    recommendedClickable = false;

                }
                break;
            case R.id.video:
                if (this.videoClickable) {
                    initUIChange();
                    this.viewPager.setCurrentItem(1, false);
                    videoClickable = false;
                }
                break;
            case R.id.channel:
                if (this.channelClickable) {
                    initUIChange();
                    // This is the only tab that scrolls with animation; the rest jump straight to
                    // their page.
                    this.viewPager.setCurrentItem(2, true);
                    channelClickable = false;
                }
                break;
            case R.id.project:
                if (this.projectClickable) {
                    initUIChange();
                    this.viewPager.setCurrentItem(3, false);
                    projectClickable = false;
                }
                break;
            case R.id.myself:
                if (this.myselfClickable) {
                    initUIChange();
                    this.viewPager.setCurrentItem(4, false);
                    myselfClickable = false;
                }
                break;
        }
    }

    /**
     * Puts every tab, title view and flag back to its unselected default, so callers must apply
     * the selected tab's styling afterwards. The visibility checks only avoid setting a value the
     * view already has.
     */
    private void initUIChange() {
        ImmersiveStateUtil.setImmersiveState(this, R.color.mach_gray);
        recommended_text.setTextColor(getResources().getColor(R.color.black));
        video_text.setTextColor(getResources().getColor(R.color.black));
        channel_text.setTextColor(getResources().getColor(R.color.black));
        project_text.setTextColor(getResources().getColor(R.color.black));
        myself_text.setTextColor(getResources().getColor(R.color.black));
        main_title.setVisibility(View.VISIBLE);
        main_tiao.setVisibility(View.VISIBLE);

        recommended_img.setImageResource(R.mipmap.recommended);
        video_img.setImageResource(R.mipmap.video);
        channel_img.setImageResource(R.mipmap.channel);
        project_img.setImageResource(R.mipmap.project);
        myself_img.setImageResource(R.mipmap.myself);
        recommendedClickable = true;
        videoClickable = true;
        channelClickable = true;
        projectClickable = true;
        myselfClickable = true;
        if (liveTitle.getVisibility() == View.VISIBLE)
            liveTitle.setVisibility(View.GONE);
        if (allTitle.getVisibility() == View.GONE)
            allTitle.setVisibility(View.VISIBLE);
        if (shuaxin.getVisibility() == View.VISIBLE)
            shuaxin.setVisibility(View.GONE);
    }


    /**
     * Time in milliseconds of the last Back press in landscape; zero means none has been recorded
     * yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Checks the orientation this activity requested, not the device's physical
                // orientation.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // Example: a press at 10000 ms is stored; a press at 11500 ms differs by 1500,
                    // which is not over 2000, so the screen turns to portrait. A press at 13000 ms
                    // instead differs by 3000 and only records the new time.
                    if (System.currentTimeMillis() - firstTime > 2000) {
                        firstTime = System.currentTimeMillis();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                } else
                    AndroidUtil.Exit(this);
                break;
            default:
                // Other keys return false without calling super, so they are reported as unhandled
                // here; Back always returns true and is consumed.
                return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

    }


    class FullScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null, which does not equal the literal, so the else branch
            // runs and the bars are shown again.
            if ("全屏".equals(intent.getStringExtra("cast"))) {
                Log.i("ZhengZhouVideo", "隐藏");
                main_title.setVisibility(View.GONE);
                main_tiao.setVisibility(View.GONE);
                main_menu.setVisibility(View.GONE);

            } else {
                Log.i("ZhengZhouVideo", "显示");
                main_title.setVisibility(View.VISIBLE);
                main_tiao.setVisibility(View.VISIBLE);
                main_menu.setVisibility(View.VISIBLE);

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A result for code 123, the only code this class requests with, is ignored. The
            // warning dialog in the default branch appears for any other request code.
            case 123:
                break;
            default:
                Dialog dia = new Dialog(this, R.style.AlertDialog_style);
                dia.setContentView(R.layout.layout_warning);
                TextView cancel = (TextView) dia.findViewById(R.id.disPermission);
                TextView ensure = (TextView) dia.findViewById(R.id.reGet);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dia.dismiss();
                    }
                });
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] mPermissionList = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_LOGS,
                                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.SET_DEBUG_APP,
                                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                                    Manifest.permission.GET_ACCOUNTS,
                                    Manifest.permission.WRITE_APN_SETTINGS,
                                    Manifest.permission.INTERNET};
                            // Retrying reuses code 123, so the answer to this request is ignored
                            // like the first one.
                            ActivityCompat.requestPermissions(MainActivity.this, mPermissionList, 123);
                        }
                    }
                });
                dia.show();
                dia.setCanceledOnTouchOutside(true);
                Window w = dia.getWindow();
                WindowManager.LayoutParams lp;
                if (dia != null && w != null) {
                    WindowManager.LayoutParams attr = w.getAttributes();
                    if (attr != null) {
                        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        // With gravity CENTER, the x and y set below act as offsets from the
                        // centre, so y = 40 shifts the dialog 40 px down.
                        attr.gravity = Gravity.CENTER;
                    }
                }
                lp = w.getAttributes();/*设置显示布局*/
                lp.x = 0;/*新位置X坐标*/
                lp.y = 40;/*新位置Y坐标*/
                dia.onWindowAttributesChanged(lp);
                break;
        }
    }

}

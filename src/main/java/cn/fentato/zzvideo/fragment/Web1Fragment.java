/*
 * Shows one fixed web page in a WebView and lets its HTML5 video go full screen inside a separate
 * FrameLayout. onCreateView sets the home address, opens the LoadingProgress screen and configures
 * the WebView, which starts the load; each finished page then calls LoadingProgress.HideProgress.
 * The chrome client moves the video view in and out of video_fullView, switches orientation and
 * announces the change with global broadcasts. A local receiver reloads or redirects the page on
 * request, the lifecycle methods pause and resume the WebView, and onDestroy unregisters the
 * receiver and tears the WebView down.
 */
package cn.fentato.zzvideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.bean.LiveTypeBean;
import cn.fentato.zzvideo.utils.LoadingProgress;

import java.util.List;

public class Web1Fragment extends Fragment {
    private View view;
    private WebView liveWeb;
    /**
     * Holds the page's full-screen video view; it is visible only while xCustomView is set.
     */
    private FrameLayout video_fullView;
    private myWebChromeClient xwebchromeclient;
    /**
     * Non-null exactly while a video is full screen; onShowCustomView uses it to refuse a second
     * view and onHideCustomView to do nothing when none is shown.
     */
    private View xCustomView;
    /**
     * Saved from onShowCustomView and told onCustomViewHidden when the video leaves full screen.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private ReceiveRequest receiveRequest;
    private IntentFilter intentFilter;
    List<LiveTypeBean.DataBeanX.DataBean.MenulistBean> list;
    /**
     * Home page address, loaded first and again whenever a refresh broadcast arrives.
     */
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_live_web, null);
        liveWeb = (WebView) view.findViewById(R.id.liveWeb);
        video_fullView= (FrameLayout) view.findViewById(R.id.video_fullView);
        // Must be assigned before WebSetting runs, because its loadUrl reads this field.
        url="http://app.news-portal.example/content_center/zixun/index.shtml?site_code=48";
        // Opens the loading screen; onPageFinished later calls LoadingProgress.HideProgress for
        // it.
        startActivity(new Intent(getActivity(),LoadingProgress.class));
        WebSetting(liveWeb);
        receiveRequest = new ReceiveRequest();
        intentFilter = new IntentFilter("finish_full");
        // Registered through LocalBroadcastManager, so only in-process broadcasts sent through
        // that manager with action finish_full reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiveRequest, intentFilter);
        return view;
    }
    /**
     * Sets rendering, zoom, cache and script options, starts loading url, then attaches the chrome
     * client and a view client.
     */
    private void WebSetting(WebView myWebView){
        myWebView.canGoBack();
        //使用软件层渲染
        myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);//是否自动加载图片
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);   //缩放至屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);  //文字自动缩放
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);//设置是否应该保存表单数据
        myWebView.requestFocus();//若视图可见，那么此方法尝试请求得到焦点
        myWebView.requestFocusFromTouch();//输入模式改变为触摸模式
        myWebView.getSettings().setTextZoom(100);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高网页渲染的优先级
        // 1024 * 1024 * 100 bytes is 100 MiB.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 100);//设置缓冲大小
        webSettings.setPluginState(WebSettings.PluginState.ON);    //支持插件
        myWebView.loadUrl(url);//加载需要显示的网页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This switch is static, so it applies to every WebView in the app, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);//Remote Web debugging
        }

        xwebchromeclient = new myWebChromeClient();
        myWebView.setWebChromeClient(xwebchromeclient);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including later navigations, not only the first
                // load.
                LoadingProgress.HideProgress(getActivity());
            }
        });

    }
    /**
     * Moves the HTML5 video between the page and video_fullView and supplies the view shown while
     * a video buffers.
     */
    class myWebChromeClient extends WebChromeClient {

        private View xprogressvideo;

        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view,
                                     WebChromeClient.CustomViewCallback callback) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
            liveWeb.setVisibility(View.INVISIBLE);
            // 如果一个视图已经存在，那么立刻终止
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and callback are stored so onHideCustomView can reverse exactly this step.
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            // Two global broadcasts, actions live and live2, carry cast = 全屏; they go through the
            // activity's sendBroadcast, so receivers registered only with LocalBroadcastManager do
            // not get them.
            Intent intent = new Intent();
            intent.setAction("live");
            intent.putExtra("cast", "全屏");
            getActivity().sendBroadcast(intent);

            Intent intent2 = new Intent();
            intent2.setAction("live2");
            intent2.putExtra("cast", "全屏");
            getActivity().sendBroadcast(intent2);

            video_fullView.setVisibility(View.VISIBLE);
            // Width comes from dimension y400 and height from x320, each converted to pixels by
            // getDimension and truncated to int.
            xCustomView.setLayoutParams(new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.y400), (int)getResources().getDimension(R.dimen.x320)));
            xCustomView.setSystemUiVisibility(View.INVISIBLE);
        }
        // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            if (xCustomView == null)// 不是全屏播放状态
                return;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            // Cleared so a later onShowCustomView accepts a new video.
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            // Show the content view.
            Intent intent = new Intent();
            // Same two actions as onShowCustomView, now with cast = 非全屏.
            intent.setAction("live");
            intent.putExtra("cast", "非全屏");
            getActivity().sendBroadcast(intent);

            Intent intent2 = new Intent();
            intent2.setAction("live2");
            intent2.putExtra("cast", "非全屏");
            getActivity().sendBroadcast(intent2);

            liveWeb.setVisibility(View.VISIBLE);
            liveWeb.setSystemUiVisibility(View.VISIBLE);
        }
        // 视频加载时进程loading
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first call and reused afterwards.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }
    }
    private void IsCanRefresh( WebView webView,boolean isPullToRefresh){
    }
    /**
     * Handles finish_full: a refresh extra equal to the string true reloads url, and a non-null
     * url extra loads that address; if both are present the url load is issued last.
     */
    class ReceiveRequest extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literal keeps a missing extra, which comes back null, from
            // throwing.
            if ("true".equals(intent.getStringExtra("refresh"))) {
                Log.i("ZhengZhouVideo", "刷新H5");
                liveWeb.loadUrl(url);
            }
            if (intent.getStringExtra("url")!=null){
                liveWeb.loadUrl(intent.getStringExtra("url"));
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers affects all WebViews in the process and pairs with pauseTimers in onPause.
        liveWeb.resumeTimers();
        liveWeb.onResume();
        // The root view must be focusable and focused for its OnKeyListener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Set again on every resume, replacing the previous listener.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on key release, so one press steps back one page; with no history it
                // returns false and the back press goes on to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.i("ZhengZhouVideo", "网页返回");
                    if (liveWeb.canGoBack()) {
                        liveWeb.goBack();// 返回前一个页面
                        return true;
                    }

                }
                return false;
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        liveWeb.pauseTimers();
        liveWeb.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so no broadcast reaches the WebView after destroy, then empties the
        // full-screen container and detaches both clients before destroying the WebView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiveRequest);
        video_fullView.removeAllViews();
        liveWeb.setWebChromeClient(null);
        liveWeb.setWebViewClient(null);
        liveWeb.destroy();
    }
}

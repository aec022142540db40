/*
 * Sets up the app-wide libraries once per process before any screen runs: xUtils for HTTP and
 * image binding, Universal Image Loader with its defaults, and a WeChat Open SDK handle kept in
 * the static api.
 */
package cn.fentato.zzvideo.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

public class MyApp extends Application {
    //微信开放平台的AppID
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        //注册到微信
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // api stays null until onCreate has run; other code reaches the handle through this static
        // field.
        api.registerApp(WX_APP_ID);
    }
}

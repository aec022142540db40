/*
 * Exercises screens that need little or no server data. On settings it covers logout, cache
 * clearing and the about link. It also covers the main screen's double back press and its second
 * tab's web pages, the login screen's two links, and the full-screen image viewer's paging,
 * long-press download and tap-to-close. Each test builds its activity with Robolectric, clicks
 * views or dispatches touch events, and checks toasts, started intents, view state or files.
 */
package cn.fentato.zzvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.db.UserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LocalScreensTest extends AppTestCase {

    @Test
    public void settingLogoutClearsTheStoredUser() throws Exception {
        signIn("13800000009", "小明", "123456");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_exit).performClick();
        // Here the negative button of the logout dialog is the one that confirms it, and idling
        // lets its posted handling run before the toast is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // With the stored user removed, reading the name from the same "user" database yields
        // null.
        assertNull(UserHelper.getUserName(
                new UserHelper(RuntimeEnvironment.getApplication(), "user", null, 1).getReadableDatabase()));
    }

    @Test
    public void settingClearsTheCache() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.jpg");
        // An empty file is enough, since the test only checks that it is deleted and that the size
        // label then reads "(0B)".
        new FileOutputStream(cached).close();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.clear).performClick();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("(0B)", ((TextView) activity.findViewById(R.id.cacheSize)).getText().toString());
    }

    @Test
    public void settingOpensAboutUs() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        // The intent that SettingActivity started is used to build the about screen, so the test
        // follows the real navigation.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.layout_title)).getText().toString());
    }

    @Test
    public void mainBackKeyAsksOnceThenExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The two back presses come with no time between them: the first one only toasts, the
        // second one finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondTabRefreshButtonReloadsItsWebPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.video).performClick();
        // Clicking the video tab shows main page 1, whose web view exists only once that page's
        // view has been created.
        waitFor(() -> activity.findViewById(R.id.liveWeb) != null);
        WebView web = (WebView) activity.findViewById(R.id.liveWeb);
        String page = shadowOf(web).getLastLoadedUrl();
        // Loading about:blank first means the final assertion can pass only if the refresh button
        // loads the page again.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.shuaxin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://app.news-portal.example/content_center/zixun/index.shtml?site_code=48", page);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lastLivePagesResumeAfterAPauseAndShowFullscreenVideo() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.video).performClick();
        waitFor(() -> activity.findViewById(R.id.liveWeb) != null);
        ViewPager main = (ViewPager) activity.findViewById(R.id.activity_main_viewpager);
        // instantiateItem returns the fragment already held for main page 1, and its layout holds
        // the inner tabPager.
        ViewPager live = (ViewPager) ((Fragment) main.getAdapter().instantiateItem(main, 1)).getView()
                .findViewById(R.id.tabPager);
        // Jumping straight to the third page makes the pager create the pages around it, and the
        // test then reads the third and fourth of them.
        live.setCurrentItem(2, false);
        // The condition is true at once, so the call serves only for the settling that waitFor
        // performs.
        waitFor(() -> true);
        // A pause and resume of the activity must reach the web views of both pages, not just the
        // one on screen.
        controller.pause().resume();
        View third = ((Fragment) live.getAdapter().instantiateItem(live, 2)).getView();
        View fourth = ((Fragment) live.getAdapter().instantiateItem(live, 3)).getView();
        assertTrue(shadowOf((WebView) third.findViewById(R.id.liveWeb)).wasOnResumeCalled());
        assertTrue(shadowOf((WebView) fourth.findViewById(R.id.liveWeb)).wasOnResumeCalled());
        View video = new View(activity);
        // The chrome client must place the given view inside this page's video_fullView container.
        shadowOf((WebView) third.findViewById(R.id.liveWeb)).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(third.findViewById(R.id.video_fullView), video.getParent());
    }

    @Test
    public void weChatLoginWithoutWeChatToasts() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.weixin_login).performClick();
        // With no WeChat app installed on the Robolectric device, the button falls back to a
        // toast.
        assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenRegisterLinkOpensRegistration() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.to_register).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageShowPagesThroughItsImagesDownloadsOnALongPressAndClosesOnATap() throws Exception {
        String base = "http://127.0.0.1:" + SERVER.port() + "/img/";
        // Three image addresses point at the local server. The start index is passed as the string
        // "0", and the label shows it one-based as "1/3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(base + "video.png", base + "head.png",
                        base + "special.png")))
                .putExtra("index", "0");
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        TextView position = (TextView) activity.findViewById(R.id.img_position);
        assertEquals("1/3", position.getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.img_show);
        // Both photo views are captured before paging, so the same objects can be checked later.
        View first = pager.getChildAt(0).findViewById(R.id.photoView);
        View second = pager.getChildAt(1).findViewById(R.id.photoView);
        pager.setCurrentItem(1);
        assertEquals("2/3", position.getText().toString());
        pager.setCurrentItem(2, false);
        // At index 2 the first page is out of range, and its view is taken off the window.
        assertFalse(first.isAttachedToWindow());
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Going back re-attaches the very same view object, so the page view is reused; the 100 ms
        // of looper time lets the page be added.
        assertTrue(first.isAttachedToWindow());

        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Holding for a second before the up event turns the touch into a long press, which starts
        // the download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        // Either toast is accepted, since the first image may already have been saved by an
        // earlier test.
        waitFor(() -> Arrays.asList("下载成功", "已经下载过啦").contains(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Clearing the toasts keeps the next wait from matching the toast just shown.
        ShadowToast.reset();
        pager.setCurrentItem(1, false);
        down = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        second.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast())); // another picture is saved apart
        pager.setCurrentItem(0, false);

        down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A down and up 50 ms apart is a plain tap. After a second of looper time, that tap must
        // have closed the viewer.
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Covers the media player screen in its live and video modes, plus the programme playback screen,
 * against the local server's channel, video, like, collect and comment data. The live and video
 * helpers build a MediaPlayerActivity from the extras each mode reads. The page helper opens one
 * page of its inner pager and returns that fragment's view. The JSON helpers read back server
 * state after the UI acts. Most checks use waitFor for asynchronous answers, then compare views,
 * started intents, toasts and the server's own copy of the data.
 */
package cn.fentato.zzvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.db.HistoryHelper;
import cn.fentato.zzvideo.utils.ACache;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTestCase {

    @Test
    public void livePlayerShowsTheChannelItsViewersAndPlaysBackADaysProgramme() throws Exception {
        MediaPlayerActivity player = live().get();
        View programme = page(player, 0);
        // Opening the live player counts as one viewer, so the channel shows a viewer count of
        // "1".
        waitFor(() -> text(programme, R.id.LiveName).contains("郑州新闻综合")
                && text(programme, R.id.LiveLookCounts).equals("1"));
        // The player's text is the title, a newline and then the stream address, as the playback
        // assertion below spells out in full.
        waitFor(() -> playerText(player).startsWith("郑州新闻综合\n"));
        ListView days = (ListView) programme.findViewById(R.id.LiveList);
        waitFor(() -> days.getAdapter() != null);
        // The first adapter is kept so the wait below can tell when the day list has been
        // replaced.
        ListAdapter first = days.getAdapter();
        programme.findViewById(R.id.OneDayAgo).performClick();
        programme.findViewById(R.id.OneDayAgo).performClick();
        assertEquals(6, days.getAdapter().getCount()); // the day shown stays whole until the new day's answer
        waitFor(() -> days.getAdapter() != first);
        // Row 4 of the earlier day is the programme whose replay is opened next.
        assertEquals("郑州新闻联播", text(days.getAdapter().getView(4, null, days), R.id.ListName));
        click(days, 4);
        LiveProgramPlayerActivity playback = Robolectric.buildActivity(LiveProgramPlayerActivity.class,
                started(player, LiveProgramPlayerActivity.class)).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The replay address is built from channel id 1, the previous day as yyyyMMdd and the
        // start time 1900, so it ends in that day string followed by 1900.mp4.
        String day = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
        assertEquals("郑州新闻联播\n" + base() + "playback/1/" + day + "1900.mp4", playerText(playback));
    }

    @Test
    public void closingTheLivePlayerGivesBackItsViewer() throws Exception {
        ActivityController<MediaPlayerActivity> player = live();
        // The channel's playcount reads "1" while the live player is open.
        waitFor(() -> channel(1).getString("playcount").equals("1"));
        // Going through pause, stop and destroy must give back the viewer, bringing the count back
        // to "0".
        player.pause().stop().destroy();
        waitFor(() -> channel(1).getString("playcount").equals("0"));
    }

    @Test
    public void onlyBackClosesThePlayersAndAClosedPlayerStopsListening() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveProgramPlayerActivity.class)
                .putExtra("videoPath", base() + "vod/1001.mp4").putExtra("videoName", "郑州今日要闻");
        // The same key checks run on the video player and on a playback screen opened directly
        // with a path and a name.
        for (ActivityController<? extends Activity> player : Arrays.asList(video(),
                Robolectric.buildActivity(LiveProgramPlayerActivity.class, intent).setup())) {
            // A volume key must not close a player; only the back key does.
            player.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(player.get().isFinishing());
            player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(player.get().isFinishing());
            player.pause().stop().destroy();
        }
        // After both players are destroyed, no receiver is left for the "MediaPlayerActivity"
        // action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("MediaPlayerActivity")));
    }

    @Test
    public void videoPlayerShowsTheVideoRemembersItAndCountsThePlay() throws Exception {
        MediaPlayerActivity player = video().get();
        View info = page(player, 0);
        waitFor(() -> text(info, R.id.videoName).equals("郑州今日要闻"));
        assertEquals("新闻", text(info, R.id.sortName));
        // The count may be read before or after this play is counted, so both 120 and 121 are
        // allowed, and the server later settles on 121.
        assertTrue(Arrays.asList("120", "121").contains(text(info, R.id.LookCounts)));
        waitFor(() -> playerText(player).equals("郑州今日要闻\n" + base() + "vod/1001.mp4"));
        // Opening the video writes it to the history database, where it becomes the first entry.
        assertEquals("1001", HistoryHelper.getAllHistory(new HistoryHelper(RuntimeEnvironment.getApplication(),
                "history", null, 1).getReadableDatabase()).get(0).getId());
        waitFor(() -> video(1001).getString("play").equals("121"));
    }

    @Test
    public void likingAVideoCountsItOnceForTheSignedInUser() throws Exception {
        signIn("13800000001", "小郑", "123456");
        View info = page(video().get(), 0);
        // The video starts with 8 likes, and a tap by a signed-in user raises both the shown count
        // and the server's count to 9.
        waitFor(() -> text(info, R.id.zanCounts).equals("8"));
        info.findViewById(R.id.zanLay).performClick();
        waitFor(() -> text(info, R.id.zanCounts).equals("9"));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("9", video(1001).getString("likes"));
    }

    @Test
    public void likingWithoutSigningInOpensLogin() throws Exception {
        MediaPlayerActivity player = video().get();
        View info = page(player, 0);
        waitFor(() -> text(info, R.id.zanCounts).equals("8"));
        info.findViewById(R.id.zanLay).performClick();
        // The like tap must start LoginActivity, and the server's like count stays at 8.
        started(player, LoginActivity.class);
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertEquals("8", video(1001).getString("likes"));
    }

    @Test
    public void collectingAVideoListsItUntilItIsUncollectedHereOrLater() throws Exception {
        signIn("13800000001", "小郑", "123456");
        MediaPlayerActivity player = video().get();
        View collect = player.findViewById(R.id.BtnCollect);
        waitFor(() -> collect.getVisibility() == View.VISIBLE);
        // The collect button toggles: it collects, then uncollects, then collects again.
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        collect.performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // With the only collection removed, the list answer holds a single empty object under
        // "mytest".
        assertEquals("[{\"mytest\":[{}]}]", post("collect_list", "phone", "13800000001"));
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        CollectActivity collected = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = (ListView) collected.findViewById(R.id.collectListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("郑州今日要闻", text(list.getAdapter().getView(0, null, list), R.id.videoName));

        // Clicking the collected row opens the player again, using the intent the collect screen
        // started.
        click(list, 0);
        MediaPlayerActivity again = Robolectric.buildActivity(MediaPlayerActivity.class,
                started(collected, MediaPlayerActivity.class)).setup().get();
        View uncollect = again.findViewById(R.id.BtnCollect);
        waitFor(() -> uncollect.getVisibility() == View.VISIBLE);
        uncollect.performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ActivityController<CollectActivity> screen = Robolectric.buildActivity(CollectActivity.class).setup();
        View noData = screen.get().findViewById(R.id.NoData);
        // After uncollecting from the reopened player, a newly built collect screen must show its
        // empty view.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // collected and uncollected elsewhere: the screen reloads as it comes back
        String scid = new JSONObject(post("collect", "vid", "1002", "phone", "13800000001")).getString("scid");
        ListView reloaded = (ListView) screen.get().findViewById(R.id.collectListView);
        // Pausing and resuming makes the collect screen reload, which picks up the collection made
        // directly on the server.
        screen.pause().resume();
        waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 1);
        assertEquals(View.GONE, noData.getVisibility());
        // The scid returned by collect is the id that dis_collect takes to remove that entry.
        post("dis_collect", "id", scid);
        screen.pause().resume();
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, reloaded.getAdapter().getCount());
    }

    @Test
    public void commentsListPagesMoreAndTakeNewOnesAndLikes() throws Exception {
        signIn("13800000001", "小郑", "123456");
        MediaPlayerActivity player = video().get();
        player.findViewById(R.id.commitsLayout).performClick();
        View comments = page(player, 1);
        ListView list = (ListView) comments.findViewById(R.id.commitList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page holds 10 of the 12 comments, newest first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("第十二条评论，最新的一条", text(list.getChildAt(0), R.id.commitsContent));
        // Selecting the last row makes the list load the next page, bringing the count to 12.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 12);

        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        ImageView zan = (ImageView) list.getChildAt(0).findViewById(R.id.ZanImg);
        list.getChildAt(0).findViewById(R.id.DianZan).performClick();
        // Tapping the like area of the top comment must switch its icon to the like image.
        waitFor(() -> shadowOf(zan.getDrawable()).getCreatedFromResId() == R.mipmap.like);
        View again = list.getAdapter().getView(0, null, list); // the row drawn anew keeps the like
        assertEquals(R.mipmap.like, shadowOf(((ImageView) again.findViewById(R.id.ZanImg)).getDrawable()).getCreatedFromResId());
        assertEquals("5", text(again, R.id.ZanCounts));
        // Asked with this user's phone, the server returns the newest comment with likes "5" and
        // state "1".
        JSONObject newest = comments(1001, "13800000001").getJSONObject(0);
        assertEquals("5", newest.getString("likes"));
        assertEquals("1", newest.getString("state"));

        Dialog dialog = writeComment(comments, "新线开通真方便");
        waitFor(() -> !dialog.isShowing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Read with no phone, the server lists the new comment first.
        assertEquals("新线开通真方便", comments(1001, "").getJSONObject(0).getString("content"));
    }

    @Test
    public void commentingNeedsASignedInUserAndSomeText() throws Exception {
        ActivityController<MediaPlayerActivity> controller = video();
        MediaPlayerActivity player = controller.get();
        player.findViewById(R.id.commitsLayout).performClick();
        View comments = page(player, 1);
        comments.findViewById(R.id.btn_to_comments).performClick();
        // With no signed-in user, opening the comment box sends the user to the login screen
        // instead.
        started(player, LoginActivity.class);

        signIn("13800000001", "小郑", "123456");
        // Pausing and resuming lets the player pick up the user who signed in after it was
        // created.
        controller.pause().resume();
        // Text made only of spaces is refused: a toast explains, the dialog stays open, and the
        // server still holds 12 comments.
        Dialog dialog = writeComment(comments, "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(12, comments(1001, "").length());

        ((EditText) dialog.findViewById(R.id.edit_commits)).setText("还没写完");
        // Cancelling keeps the draft, so reopening the box shows the same unfinished text.
        dialog.cancel();
        waitFor(() -> true);
        comments.findViewById(R.id.btn_to_comments).performClick();
        EditText kept = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_commits);
        assertEquals("还没写完", kept.getText().toString());
        controller.pause().stop().destroy();
        // Destroying the player empties the draft kept in ACache under "commits".
        assertEquals("", ACache.get(player).getAsString("commits"));
    }

    @Test
    public void sharingAVideoReportsTheCancelledShare() throws Exception {
        MediaPlayerActivity player = video().get();
        View share = player.findViewById(R.id.BtnShare);
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        // In the test environment the share is reported as cancelled, and that result appears as a
        // toast.
        assertEquals("QQ 分享取消了", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Live mode reads LiveOrVideoOrVoice "Live" together with the channel id and name; the
     * server's channel 1 is used.
     */
    private static ActivityController<MediaPlayerActivity> live() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("LiveOrVideoOrVoice", "Live").putExtra("channelID", "1").putExtra("channelName", "郑州新闻综合");
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
    }

    /**
     * Video mode reads video id 1001 together with its type, sid and name.
     */
    private static ActivityController<MediaPlayerActivity> video() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("LiveOrVideoOrVoice", "Video").putExtra("videoID", "1001").putExtra("type", "点播")
                .putExtra("sid", "11").putExtra("channelName", "郑州今日要闻");
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
    }

    /**
     * Waits until the pager has a page at position, selects it without animation, and returns the
     * fragment's view once it exists. instantiateItem gives back the fragment the adapter already
     * holds.
     */
    private static View page(MediaPlayerActivity player, int position) throws Exception {
        ViewPager pager = (ViewPager) player.findViewById(R.id.playerViewPager);
        waitFor(() -> pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position, false);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    /**
     * Opens the comment dialog, types the text and sends it, then returns the dialog so callers
     * can check whether it closed.
     */
    private static Dialog writeComment(View comments, String text) {
        comments.findViewById(R.id.btn_to_comments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_commits)).setText(text);
        dialog.findViewById(R.id.btn_send_commits).performClick();
        return dialog;
    }

    private static JSONObject video(int id) throws Exception {
        // An empty phone asks for the video without naming a particular user.
        return new JSONObject(post("get_demanded", "id", String.valueOf(id), "phone", ""));
    }

    private static JSONObject channel(int id) throws Exception {
        // The channel answer is an array whose first object holds the records under "mytest", and
        // the first record is the channel.
        return new JSONArray(post("get_channel_by_id", "id", String.valueOf(id))).getJSONObject(0)
                .getJSONArray("mytest").getJSONObject(0);
    }

    private static JSONArray comments(int videoId, String phone) throws Exception {
        // Page 1 with a page size of 100 returns every comment in one answer.
        return new JSONArray(post("video_commits_list", "vid", String.valueOf(videoId), "phone", phone,
                "page", "1", "pagesize", "100")).getJSONObject(0).getJSONArray("mytest");
    }

    private static String base() {
        return "http://127.0.0.1:" + SERVER.port() + "/";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

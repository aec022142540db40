/*
 * Drives the app's browsing screens under Robolectric and checks both what they list and which
 * activity each tap starts. The screens covered are the recommended, channel and project tabs,
 * keyword search, and the episode and related-video lists. Each test builds a fresh activity and
 * reaches the wanted fragment through tab, page and tabPager. Lists fill only after the app's
 * requests are answered, so every read waits with waitFor until the adapter or text is in place.
 * Row texts come from rows, and the intent a tap started comes from started.
 */
package cn.fentato.zzvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.MainActivity;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;
import cn.fentato.zzvideo.activity.SearchVideoActivity;
import cn.fentato.zzvideo.activity.VideoMoreListActivity;

import com.chanven.lib.cptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestCase {

    @Test
    public void recommendedTabListsTheColumnNewestFirstAndOpensATappedVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recommended button shows page 0 of the main pager, and that fragment's own tabPager
        // holds the column pages; page 0 there is the first column.
        Fragment news = page(tabPager(tab(main, R.id.recommended, 0)), 0);
        ListView list = (ListView) news.getView().findViewById(R.id.listView_tab);
        waitFor(() -> list.getAdapter() != null);
        // Only the first three rows are checked, in order, so the list must be sorted newest
        // first.
        assertEquals(Arrays.asList("郑州今日要闻", "郑州天气预报", "市政府常务会议召开"),
                rows(list, R.id.videoName).subList(0, 3));
        // Position 1 is the second row, 郑州天气预报, so the player intent must carry that video's id,
        // 1002, and the type 点播.
        click(list, 1);
        Intent started = started(main, MediaPlayerActivity.class);
        assertEquals("1002", started.getStringExtra("videoID"));
        assertEquals("点播", started.getStringExtra("type"));
    }

    @Test
    public void channelTabListsChannelsAndColumnsAndOpensTheColumnsNewestVideoAndTheLiveChannel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment channels = tab(main, R.id.channel, 2);
        LinearLayout titles = (LinearLayout) channels.getView().findViewById(R.id.tabTitles);
        // The title strip is filled with one TextView per channel only after the channel list
        // arrives, so its child count is the signal that loading is done.
        waitFor(() -> titles.getChildCount() == 2);
        assertEquals("郑州新闻综合", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("郑州都市生活", ((TextView) titles.getChildAt(1)).getText().toString());
        View firstChannel = page(tabPager(channels), 0).getView();
        // The page's view exists before its channel data does, so the test waits for the channel
        // name to appear in typeName.
        waitFor(() -> typeName(firstChannel).equals("郑州新闻综合"));
        ListView columns = (ListView) firstChannel.findViewById(R.id.channel_live_listView);
        waitFor(() -> columns.getAdapter() != null);
        assertEquals(Arrays.asList("新闻", "民生", "访谈"), rows(columns, R.id.liveName));

        click(columns, 0);
        Intent column = started(main, MediaPlayerActivity.class);
        assertEquals("频道", column.getStringExtra("type"));
        // The player is built from the very intent the tap started, so it sees the same extras the
        // app sent.
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, column).setup().get();
        // The player's text must begin with the column's newest video name on its own line.
        waitFor(() -> playerText(player).startsWith("郑州今日要闻\n"));
        // Polls the server's get_demanded answer for video 1001 until its play field reads 121.
        waitFor(() -> new JSONObject(post("get_demanded", "id", "1001", "phone", "")).getString("play").equals("121"));

        // The play button on a channel page starts the live stream of that channel, here channel
        // 1.
        firstChannel.findViewById(R.id.BtnToPlay).performClick();
        Intent live = started(main, MediaPlayerActivity.class);
        assertEquals("Live", live.getStringExtra("LiveOrVideoOrVoice"));
        assertEquals("1", live.getStringExtra("channelID"));

        // Tapping the second title must switch the inner pager, so page 1 then shows the second
        // channel's name.
        titles.getChildAt(1).performClick();
        View secondChannel = page(tabPager(channels), 1).getView();
        waitFor(() -> typeName(secondChannel).equals("郑州都市生活"));
    }

    private static String typeName(View channel) {
        return ((TextView) channel.findViewById(R.id.typeName)).getText().toString();
    }

    @Test
    public void projectTabShowsTheLiveSpecialAndTheCountdownOfTheComingOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View project = tab(main, R.id.project, 3).getView();
        ListView list = (ListView) project.findViewById(R.id.listView);
        // Waiting for exactly two rows makes sure the whole answer is shown before the texts are
        // read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("黄河文化节开幕式直播", "郑州国际马拉松直播"), rows(list, R.id.projectName));
        List<String> timers = rows(list, R.id.Timer);
        assertEquals(main.getString(R.string.OnLive), timers.get(0));
        // The timer text is passed as the failure message; it must start with the CountDown string
        // and contain 天, a count in days.
        assertTrue(timers.get(1), timers.get(1).startsWith(main.getString(R.string.CountDown)) && timers.get(1).contains("天"));

        // The current adapter is kept so the test can tell when the refresh has replaced it.
        ListAdapter shown = list.getAdapter();
        ((PtrFrameLayout) project.findViewById(R.id.RefreshAndLoadMore)).autoRefresh(true, 0);
        click(list, 1); // before the refreshed list comes
        // The tap lands on the list still shown, so its second row's channel name must reach the
        // player.
        assertEquals("郑州国际马拉松直播", started(main, MediaPlayerActivity.class).getStringExtra("channelName"));
        waitFor(() -> list.getAdapter() != shown);
        // Counts live threads whose class is nested in ProjectFragment, that is, whose name starts
        // with the fragment's class name and $. After the first load and the refresh, that count
        // must still be 1.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream() // one countdown thread, not one a load
                .filter(thread -> thread.getClass().getName().startsWith(ProjectFragment.class.getName() + "$")).count() == 1);
    }

    @Test
    public void searchFromTheMainScreenFindsVideosByKeyword() throws Exception {
        SearchVideoActivity search = openSearch();
        ListView results = search(search, "天气");
        waitFor(() -> results.getAdapter() != null);
        assertEquals(Arrays.asList("郑州天气预报"), rows(results, R.id.videoName));
        assertEquals(View.GONE, search.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void searchWithoutMatchShowsNoDataAndAnEmptyKeywordToasts() throws Exception {
        SearchVideoActivity search = openSearch();
        search(search, "没有这个节目");
        waitFor(() -> search.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        // A keyword made only of spaces must count as empty and give the toast instead of a
        // search.
        search(search, "  ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreListsShowTheColumnsEpisodesAndTheRelatedVideos() throws Exception {
        // Sort id 11 has twelve episodes, and its related list holds the five videos asserted
        // below, in that order.
        ListView episodes = moreList("视频选集", "11");
        waitFor(() -> episodes.getAdapter() != null);
        assertEquals(12, episodes.getAdapter().getCount());
        ListView related = moreList("相关视频", "11");
        waitFor(() -> related.getAdapter() != null);
        assertEquals(Arrays.asList("周末电影推荐", "郑州美食地图", "郑州今日要闻", "社区养老服务调查", "郑州天气预报"),
                rows(related, R.id.videoName));
    }

    @Test
    public void episodesOfAnEmptyColumnShowNoData() throws Exception {
        // Sort id 13 is a column without videos; the no-data text is a sibling of the list inside
        // the list's parent.
        ListView episodes = moreList("视频选集", "13");
        View noData = ((View) episodes.getParent()).findViewById(R.id.tvNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    /**
     * The main pager positions used are 0 for the recommended tab, 2 for channels and 3 for
     * projects.
     */
    private static Fragment tab(MainActivity main, int button, int position) throws Exception {
        main.findViewById(button).performClick();
        return page((ViewPager) main.findViewById(R.id.activity_main_viewpager), position);
    }

    private static ViewPager tabPager(Fragment fragment) {
        return (ViewPager) fragment.getView().findViewById(R.id.tabPager);
    }

    /**
     * Waits until the adapter has more than position pages. It then jumps to the page without
     * smooth scrolling and asks the adapter for that page's fragment, then waits for the
     * fragment's view to be created.
     */
    private static Fragment page(ViewPager pager, int position) throws Exception {
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position, false);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        waitFor(() -> page.getView() != null);
        return page;
    }

    private static SearchVideoActivity openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnToSearch).performClick();
        // The search screen is built from the intent the main screen started, not from a new one.
        return Robolectric.buildActivity(SearchVideoActivity.class, started(main, SearchVideoActivity.class)).setup().get();
    }

    private static ListView search(SearchVideoActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.searchKeyword)).setText(keyword);
        search.findViewById(R.id.btnSearch).performClick();
        // The same ListView is returned on every call, so results are read from it after each
        // search.
        return (ListView) search.findViewById(R.id.searchListView);
    }

    private static ListView moreList(String listName, String sortId) {
        Intent intent = new Intent().putExtra("listName", listName).putExtra("sortID", sortId);
        VideoMoreListActivity more = Robolectric.buildActivity(VideoMoreListActivity.class, intent).setup().get();
        // The title must echo the listName extra before the list is returned.
        assertEquals(listName, ((TextView) more.findViewById(R.id.layout_title)).getText().toString());
        return (ListView) more.findViewById(R.id.videoMoreListView);
    }

    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered afresh with a null convertView, so rows below the visible area
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}

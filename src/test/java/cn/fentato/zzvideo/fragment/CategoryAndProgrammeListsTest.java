/*
 * Checks three things: that a category's next page is fetched only by the user's pull up, that an
 * empty category shows its no-data text, and that the live player marks the programme on air and
 * starts playback of a listed programme. SERVER.outage makes get_video_list fail for a while, so
 * the test can confirm that a failed page is asked for again. dragUp feeds real touch events to
 * the list, and settle gives answers already under way time to arrive. That way an unwanted
 * request would show up in the counts.
 */
package cn.fentato.zzvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.BaseActivity;
import cn.fentato.zzvideo.activity.LiveProgramPlayerActivity;
import cn.fentato.zzvideo.activity.MainActivity;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CategoryAndProgrammeListsTest extends AppTestCase {

    @Test
    public void onlyTheUsersPullUpAddsTheNextPageOfACategory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        // More than one child means the views of pages 0 and 1 both exist, so listOf can reach
        // them.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 1);
        ListView news = listOf(pager, 0);
        ListView shortOne = listOf(pager, 1);
        waitFor(() -> news.getAdapter() != null && shortOne.getAdapter() != null);
        settle(); // a second page asked for at launch would answer by now
        assertNull(ShadowToast.getTextOfLatestToast());
        // The short category has only 3 items, and the news one holds exactly one page of 10, so
        // no second page was fetched at launch and no error toast appeared.
        assertEquals(3, shortOne.getAdapter().getCount());
        assertEquals(10, news.getAdapter().getCount());
        SERVER.outage("get_video_list", true);
        // Drags up until the last item is visible. The limit of 10 drags keeps the loop from
        // running forever if the list never reaches its end.
        for (int i = 0; i < 10 && news.getLastVisiblePosition() < news.getCount() - 1; i++) {
            dragUp(news);
        }
        settle(); // the second page failed to come: the next pull asks for it again
        SERVER.outage("get_video_list", false);
        dragUp(news);
        // The 10 items of the first page plus the 2 of the second make 12.
        waitFor(() -> news.getAdapter().getCount() == 12);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCategoryShowsItsNoDataText() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecommenPagerFragment fragment = RecommenPagerFragment.newInstance("13", 1, 10);
        // commitNow attaches the fragment at once, so its view can be read on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View noData = fragment.getView().findViewById(R.id.tvNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLivePlayerListsTodaysProgrammeAndMarksTheOneOnAir() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("LiveOrVideoOrVoice", "Live").putExtra("channelID", "2").putExtra("channelName", "郑州都市生活");
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.LiveList) != null
                && ((ListView) activity.findViewById(R.id.LiveList)).getAdapter() != null);
        ListView programme = (ListView) activity.findViewById(R.id.LiveList);
        // Zero-padded HH:mm strings compare as text in time order, so compareTo works as a time
        // comparison.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        int onAir = -1;
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < programme.getAdapter().getCount(); i++) {
            View row = programme.getAdapter().getView(i, null, programme);
            // Keeps the last row whose start time is at or before now. With rows 08:00, 12:30 and
            // 19:00 at 13:05, onAir ends as 1.
            onAir = text(row, R.id.ListTime).compareTo(now) <= 0 ? i : onAir;
            marks.add(text(row, R.id.ListState));
        }
        // remove by index takes out the on-air row's mark; every other row's mark must be empty.
        assertEquals("正在播放", marks.remove(onAir));
        assertEquals(Collections.nCopies(marks.size(), ""), marks);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Clicks the first programme until the started intent opens LiveProgramPlayerActivity with
        // today's date, as yyyyMMdd, in its videoPath. getNextStartedActivity consumes the intent,
        // so each poll sees only newly started ones.
        waitFor(() -> { // the playback address comes with the channel's information
            programme.performItemClick(null, 0, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(LiveProgramPlayerActivity.class.getName())
                    && started.getStringExtra("videoPath").contains(today);
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView listOf(ViewPager pager, int position) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return (ListView) page.getView().findViewById(R.id.listView_tab);
    }

    /** Runs the main looper for a while, long enough for the answers to requests already sent to be handled. */
    private static void settle() throws Exception {
        // Twenty rounds of 30 ms give about 0.6 s, each followed by a pass of the looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            waitFor(() -> true);
        }
    }

    /** One slow finger drag up the list, ending at rest (no fling). */
    private static void dragUp(ListView list) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The drag runs from 5 px above the bottom to y = 5 in ten equal steps. With a height of
        // 805, bottom is 800, each step moves 79.5 px, and step 10 ends at 5.
        float bottom = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE,
                    x, bottom - step * (bottom - 5) / 10, 0));
        }
        // Lifting 2 s after the touch began keeps the speed low, so the list stops without a
        // fling.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, 5, 0));
        // Lets the looper handle whatever the drag set off.
        waitFor(() -> true);
    }
}

package cn.fentato.zzvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.BaseActivity;
import cn.fentato.zzvideo.activity.LiveProgramPlayerActivity;
import cn.fentato.zzvideo.activity.MainActivity;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RepairedPagesTest extends AppTestCase {

    @Test
    public void pullingUpAddsTheNextPageOfACategory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> listOf(activity).getAdapter() != null);
        ListView list = listOf(activity);
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        waitFor(() -> listOf(activity).getAdapter().getCount() == 12);
    }

    @Test
    public void anEmptyCategoryShowsItsNoDataText() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecommenPagerFragment fragment = RecommenPagerFragment.newInstance("13", 1, 10);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View noData = fragment.getView().findViewById(R.id.tvNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLivePlayerListsTodaysProgramme() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("LiveOrVideoOrVoice", "Live").putExtra("channelID", "1").putExtra("channelName", "郑州新闻综合");
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.LiveList) != null
                && ((ListView) activity.findViewById(R.id.LiveList)).getAdapter() != null);
        ListView programme = (ListView) activity.findViewById(R.id.LiveList);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        waitFor(() -> { // the playback address comes with the channel's information
            programme.performItemClick(null, 0, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(LiveProgramPlayerActivity.class.getName())
                    && started.getStringExtra("videoPath").contains(today);
        });
    }

    private static ListView listOf(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView_tab);
    }
}

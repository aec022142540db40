/*
 * Checks that the watch-history screen reads the same database the test fills. It must show one
 * row per video with the latest watch first, and delete one entry or all of them once the dialog's
 * neutral button is pressed. Each deletion is checked both on the list adapter and in the
 * database.
 */
package cn.fentato.zzvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.db.HistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HistoryActivityTest extends AppTestCase {

    @Test
    public void listsWatchedVideosNewestFirstAndDeletesOneOrAll() {
        // Opening the helper with the name "history" and version 1 gives the database that
        // HistoryActivity reads.
        SQLiteDatabase db = new HistoryHelper(RuntimeEnvironment.getApplication(), "history", null, 1).getWritableDatabase();
        HistoryHelper.AddHistory(db, db, "1001", "郑州今日要闻", "video.png", "2026-12-10 10:00:00");
        HistoryHelper.AddHistory(db, db, "1002", "郑州天气预报", "video.png", "2026-12-10 10:05:00");
        // Video 1001 is added again at 10:10, so it is both a repeat and the newest watch.
        HistoryHelper.AddHistory(db, db, "1001", "郑州今日要闻", "video.png", "2026-12-10 10:10:00");

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.historyListView);
        // Three inserts give two rows. The repeat of 1001 adds no row, and because its last watch
        // is at 10:10 it sorts above 1002 at 10:05.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("郑州今日要闻", rowName(list, 0));
        assertEquals("郑州天气预报", rowName(list, 1));

        // A long press on position 1 targets 1002, the older entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        pressNeutral();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, HistoryHelper.getAllHistory(db).size());

        // On this screen the button with id BtnShare asks to delete every entry.
        activity.findViewById(R.id.BtnShare).performClick();
        pressNeutral();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, HistoryHelper.getAllHistory(db).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoData).getVisibility());
    }

    private static String rowName(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a drawn child, so no layout pass
        // is needed.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.videoName)).getText().toString();
    }

    private static void pressNeutral() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling lets any work queued by the button click run before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Keeps a local watch history in one SQLite table keyed by video id, where the order of insertion,
 * through SQLite's rowid, decides the display order. AddHistory replaces any older row for the
 * same id, and getAllHistory reads the rows newest first into VideoBean objects.
 */
package cn.fentato.zzvideo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.fentato.zzvideo.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史，以视频ID为_id
 */
public class HistoryHelper extends SQLiteOpenHelper {

    public HistoryHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table history(_id text primary key, name text, pic text, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 添加历史，再次观看的视频移到最前
     */
    public static void AddHistory(SQLiteDatabase write, SQLiteDatabase read, String id, String name, String pic, String time) {
        // Deleting before inserting gives a re-watched video a fresh, larger rowid: watch A, B,
        // then A again, and the rows become B then A, so A is listed first.
        write.delete("history", "_id=?", new String[]{id});
        write.execSQL("insert into history(_id,name,pic,time) values(?,?,?,?)", new Object[]{id, name, pic, time});
    }

    /**
     * 全部历史，最新的在前
     */
    public static List<VideoBean> getAllHistory(SQLiteDatabase read) {
        List<VideoBean> list = new ArrayList<>();
        // The column order here fixes the cursor indexes 0 to 3 read below; the time column lands
        // in addtime.
        Cursor cursor = read.rawQuery("select _id,name,pic,time from history order by rowid desc", null);
        while (cursor.moveToNext()) {
            VideoBean bean = new VideoBean();
            bean.setId(cursor.getString(0));
            bean.setName(cursor.getString(1));
            bean.setPic(cursor.getString(2));
            bean.setAddtime(cursor.getString(3));
            list.add(bean);
        }
        cursor.close();
        return list;
    }
}

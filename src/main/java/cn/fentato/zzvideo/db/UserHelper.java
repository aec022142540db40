/*
 * Stores the signed-in user in a local SQLite table, where only the row with _id 1 counts as the
 * current user; getUserName reads that row and ClearDB empties the table on sign-out.
 */
package cn.fentato.zzvideo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存已登录用户（手机号或openID）
 */
public class UserHelper extends SQLiteOpenHelper {

    public UserHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user(_id integer primary key, name text, psd text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 已登录的用户名，未登录返回null
     */
    public static String getUserName(SQLiteDatabase read) {
        // Returns null when row 1 is absent, even if other rows exist.
        Cursor cursor = read.rawQuery("select name from user where _id = 1", null);
        String name = null;
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * 退出登录，清空用户信息
     */
    public static void ClearDB(SQLiteDatabase write, SQLiteDatabase read) {
        // Deletes every row, not only row 1, but only when row 1 exists.
        if (getUserName(read) != null) {
            write.delete("user", null, null);
        }
    }
}

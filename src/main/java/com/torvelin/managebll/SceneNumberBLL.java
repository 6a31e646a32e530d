/*
 * Hands out and looks up scene numbers kept in the SceneNumber table. getNext finds the lowest
 * unused number by scanning the stored numbers in ascending order. get returns the number stored
 * for a trigger mode and scene, or 0 when no row is found or the database is null.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvelin.database.DbHelperSQLite;

public class SceneNumberBLL {
    private static final String tag = "SceneNumberBLL";
    private Context context = null;

    public SceneNumberBLL(Context context) {
        this.context = context;
    }

    public int getNext() {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return 0;
        }
        // Example: stored numbers 1, 2, 4 stop the scan at 4 because 4 − 2 > 1, returning 3.
        // Stored 1, 2, 3 return 4, an empty table returns 1, and a repeated number gives a
        // difference of 0, so scanning continues.
        int last = 0;
        Cursor cursor = db.rawQuery("select SceneNO from SceneNumber order by SceneNO", null);
        while (cursor.moveToNext()) {
            int num = cursor.getInt(0);

            if (num - last > 1) {
                break;
            }
            last = num;
        }

        cursor.close();

        return last + 1;
    }

    public int get(int triggerMode, int sceneID) {
        // Both values go in through %d, so only integers end up in the SQL text.
        String sql = String.format(
                "select SceneNO from SceneNumber where TriggerMode=%d and SceneID=%d",
                triggerMode, sceneID);
        return get(sql);
    }

    /**
     * Runs the given SQL unchanged and reads only the first column of the first row. No row and no
     * database both give 0, the same value a stored number of 0 would give.
     */
    public int get(String sql) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return 0;
        }
        int num = 0;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            num = cursor.getInt(0);
        } else {
            Log.e(tag, "没有找到相关的场景号！！！！");
        }
        cursor.close();
        return num;
    }
}

/*
 * Reads and updates rows of the SmartScene2 table through the shared SQLite helper reached from
 * the stored Context, and maps each row to a SmartScene2 bean via cursorToBean. Each public method
 * gets a database from DbHelperSQLite on every call, runs one query or update, closes its cursor
 * and returns null, an empty list or false when nothing matches or the database is null.
 * deleteSmart removes a scene along with related rows in SmartLinkage2, SmartSensor2 and
 * SceneNumber inside one transaction, so the deletes are kept together or rolled back together.
 */
package com.torvelin.managebll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.SmartScene2;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.util.UtilLog;

import java.util.ArrayList;

public class SmartScene2BLL {

    /**
     * Log tag passed to UtilLog when a delete in deleteSmart throws.
     */
    private final static String tag = "SmartScene2BLL";

    private Context context = null;

    public SmartScene2BLL(Context context) {
        this.context = context;
    }

    /**
     * Reads the current cursor row by column name, so the query must return ID, Name, Enable and
     * Mode. Enable is stored as an integer and only the value 1 becomes true, so 0 or 2 both read
     * as false.
     */
    private SmartScene2 cursorToBean(Cursor cursor) {
        SmartScene2 bean = new SmartScene2();
        bean.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        bean.setName(cursor.getString(cursor.getColumnIndex("Name")));
        bean.setEnable(cursor.getInt(cursor.getColumnIndex("Enable")) == 1);
        bean.setMode(cursor.getInt(cursor.getColumnIndex("Mode")));
        return bean;
    }

    /**
     * 获取指定名字的SmartScene
     * @param name smartScene的名字
     */
    public SmartScene2 getScene(String name){
        // Stays null when the database is unavailable, when no row has the name, or when the query
        // throws.
        SmartScene2 result = null;

        // 1.准备参数
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) return result;

        // 2.执行查询：根据名字查询智能场景
        try {
            String sql = "select * from SmartScene2 where Name =?";
            Cursor cursor = db.rawQuery(sql, new String[]{name});
            // Only the first matching row is mapped; if several scenes share a name, whichever row
            // SQLite returns first is used.
            if (cursor.moveToNext()) {
                result = cursorToBean(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3.返回结果
        return result;
    }

    /**
     * 获取所有的智能场景列表
     */
    public ArrayList<SmartScene2> GetScenes() {
        ArrayList<SmartScene2> result = new ArrayList<SmartScene2>();

        // 1.准备参数
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) return result;

        // 2.执行查询：查询全部智能场景
        try {
            String sql = "select * from SmartScene2";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SmartScene2 value = cursorToBean(cursor);
                result.add(value);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops spare capacity; on an empty table or a failed query the list comes back empty, not
        // null.
        result.trimToSize();

        // 3.返回结果
        return result;
    }

    /**
     * 查询场景是否在集合中存在
     * @param name 待查询对象的name
     */
    public boolean IsExist(String name) {
        boolean result = false;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db != null) {
            String sql = "select ID from SmartScene2 where Name= ?";
            Cursor cursor = db.rawQuery(sql, new String[] { name });
            // Any count above zero means the name exists, so duplicate names also give true.
            // Unlike getScene there is no try block, so a query exception reaches the caller.
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 根据指定id查询智能场景
     * @param id 智能场景的id
     */
    public SmartScene2 get(int id){
        // 1.准备参数
        SmartScene2 result = null;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) return result;

        // 2.执行查询
        try {
            // The id is an int, so appending it gives a plain numeric literal, for example id 7
            // becomes "where id=7".
            String sql = "select * from SmartScene2 where id=" + id;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                result = cursorToBean(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3.返回结果
        return result;
    }

    /**
     * 更新指定智能场景的 enable == true|false
     * @param smartScene the SmartScene whose enable want to be modified, you should only want the field be in charge of
     */
    public boolean updateEnable(SmartScene2 smartScene){
        // 1.准备参数
        boolean result = false;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getWritableDatabase();
        if (db == null)
            return result;

        // 2.执行更新
        try {
            ContentValues values = new ContentValues();
            // SQLite stores the boolean as 1 or 0, which matches the == 1 check in cursorToBean.
            values.put("Enable", smartScene.isEnable());
            // Only the Enable column is written, and only the id of smartScene is read. The result
            // is true when at least one row with that ID changed, and false for an unknown id or
            // when the update throws.
            int count = db.update("SmartScene2", values, "ID = ?", new String[] { String.valueOf(smartScene.getId()) });
            result = count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3.返回结果
        return result;
    }

    /**
     * delete one single smartScene by given smartScene's id
     * @param smartID 智能场景的id
     */
    public boolean deleteSmart(int smartID) {
        boolean result = false;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getWritableDatabase();

        if (db != null) {
            String smartIDStr = String.valueOf(smartID);
            // The four deletes share one transaction: if setTransactionSuccessful is not reached,
            // endTransaction rolls them all back, so an exception in a later delete also undoes
            // the earlier ones.
            db.beginTransaction();
            try {
                // Linkage rows are removed only where TriggerMode is 2, and SceneNumber rows only
                // where TriggerMode is above 200; other rows that reference this id are kept.
                db.delete("SmartLinkage2", "SmartID=? and TriggerMode=2", new String[]{smartIDStr});
                db.delete("SmartSensor2", "SmartID=?", new String[]{smartIDStr});
                db.delete("SmartScene2", "ID=?", new String[]{smartIDStr});
                db.delete("SceneNumber", "TriggerMode>200 and SceneID=?", new String[]{smartIDStr});

                db.setTransactionSuccessful();
                // The delete counts are not checked, so result becomes true even when no row
                // matched; it stays false only if a delete threw.
                result = true;
            } catch (Exception ex) {
                UtilLog.printException(tag, ex);
            } finally {
                // Runs in finally so the transaction is closed on both the success path and the
                // exception path.
                db.endTransaction();
            }
        }

        return result;
    }
}

/*
 * Reads Scene rows into Scene beans and deletes a scene together with the rows that refer to it,
 * using the DbHelperSQLite instance reached from the stored Context. Lookups by ID or name return
 * null when nothing matches or when the database is null. The fields filled in depend on the
 * method: getScenes sets status and the default flag, GetScene sets status but not the default
 * flag, and getSceneByID sets neither. DeleteScene runs its four deletes in one transaction and
 * reports whether all of them completed.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.Scene;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.util.UtilLog;

import java.util.ArrayList;

public class SceneBLL {
    private static final String tag = "SceneBLL";
    private Context context = null;

    public SceneBLL(Context context) {
        this.context = context;
    }

    public ArrayList<Scene> getScenes() {
        ArrayList<Scene> scenes = new ArrayList<Scene>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return scenes;
        }
        Cursor cursor = db.rawQuery("select * from Scene", null);
        while (cursor.moveToNext()) {
            Scene scene = new Scene();
            scene.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            scene.setName(cursor.getString(cursor.getColumnIndex("Name")));
            // Status text is parsed with DeviceStatus.valueOf; a name that matches no constant
            // throws. That exception is logged, status is left unset by this method, and the scene
            // is still added to the list.
            try {
                scene.setStatus(DeviceStatus.valueOf(cursor
                        .getString(cursor.getColumnIndex("Status"))));
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(tag, "设备状态转换失败");
            }
            scene.setRoomID(cursor.getInt(cursor.getColumnIndex("RoomID")));
            scene.setIconPath(cursor.getString(cursor.getColumnIndex("IconPath")));
            // Only an IsDefault value of exactly 1 becomes true.
            scene.setDefault(cursor.getInt(cursor.getColumnIndex("IsDefault")) == 1);
            scenes.add(scene);
        }
        cursor.close();
        scenes.trimToSize();
        return scenes;
    }

    public Scene getSceneByID(int intSceneID) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return null;
        }
        Scene scene = null;
        // Concatenating with an empty string turns the ID into its decimal text for the bound
        // parameter.
        Cursor cursor = db.rawQuery("select * from Scene where ID=?", new String[]{intSceneID + ""});
        // With several matching rows the last one wins; with none, null is returned.
        while (cursor.moveToNext()) {
            scene = new Scene();
            scene.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            scene.setName(cursor.getString(cursor.getColumnIndex("Name")));
            scene.setRoomID(cursor.getInt(cursor.getColumnIndex("RoomID")));
            scene.setIconPath(cursor.getString(cursor.getColumnIndex("IconPath")));
        }

        cursor.close();

        return scene;
    }

    public boolean IsExist(String name) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select ID from Scene where Name= ?",
                    new String[]{name});
            int num = cursor.getCount();
            cursor.close();
            // True for one or more rows with exactly this name.
            return num > 0;
        } else {
            return false;
        }
    }

    public boolean DeleteScene(int id) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getWritableDatabase();
        if (db == null) {
            return false;
        }
        String[] paras = new String[]{String.valueOf(id)};
        boolean success = false;
        // The four deletes share one transaction. setTransactionSuccessful runs only if every
        // delete finishes without throwing; otherwise the exception is logged and the method
        // returns false. Deleting zero rows is not an error, so an ID with no scene still returns
        // true.
        db.beginTransaction();
        try {
            //删除场景
            db.delete("Scene", "ID=?", paras);
            //删除场景设备联动
            db.delete("SmartLinkage2", "SmartID=? and TriggerMode=0", paras);
            //删除场景收藏
            db.delete("Favorite", "ContentID=? and ContentType='Scene'", paras);
            //删除场景中枢发送时提供的场景号
            db.delete("SceneNumber", "TriggerMode=0 and SceneID=?", paras);
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception ex) {
            UtilLog.printException(tag, ex);
        } finally {
            // Commits when the transaction was marked successful and rolls back otherwise; it runs
            // on both paths so the transaction is always ended.
            db.endTransaction();
        }
        return success;
    }

    public Scene GetScene(String sceneName) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return null;
        }
        Scene scene = null;
        // Appending an empty string turns a null name into the text "null", so a null argument
        // searches for that literal name.
        Cursor cursor = db.rawQuery("select * from Scene where Name =?",
                new String[]{sceneName + ""});
        // When several scenes share the name, the loop leaves the last row read in scene.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                scene = new Scene();
                scene.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                scene.setName(cursor.getString(cursor.getColumnIndex("Name")));
                try {
                    scene.setStatus(DeviceStatus.valueOf(cursor
                            .getString(cursor.getColumnIndex("Status"))));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(tag, "设备状态转换失败");
                }

                scene.setRoomID(cursor.getInt(cursor.getColumnIndex("RoomID")));
                scene.setIconPath(cursor.getString(cursor.getColumnIndex("IconPath")));
            }
        }
        cursor.close();
        return scene;
    }
}

package com.torvelin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 数据库文件由网关整体下发：文件不存在时返回 null；写入新文件并 destroy() 之后读到的是新文件。
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperSQLiteTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DbHelperSQLite.destroy();
    }

    @Test
    public void nullWhileTheFileIsAbsentThenTheReplacedFileAfterDestroy() {
        File file = context.getDatabasePath("SmartHome.db");
        file.delete();
        assertNull(DbHelperSQLite.getInstance(context).getReadableDatabase());
        assertNull(DbHelperSQLite.getInstance(context).getWritableDatabase());
        assertTrue("no file is created by asking", !file.exists());

        writeFile(file, "first");
        assertEquals("first", roomName());

        // 同步写入了新文件：先删再写（同 Manage），然后 destroy()
        file.delete();
        writeFile(file, "second");
        DbHelperSQLite.destroy();
        assertEquals("second", roomName());
    }

    private static void writeFile(File file, String roomName) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Room (ID INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER)");
        db.execSQL("INSERT INTO Room (ID, Name, IsDefault) VALUES (1, '" + roomName + "', 0)");
        db.close();
    }

    private String roomName() {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select Name from Room", null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}

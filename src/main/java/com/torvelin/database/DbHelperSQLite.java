/*
 * Keeps one process-wide helper for the database path, opening SmartHome.db lazily and reusing the
 * open handle until the file disappears or destroy is called. open and close share the instance
 * monitor, while getInstance, destroy and backup are static. backup copies the raw file bytes and
 * does not go through the open handle.
 */
package com.torvelin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地数据库 SmartHome.db 的访问入口。
 * <p>
 * 数据库文件由网关整体下发（Manage 的数据同步写入 context.getDatabasePath("SmartHome.db")），
 * 客户端不建表。文件不存在或打不开时 getReadableDatabase/getWritableDatabase 返回 null，调用者据此判断“尚无数据”。
 * 写入新文件后调用 destroy()，下次访问时重新打开。
 */
public class DbHelperSQLite {

    private static final String tag = "DbHelperSQLite";
    public static final String DB_NAME = "SmartHome.db";

    private static DbHelperSQLite instance = null;

    private final File dbFile;
    private SQLiteDatabase db = null;

    private DbHelperSQLite(File dbFile) {
        this.dbFile = dbFile;
    }

    public static synchronized DbHelperSQLite getInstance(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        // Compares the resolved paths, so a different database directory replaces the cached
        // helper.
        if (instance != null && !instance.dbFile.equals(file)) {
            // 另一个数据目录（例如换了 Context），关闭旧的
            instance.close();
            instance = null;
        }
        if (instance == null) {
            instance = new DbHelperSQLite(file);
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        return open();
    }

    public SQLiteDatabase getWritableDatabase() {
        // Both getters return the same read-write handle; there is no separate read-only
        // connection.
        return open();
    }

    private synchronized SQLiteDatabase open() {
        // Checked on every call: if the file is gone, any cached handle is closed and null is
        // returned, so a deleted database is never served from the cache.
        if (!dbFile.exists()) {
            close();
            return null;
        }
        // A handle closed elsewhere fails isOpen and is reopened rather than returned.
        if (db != null && db.isOpen()) {
            return db;
        }
        try {
            // NO_LOCALIZED_COLLATORS：不在网关的文件里建 android_metadata 表
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception ex) {
            Log.e(tag, "打开数据库失败：" + dbFile.getPath() + "，" + ex.getMessage());
            // A failed open leaves db null, so the next call tries again instead of caching the
            // failure.
            db = null;
        }
        return db;
    }

    private synchronized void close() {
        if (db != null) {
            try {
                db.close();
            } catch (Exception ex) {
                Log.e(tag, "关闭数据库失败：" + ex.getMessage());
            }
            db = null;
        }
    }

    /**
     * 关闭数据库并丢弃缓存的实例（数据库文件被替换之后调用）
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * 把数据库文件复制到 path
     *
     * @return 复制成功返回 true；数据库文件不存在或复制失败返回 false
     */
    public static boolean backup(Context context, String path) {
        File source = context.getDatabasePath(DB_NAME);
        if (!source.exists()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(path);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop; each write copies only the n
            // bytes just read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception ex) {
            Log.e(tag, "备份数据库失败：" + ex.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}

/*
 * Builds a small SmartHome.db by hand before each test, then feeds gateway pushes straight into
 * the core's network receive path and checks the resulting rows and the core's device cache. The
 * push helper wraps a JSON body in a command of type 0x40. Its subtype picks the operation as used
 * here: 3 is insert, 4 is update and 5 is delete. The scalar helper reads the first column of the
 * first row through the app's shared database helper. The third test writes through the favourite
 * and log business classes directly instead of through pushes.
 */
package com.torvelin.clientbll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.Favorite;
import com.torvelin.bean.Logger;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.managebll.FavoriteBLL;
import com.torvelin.managebll.LogBLL;
import com.torvelin.netprotocol.Command;
import com.torvelin.util.Config;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 同步其他客户端的配置修改：网关推送的插入、更新、删除经 ClientBLLCore → C2GProtocol → Manage → GenericManage
 * 写入本地 SmartHome.db（设备删除按 Mac 分组级联），每条推送使 DataVersion 加 1。
 */
@RunWith(RobolectricTestRunner.class)
public class ManageMirrorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ClientBLLCore core;

    @Before
    public void setUp() {
        // Deletes the file first so that each test starts from exactly the rows inserted below,
        // whatever an earlier test left.
        File file = context.getDatabasePath("SmartHome.db");
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Room (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, IsDefault INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Device (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Mac TEXT, Vir TEXT, EndPoint INTEGER,"
                + " DeviceTypeID INTEGER, FloorNO INTEGER, RoomID INTEGER, Status TEXT, IconPath TEXT, Remark1 TEXT)");
        db.execSQL("CREATE TABLE Schedule (ID INTEGER PRIMARY KEY AUTOINCREMENT, DeviceID INTEGER, OpenTime TEXT)");
        db.execSQL("CREATE TABLE Favorite (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, ContentID INTEGER, ContentType TEXT)");
        db.execSQL("CREATE TABLE SmartScene2 (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Enable INTEGER)");
        db.execSQL("CREATE TABLE SmartSensor2 (ID INTEGER PRIMARY KEY AUTOINCREMENT, SmartID INTEGER, DeviceID INTEGER)");
        db.execSQL("CREATE TABLE Log (ID INTEGER PRIMARY KEY AUTOINCREMENT, Time TEXT, Content TEXT, Module TEXT, UserName TEXT, Client TEXT, Room TEXT)");
        // 同一个 Mac 上的两路开关，和另一台设备
        db.execSQL("INSERT INTO Device VALUES (1, 'Lamp', '00124B0001020304', '0001', 1, 1, 0, 0, 'Close', 'a.png', '')");
        db.execSQL("INSERT INTO Device VALUES (2, 'Lamp B', '00124B0001020304', '0002', 2, 1, 0, 0, 'Close', 'a.png', '')");
        db.execSQL("INSERT INTO Device VALUES (3, 'Outlet', '00124B0009090909', '0001', 1, 33, 0, 0, 'Open', 'b.png', '')");
        db.execSQL("INSERT INTO Schedule (DeviceID, OpenTime) VALUES (2, '2017-01-01 07:00:00')");
        db.execSQL("INSERT INTO Favorite (UserID, ContentID, ContentType) VALUES (1, 1, 'Device')");
        db.execSQL("INSERT INTO Favorite (UserID, ContentID, ContentType) VALUES (1, 3, 'Device')");
        // 设备 1 是智能模式 4 的触发设备
        db.execSQL("INSERT INTO SmartScene2 VALUES (4, 'Night', 1)");
        db.execSQL("INSERT INTO SmartSensor2 (SmartID, DeviceID) VALUES (4, 1)");
        db.close();
        // Resets the shared helper after the file is rebuilt, as tearDown also does after each
        // test.
        DbHelperSQLite.destroy();
        // Starts DataVersion at 7. The three pushes in the first test bring it to 10, one per
        // push.
        Config.putInt(context, "DataVersion", 7);
        core = new ClientBLLCore(context);
        // Loads the device cache that findDevice reads, so the update and delete checks below can
        // see it change.
        core.refreshDeviceList();
    }

    @After
    public void tearDown() {
        core.stop();
        DbHelperSQLite.destroy();
    }

    @Test
    public void insertUpdateAndDeletePushedByTheGatewayReachTheLocalTables() {
        // Columns and values are separated by '$' and paired by position: ID=5, Name=Kitchen,
        // IsDefault=0.
        push(3, "{\"id\":11,\"table\":\"Room\",\"columns\":\"ID$Name$IsDefault\",\"values\":\"5$Kitchen$0\",\"gateway\":\"GW1\"}");
        assertEquals("Kitchen", scalar("select Name from Room where ID=5"));

        push(4, "{\"id\":12,\"table\":\"Device\",\"columns\":\"Name$RoomID\",\"values\":\"Hall light$5\","
                + "\"wherecolumns\":\"ID\",\"wherevalues\":\"1\",\"gateway\":\"GW1\"}");
        assertEquals("Hall light", scalar("select Name from Device where ID=1"));
        // The update sets Name and RoomID where ID=1. This check shows the push also reaches the
        // core's device cache, not only the table.
        assertEquals("Hall light", core.findDevice(1).getName());

        // 删除一路开关：同 Mac 的设备及其时程、收藏、触发条件一起删除，它触发的智能模式关闭，其他设备不动
        push(5, "{\"id\":13,\"table\":\"Device\",\"wherecolumns\":\"ID\",\"wherevalues\":\"1\",\"gateway\":\"GW1\"}");
        // Devices 1 and 2 share Mac 00124B0001020304, so deleting ID 1 removes both and leaves
        // only device 3.
        assertEquals("1", scalar("select count(*) from Device"));
        assertEquals("0", scalar("select count(*) from Schedule"));
        // Only the favourite for device 3 remains, because the favourite for device 1 was removed
        // with its device.
        assertEquals("3", scalar("select group_concat(ContentID) from Favorite"));
        assertEquals("0", scalar("select count(*) from SmartSensor2"));
        // Scene 4 is kept, but its Enable drops from 1 to 0 because device 1 was its trigger.
        assertEquals("0", scalar("select Enable from SmartScene2 where ID=4"));
        assertNull(core.findDevice(1));

        // 7 plus three pushes gives 10. The default of -100 would only come back if the key were
        // missing.
        assertEquals(10, Config.getInt(context, "DataVersion", -100));
    }

    @Test
    public void clearingAnotherTableKeepsTheDevices() {
        // With "1" as both the where column and the where value, the delete clears every Schedule
        // row, while the Device count stays at 3.
        push(5, "{\"id\":14,\"table\":\"Schedule\",\"wherecolumns\":\"1\",\"wherevalues\":\"1\",\"gateway\":\"GW1\"}");
        assertEquals("0", scalar("select count(*) from Schedule"));
        assertEquals("3", scalar("select count(*) from Device"));
    }

    @Test
    public void aLocalFavouriteKeepsItsUserAndALogRowItsClient() {
        Favorite favorite = new Favorite();
        favorite.setUserID(2);
        favorite.setContentID(3);
        favorite.setContentType(Favorite.FavoriteType.Device);
        FavoriteBLL favorites = new FavoriteBLL(context);
        // Together with exist and getFavorites(2), this shows the row keeps UserID 2 as set.
        assertTrue(favorites.insert(favorite));
        assertTrue(favorites.exist(favorite));
        assertEquals(1, favorites.getFavorites(2).size());

        Logger log = new Logger();
        log.setContent("开灯");
        log.setClient("phone-1");
        assertTrue(new LogBLL(context).Log(log));
        // The Client column holds "phone-1", the value set on the Logger before it was logged.
        assertEquals("phone-1", scalar("select Client from Log"));
    }

    private void push(int subType, String json) {
        // Delivers the command as if it had been received from "gateway", with the given subtype
        // and 1 as the third byte.
        core.onNetReceive("gateway", Command.Create((byte) 0x40, (byte) subType, (byte) 1, json));
    }

    private String scalar(String sql) {
        Cursor cursor = DbHelperSQLite.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        try {
            // Assumes a row comes back. Every query here is a count, a group_concat or a lookup of
            // an existing row.
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}

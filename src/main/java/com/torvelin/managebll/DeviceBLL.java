/*
 * Reads Device rows from the SQLite store obtained through DbHelperSQLite and turns each row into
 * a Device bean in cursorToBean. Rows can be filtered by fixed type ID lists, by room, name or
 * Mac, or by type IDs that DeviceTypeBLL resolves from a DeviceTypeEnum. deleteDevice(int) removes
 * one device and the rows that depend on it across many tables, and deleteDevice() empties or
 * resets most tables; each runs in a single transaction. Both delete paths first read the table
 * names from sqlite_master, so statements run only against tables that exist. The class keeps only
 * the Context used to reach the helper.
 */
package com.torvelin.managebll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.util.UtilLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备操作业务逻辑层
 */
public class DeviceBLL {
    private static final String tag = "DeviceBLL";
    /**
     * Used only to fetch the shared DbHelperSQLite instance in each method.
     */
    private Context context = null;

    public DeviceBLL(Context context) {
        this.context = context;
    }

    /**
     * 加载数据库中所有物理设备
     *
     * @return
     */
    public ArrayList<Device> GetDevices() {
        // Returns an empty list, never null, when the database cannot be opened. On a query error
        // it returns the rows read so far. trimToSize drops spare capacity before the list is
        // returned.
        ArrayList<Device> list = new ArrayList<Device>();
        try {
            SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
            if (db == null) {
                return list;
            }
            String sql = "select * from Device";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursorToBean(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.trimToSize();
        return list;
    }

    /**
     * 获取可控制的设备（开关、灯……）
     *
     * @return
     */
    public ArrayList<Device> GetDevicesControllable() {
        // Unlike GetDevices, this returns null when the database is null or any exception occurs,
        // so callers must check for null.
        ArrayList<Device> list = new ArrayList<Device>();
        try {
            SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
            if (db == null) {
                return null;
            }
            // The IN list is fixed, so only devices whose DeviceTypeID is one of these eight
            // values are returned.
            String sql = "select * from Device where DeviceTypeID in(1,11,34,2,7,33,5,3)";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursorToBean(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        list.trimToSize();
        return list;
    }

    /**
     * 判断是否有此房间的物理设备
     *
     * @param id
     * @return
     */
    public boolean IsExitRoom(int id) {
        // True when at least one Device row has this RoomID. Only IDs are selected because only
        // the count is checked.
        boolean data = false;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return data;
        }
        String sql = "select ID from Device where RoomID =?";
        Cursor cursor = db.rawQuery(sql, new String[]{id + ""});
        if (cursor.getCount() > 0) {
            data = true;
        }
        cursor.close();
        return data;
    }

    /**
     * 判断同一房间内物理设别名称是否存在,防止添加相同名称的物理设备
     *
     * @param device
     * @return
     */
    public boolean IsExitName(Device device) {
        // Both Name and RoomID must match. Any exception is printed and the result stays false.
        boolean data = false;
        try {
            SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
            if (db == null) {
                return data;
            }
            String sql = "select ID from Device where Name = ? and RoomID = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{device.getName(), String.valueOf(device.getRoomID())});
            if (cursor.getCount() > 0) {
                data = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 按照父类型获取物理设备
     *
     * @param parentType
     * @return
     */
    public ArrayList<Device> getDevicesByType(DeviceTypeEnum parentType) {
        // Builds the IN list from every ID that DeviceTypeBLL returns for parentType, which covers
        // the type itself and its children. For example, IDs {3, 5} become "3,5," and are trimmed
        // to "3,5". When no type matches, GetIDsByParentType returns null and an empty list comes
        // back.
        ArrayList<Device> list = new ArrayList<Device>();

        DeviceTypeBLL bll = new DeviceTypeBLL(context);
        Integer[] ids = bll.GetIDsByParentType(parentType);
        if (ids != null) {
            StringBuilder condition = new StringBuilder();
            for (Integer id : ids) {
                condition.append(String.format("%d,", id));
            }
            //去掉最后一个逗号
            String oldStr = condition.toString();
            // GetIDsByParentType returns a non-null array only when it holds at least one element,
            // so the string always has a trailing comma to drop here.
            String newStr = oldStr.substring(0, oldStr.length() - 1);
            SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
            if (db != null) {
                // The IDs are integers formatted with %d, so they go into the SQL text directly
                // instead of as bound arguments.
                String sql = String.format("select * from Device where DeviceTypeID in(%s) ", newStr);

                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(cursorToBean(cursor));
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 加载感应类设备（类型ID为5、3）
     *
     * @return
     */
    public ArrayList<Device> getDevicesInduction() {
        // Returns devices of type IDs 5 and 3. When the database is null, the list comes back
        // empty rather than null.
        ArrayList<Device> list = new ArrayList<Device>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db != null) {
            String sql = "select * from Device where DeviceTypeID in(5,3)";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursorToBean(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取多种类型的设备
     *
     * @param devTypes
     * @return
     */
    public ArrayList<Device> getDevicesByTypes(ArrayList<DeviceTypeEnum> devTypes) {
        // Merges the IDs of all the given parent types into one IN list. An ID that appears under
        // two types simply repeats, which does not change what an IN clause matches.
        ArrayList<Device> list = new ArrayList<Device>();

        DeviceTypeBLL bll = new DeviceTypeBLL(context);
        StringBuilder condition = new StringBuilder();

        for (DeviceTypeEnum type : devTypes) {
            Integer[] ids = bll.GetIDsByParentType(type);
            if (ids != null) {
                for (Integer id : ids) {
                    condition.append(String.format("%d,", id));
                }
            }
        }
        //去掉最后一个逗号
        String oldStr = condition.toString();
        // This is reached when devTypes is empty or every type resolved to no IDs. Without this
        // return, substring(0, -1) would throw.
        if (oldStr.isEmpty()) {
            return list;
        }
        String newStr = oldStr.substring(0, oldStr.length() - 1);
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db != null) {
            String sql = String.format("select * from Device where DeviceTypeID in(%s) ", newStr);
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursorToBean(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 加载组区域设备
     *
     * @param mac
     * @return
     */
    public ArrayList<Device> getGroupDevices(String mac) {
        // Returns every Device row whose Mac equals mac. Exceptions are printed and the rows read
        // so far are returned.
        ArrayList<Device> list = new ArrayList<Device>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db != null) {
            String sql = "";
            try {
                sql = "select * from Device where Mac=?";
                Cursor cursor = db.rawQuery(sql, new String[]{mac});
                while (cursor.moveToNext()) {
                    list.add(cursorToBean(cursor));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.trimToSize();
        }
        return list;
    }

    /**
     * 将Cursor数据封装为Device实体
     *
     * @param cursor
     * @return
     */
    private Device cursorToBean(Cursor cursor) {
        // Status must be the exact name of a DeviceStatus constant. If conversion fails, the error
        // is logged, status is left unset and the remaining fields still load.
        Device data = new Device();
        data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        data.setName(cursor.getString(cursor.getColumnIndex("Name")));
        data.setMac(cursor.getString(cursor.getColumnIndex("Mac")));
        data.setVir(cursor.getString(cursor.getColumnIndex("Vir")));
        data.setEndpoint(cursor.getInt(cursor.getColumnIndex("EndPoint")));
        data.setDevTypeID(cursor.getInt(cursor.getColumnIndex("DeviceTypeID")));
        data.setFloorNO(cursor.getInt(cursor.getColumnIndex("FloorNO")));
        data.setRoomID(cursor.getInt(cursor.getColumnIndex("RoomID")));
        try {
            data.setStatus(DeviceStatus.valueOf(cursor.getString(cursor.getColumnIndex("Status"))));
        } catch (Exception e) {
            Log.e("DeviceBLL", "设备状态转换失败", e);
        }
        data.setIconPath(cursor.getString(cursor.getColumnIndex("IconPath")));
        data.setRemark1(cursor.getString(cursor.getColumnIndex("Remark1")));
        // Logs every mapped device at error level, once per row read.
        Log.e("DeviceBLL", data.toString());
        return data;
    }

    /**
     * 通过ID获取device
     *
     * @param deviceID
     * @return
     */
    public Device GetDeviceByID(int deviceID) {
        // The loop keeps the last matching row. No match returns null.
        Device data = null;
        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }
        String sql = "select * from Device where ID=?";
        Cursor cursor = dbRead.rawQuery(sql, new String[]{deviceID + ""});
        while (cursor.moveToNext()) {
            data = cursorToBean(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * 根据ID删除一条物理设备
     *
     * @param id
     */
    public boolean deleteDevice(int id) {
        // Table names are read before the transaction so that each delete is skipped when its
        // table is absent from this schema. Either all the deletes commit together or none do.
        boolean result = false;
        DbHelperSQLite dbHelperSQLite = DbHelperSQLite.getInstance(context);
        SQLiteDatabase db = dbHelperSQLite.getWritableDatabase();
        if (db != null) {
            String devID = String.valueOf(id);
            List<String> list = getTableNames(db);
            db.beginTransaction();
            try {
                if (list.contains("Device")) {
                    db.delete("Device", "ID=?", new String[]{devID});
                }
                if (list.contains("Schedule")) {
                    db.delete("Schedule", "DeviceID=?", new String[]{devID});
                }
                if (list.contains("SensorLinkage")) {
                    db.delete("SensorLinkage", "LinkageDeviceID=?", new String[]{devID});
                }
                if (list.contains("SceneDetail")) {
                    db.delete("SceneDetail", "DeviceID=?", new String[]{devID});
                }
                if (list.contains("Favorite")) {
                    db.delete("Favorite", "ContentType='Device' and ContentID=?", new String[]{devID});
                }
                if (list.contains("IPCameraDetail")) {
                    db.delete("IPCameraDetail", "DeviceID=?", new String[]{devID});
                }
                // The IRCmd, Favorite and SmartLinkage2 rows are deleted before the Appliance rows
                // because their subqueries find appliance IDs through IRPartnerID. Once the
                // Appliance rows are gone, those subqueries would match nothing.
                if (list.contains("Appliance")) {
                    if (list.contains("IRCmd")) {
                        db.delete("IRCmd", "AppliancesID in (select ID from Appliance where IRPartnerID = ?)", new String[]{devID});
                    }
                    if (list.contains("Favorite")) {
                        db.delete("Favorite", "ContentType='Appliance' and ContentID in (select ID from Appliance where IRPartnerID = ?)", new String[]{devID});
                    }
                    if (list.contains("SmartLinkage2")) {
                        db.delete("SmartLinkage2", "DeviceTypeID = 8 and DeviceID in (select ID from Appliance where IRPartnerID = ?)", new String[]{devID});
                    }
                    db.delete("Appliance", "IRPartnerID=?", new String[]{devID});
                }
                if (list.contains("SmartSensor")) {
                    db.delete("SmartSensor", "SensorID=?", new String[]{devID});
                }
                if (list.contains("SmartLinkage")) {
                    db.delete("SmartLinkage", "SensorID=? or DeviceID=?", new String[]{devID, devID});
                }
                if (list.contains("SmartSensor2")) {
                    // Smart scenes tied to this device are disabled by setting Enable to 0, not
                    // deleted. This update must run before the SmartSensor2 delete, because its
                    // subquery reads SmartID from those rows.
                    if (list.contains("SmartScene2")) {
                        ContentValues cv = new ContentValues();
                        cv.put("Enable", 0);
                        db.update("SmartScene2", cv, "ID in (select SmartID from SmartSensor2 where DeviceID = ?)", new String[]{devID});
                    }
                    db.delete("SmartSensor2", "DeviceID=?", new String[]{devID});

                }
                if (list.contains("SmartLinkage2")) {
                    // Deletes rows that name this ID as sensor or device, except rows with
                    // DeviceTypeID 8, whose DeviceID the appliance branch above matches against
                    // appliance IDs instead. It also deletes rows whose SmartID equals this ID
                    // with TriggerMode 1.
                    db.delete("SmartLinkage2", "((SensorID=? or DeviceID=?) and DeviceTypeID<>8) or (SmartID=? and TriggerMode=1)", new String[]{devID, devID, devID});
                }
                if (list.contains("SceneNumber")) {
                    // SceneNumber rows with TriggerMode 1 are matched on SceneID against this
                    // device ID.
                    db.delete("SceneNumber", "TriggerMode=1 and SceneID=?", new String[]{devID});
                }
                // result becomes true only after the commit flag is set. An exception is logged,
                // result stays false, and endTransaction in finally rolls everything back.
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                UtilLog.printException("DeviceBLL", ex);
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /***
     * 恢复出厂设置
     */
    public void deleteDevice() {

        // One transaction covers the whole reset: android_metadata, DeviceType, Setting and User
        // are kept; Device and Scene are reset; every other table is emptied. Any exception rolls
        // back all of these changes.
        DbHelperSQLite dbHelperSQLite = DbHelperSQLite.getInstance(context);
        SQLiteDatabase db = dbHelperSQLite.getWritableDatabase();
        if (db != null) {
            List<String> list = getTableNames(db);
            db.beginTransaction();
            try {
                for (String tableName : list) {
                    if (TextUtils.equals(tableName, "android_metadata")) {   // 跳过该表
                        continue;
                    }
                    if (TextUtils.equals(tableName, "DeviceType")) {
                        continue;
                    }
                    if (TextUtils.equals(tableName, "Setting")) {
                        continue;
                    }
                    if (TextUtils.equals(tableName, "User")) {
                        continue;
                    }
                    if (TextUtils.equals(tableName, "Device")) {
                        // Only rows whose Mac equals this literal survive. Their RoomID is then
                        // set to 0, and devices of type IDs 13, 35, 36 and 47 get fixed default
                        // names.
                        db.delete(tableName, "Mac<>'FFFFFFFFFFFFFFFF'", null);
                        db.execSQL("update Device set RoomID=0");
                        db.execSQL("update Device set Name='空气质量' where DeviceTypeID=13");
                        db.execSQL("update Device set Name='温度传感器' where DeviceTypeID=35");
                        db.execSQL("update Device set Name='湿度传感器' where DeviceTypeID=36");
                        db.execSQL("update Device set Name='PM2.5' where DeviceTypeID=47");
                        continue;
                    }
                    if (TextUtils.equals(tableName, "Scene")) {
                        // Scene is emptied and refilled with three default scenes, IDs 1 to 3.
                        // Each has status Close, RoomID 0 and IsDefault 1.
                        db.delete(tableName, null, null);
                        String[] sqlstrs = {
                                "INSERT INTO [Scene] ([ID], [Name], [Status], [RoomID], [IconPath], [IsScheduleRunning], [IsDefault]) "
                                        + "VALUES (1, '居家模式', 'Close', 0, 'scene_home_1.png', 0, 1);",
                                "INSERT INTO [Scene] ([ID], [Name], [Status], [RoomID], [IconPath], [IsScheduleRunning], [IsDefault])"
                                        + " VALUES (2, '睡眠模式', 'Close', 0, 'scene_sleep_1.png', 0, 1);",
                                "INSERT INTO [Scene] ([ID], [Name], [Status], [RoomID], [IconPath], [IsScheduleRunning], [IsDefault]) "
                                        + "VALUES (3, '离家模式', 'Close', 0, 'scene_out_1.png', 0, 1);"
                        };
                        for (String str : sqlstrs) {
                            db.execSQL(str);
                        }
                        continue;
                    }
                    // Any table not matched by name above is emptied completely.
                    db.delete(tableName, null, null);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                UtilLog.printException("DeviceBLL", ex);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 获取数据库中所有表名
     *
     * @return
     */
    private List<String> getTableNames(SQLiteDatabase db) {
        // Reads every table name from sqlite_master. On error it returns the names gathered so
        // far, possibly none, and the delete methods then skip every table not in the list.
        List<String> list = new ArrayList<String>();
        try {
            String sql = "select name  from  sqlite_master where type ='table'";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}

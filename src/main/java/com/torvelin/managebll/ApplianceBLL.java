/*
 * Reads and deletes appliance rows in the SQLite store reached through the DbHelperSQLite
 * singleton, and turns each row into an Appliance through cursorToBean. Each lookup runs a
 * parameterised query, walks the cursor and returns a list or a single bean. When the readable
 * database is null, five of the public methods return null, while IsExitName and
 * deleteAppliancesByID return false. Deletion removes an appliance together with its IRCmd and
 * SmartLinkage2 rows inside one transaction. The only state is the Context used to reach the
 * database helper.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.util.UtilLog;

import java.util.ArrayList;

public class ApplianceBLL {

    /**
     * Held only so each method can fetch the shared DbHelperSQLite instance.
     */
    private Context context = null;

    public ApplianceBLL(Context context) {
        this.context = context;
    }

    /**
     * 获取所有的电器列表，并带出其红外设备所在的房间ID
     *
     * @return
     */
    public ArrayList<Appliance> getAppliances() {
        // The inner join leaves out appliances whose IRPartnerID matches no Device row. Any
        // exception is printed and the rows read so far are returned, so callers get a shorter
        // list instead of an error.
        ArrayList<Appliance> list = new ArrayList<Appliance>();

        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }
        try {
            String strSQL = "select Appliances.*, Device.RoomID as RoomID from Appliances INNER JOIN Device ON Appliances.IRPartnerID = Device.ID";

            Cursor cursor = dbRead.rawQuery(strSQL, null);

            while (cursor.moveToNext()) {
                Appliance data = cursorToBean(cursor);
                // RoomID comes from the joined Device row and cursorToBean does not read it, so it
                // is set here.
                data.setRoomID(cursor.getInt(cursor.getColumnIndex("RoomID")));
                list.add(data);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * 获取指定红外设备下的所有电器
     *
     * @param iRPartnerID
     * @return
     */
    public ArrayList<Appliance> GetAppliancesByIRPartnerID(int iRPartnerID) {
        // Any exception is printed and the list filled so far is returned, for example when
        // cursorToBean meets an unknown Type value.
        ArrayList<Appliance> list = new ArrayList<Appliance>();
        try {
            DbHelperSQLite db = DbHelperSQLite.getInstance(context);
            SQLiteDatabase dbRead = db.getReadableDatabase();
            if (dbRead == null) {
                return null;
            }

            String strSQL = "select * from Appliances where IRPartnerID=?";
            // The int is bound as its decimal text, so 5 is sent as "5".
            Cursor cursor = dbRead.rawQuery(strSQL, new String[]{iRPartnerID + ""});

            while (cursor.moveToNext()) {
                Appliance data = cursorToBean(cursor);
                list.add(data);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /***
     * 获取电器
     *
     * @param appliancesID
     * @return
     */
    public Appliance getApplianceByID(int appliancesID) {

        Appliance data = null;

        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }
        String strSQL = "select * from Appliances where ID=?";
        Cursor cursor = dbRead.rawQuery(strSQL, new String[]{appliancesID + ""});
        // If several rows shared an ID, the loop would keep the last one, and no row leaves data
        // null. Nothing is caught here, so an exception from cursorToBean reaches the caller.
        while (cursor.moveToNext()) {
            data = cursorToBean(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * 根据电器名称、房间名称加载电器
     *
     * @param roomName
     * @param applianceName
     * @return
     */
    public Appliance getAppliance(String roomName, String applianceName) {
        Appliance data = null;

        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }

        // Appliances join Device on IRPartnerID and Device joins Room on RoomID, so the match is
        // made on the room's name and the appliance's name, not on IDs.
        String strSQL = "select Appliances.* from Appliances inner join Device on Appliances.IRPartnerID=Device.ID "
                + " inner join Room on Device.RoomID=Room.ID where Room.Name=? and Appliances.Name=? ";
        Cursor cursor = dbRead.rawQuery(strSQL, new String[]{roomName,
                applianceName});
        // If the same appliance name occurs twice in one room, only the first row the query yields
        // is used. No match leaves data null.
        if (cursor.moveToNext()) {
            data = cursorToBean(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * 根据ID删除电器
     *
     * @param appliancesID
     * @return
     */
    public boolean deleteAppliancesByID(int appliancesID) {
        boolean result = false;
        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return result;
        }
        String strID = String.valueOf(appliancesID);
        // The transaction groups the three deletes. If one throws, endTransaction runs without
        // setTransactionSuccessful, all three are rolled back and result stays false.
        dbRead.beginTransaction();
        try {
            dbRead.delete("Appliances", "ID=?", new String[]{strID});
            dbRead.delete("IRCmd", "AppliancesID=?", new String[]{strID});
            // Linkage rows match this ID only when their DeviceTypeID is 8. Rows of other device
            // types that carry the same number are kept.
            dbRead.delete("SmartLinkage2", "DeviceID=? and DeviceTypeID=8", new String[]{strID});
            dbRead.setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            Log.e("ApplianceBLL", "删除家电失败：id:" + appliancesID);
            UtilLog.printException("ApplianceBLL", ex);
        } finally {
            dbRead.endTransaction();
        }
        return result;
    }

    /**
     * Finds an appliance by IR partner ID and exact name. The loop keeps the last matching row,
     * and no match returns null.
     */
    public Appliance GetAppliancesByIDAndName(int irPartnerID, String name) {
        Appliance data = null;
        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }

        String strSQL = "select * from Appliances where IRPartnerID=? and name =?";
        Cursor cursor = dbRead.rawQuery(strSQL, new String[]{irPartnerID
                + "", name});

        while (cursor.moveToNext()) {
            data = cursorToBean(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * 判断红外设备名称是否存在,防止添加相同名称的红外设备
     *
     * @param name
     * @return
     */
    public boolean IsExitName(int irPartnerID, String name) {
        // Only the ID column is fetched because only the row count matters. The result is true
        // when at least one appliance under this IR partner already has the name.
        boolean data = false;
        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return data;
        }

        String strSQL = "select ID from Appliances where IRPartnerID=? and Name= ?";
        Cursor cursor = dbRead.rawQuery(strSQL, new String[]{irPartnerID
                + "", name});
        // An empty result gives a count of 0, so data stays false.
        if (cursor.getCount() > 0) {
            data = true;
        }
        cursor.close();
        return data;
    }

    /**
     * Type must hold the exact name of an ApplianceTypeEnum constant, otherwise valueOf throws.
     * RoomID is not read here; getAppliances sets it separately.
     */
    private Appliance cursorToBean(Cursor cursor) {
        Appliance data = new Appliance();
        data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        data.setName(cursor.getString(cursor.getColumnIndex("Name")));
        ApplianceTypeEnum type = ApplianceTypeEnum.valueOf(cursor
                .getString(cursor.getColumnIndex("Type")));
        data.setAppliancesType(type);
        data.setIrPartnerID(cursor.getInt(cursor.getColumnIndex("IRPartnerID")));
        return data;
    }

}

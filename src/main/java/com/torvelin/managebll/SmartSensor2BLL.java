/*
 * Loads a SmartSensor2 condition row for a given SmartID and joins it with the Device table so the
 * bean also carries the device's name. Both lookups open a readable database from DbHelperSQLite,
 * map at most one row through cursorToBean, and return null when nothing matches, when the
 * database is null, or when the query throws.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.SmartSensor2;
import com.torvelin.database.DbHelperSQLite;

public class SmartSensor2BLL {

    private Context context=null;

    public SmartSensor2BLL(Context context) {
        this.context=context;
    }

    /**
     * Both queries alias Device.Name as DeviceName, so that column can be found by name here
     * alongside the SmartSensor2 columns.
     */
    private SmartSensor2 cursorToBean(Cursor cursor){
        SmartSensor2 data=new SmartSensor2();
        data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        data.setSmartID(cursor.getInt(cursor.getColumnIndex("SmartID")));
        data.setDeviceID(cursor.getInt(cursor.getColumnIndex("DeviceID")));
        data.setDeviceTypeID(cursor.getInt(cursor.getColumnIndex("DeviceTypeID")));

        data.setUpLimit(cursor.getInt(cursor.getColumnIndex("UpLimit")));
        data.setDownLimit(cursor.getInt(cursor.getColumnIndex("DownLimit")));
        data.setValue(cursor.getInt(cursor.getColumnIndex("Value")));

        data.setDeviceName(cursor.getString(cursor.getColumnIndex("DeviceName")));
        return data;
    }

    /**
     * 根据智能联动ID获取智能联动条件
     *
     * @param smartID 智能联动ID
     */
    public SmartSensor2 getSensorBySmartID(int smartID) {
        SmartSensor2 result = null;

        // 1.准备参数
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db==null) return result;

        // 2.执行查询
        try {
            // The inner join leaves out sensors whose DeviceID has no matching Device row. If one
            // smart id has several sensors, only the first row returned is kept.
            String sql = "select a.*, b.Name as DeviceName from SmartSensor2 a inner join Device b on a.DeviceID=b.ID where SmartID=" + smartID;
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
     * 获取指定设备最新添加的智能联动
     *
     * @param smartID 配置的联动id
     * @param deviceID 传感器的id
     * @return SmartSensor2
     */
    public SmartSensor2 getNewInsertSensor(int smartID, int deviceID) {
        SmartSensor2 result = null;

        // 1.准备参数
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db==null)return result;

        // 2.执行查询
        try {
            // Sorting by a.ID descending with limit 1 returns the row with the largest ID for this
            // SmartID and DeviceID pair.
            String sql = "select a.*, b.Name as DeviceName from SmartSensor2 a inner join Device b on a.DeviceID=b.ID "
                            + "where SmartID=%d and DeviceID=%d order by a.ID desc "
                            + "limit 1";
            // The two %d placeholders take the ints in order, for example smartID 3 and deviceID
            // 12 give "where SmartID=3 and DeviceID=12".
            sql = String.format(sql,smartID,deviceID);
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.moveToNext()){
                result=cursorToBean(cursor);
            }
            cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // 3.返回结果
        return result;
    }

}

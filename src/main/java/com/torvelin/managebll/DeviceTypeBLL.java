/*
 * Reads the DeviceType table for device code in three ways: it turns an ID into a DeviceTypeEnum
 * through the Name column, collects the IDs of a type and its children through ParentName or Name,
 * and fetches a type's Desc. Each call takes the readable database from the DbHelperSQLite
 * singleton. DeviceBLL uses GetIDsByParentType to build its IN filters.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeBLL {

    /**
     * Used only to fetch the shared DbHelperSQLite instance in each method.
     */
    private Context context = null;

    public DeviceTypeBLL(Context context) {
        this.context = context;
    }

    /**
     * 按照ID获取设备类型
     *
     * @param id
     * @return
     */
    public DeviceTypeEnum GetTypeByID(int id) {
        // data starts as Other, so an unknown ID, or a Name that matches no enum constant, gives
        // Other. The method returns null only when the database cannot be opened. If several rows
        // matched, the last one would win.
        DeviceTypeEnum data = DeviceTypeEnum.Other;
        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }
        String sql = "Select Name from DeviceType where ID = ?";
        Cursor cursor = dbRead.rawQuery(sql, new String[]{id + ""});
        while (cursor.moveToNext()) {
            try {
                data = DeviceTypeEnum.valueOf(cursor.getString(cursor
                        .getColumnIndex("Name")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DeviceTypeBLL", "设备类型转换失败");
            }
        }
        cursor.close();
        return data;
    }

    /**
     * 按照父类型获取该类型下所有子类型ID集合
     *
     * @param type
     * @return
     */
    public Integer[] GetIDsByParentType(DeviceTypeEnum type) {
        // Returns null, not an empty array, when no row matches; DeviceBLL checks for null before
        // building its IN list. Matching Name as well as ParentName puts the type's own ID in the
        // result.
        Integer[] data = null;
        List<Integer> list = new ArrayList<Integer>();
        DbHelperSQLite db = DbHelperSQLite.getInstance(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        if (dbRead == null) {
            return null;
        }
        String sql = "Select ID from DeviceType where ParentName= ? or Name = ?";
        Cursor cursor = dbRead.rawQuery(
                sql,
                new String[]{type.name(), type.name()});
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("ID"));
            list.add(id);
        }
        cursor.close();
        int listsize = list.size();
        if (listsize > 0) {
            data = new Integer[listsize];
            for (int i = 0; i < listsize; i++) {
                data[i] = list.get(i);
            }
        }
        return data;
    }

    /**
     * 获取设备描述
     *
     * @param devType
     * @return
     */
    public String getDesc(DeviceTypeEnum devType) {
        String desc = "";
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db != null) {
            // The lookup key is devType.value(), not the enum name. The method returns "" when no
            // row matches or the database is null.
            String sql = String.format("Select Desc from DeviceType where ID=%d", devType.value());
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                desc = cursor.getString(0);
            }
            cursor.close();
        }
        return desc;
    }
}

/*
 * Reads SmartLinkage2 rows, which are actions attached to a smart item identified by SmartID and
 * TriggerMode, and adds display names from other tables. Rows whose DeviceTypeID is not '8' are
 * joined to Device, with an action name computed from Action. Rows with '8' are joined to
 * Appliances and IRCmd. getLinkagesList runs both of these queries and merges the results back
 * into ascending ID order. cursorToBean maps the rows of every query, reading the two name columns
 * only when a query provides them.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.SmartLinkage2;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;
import java.util.List;

public class SmartLinkage2BLL {
    private static final String tag = "SmartLinkageBLL";
    private Context context = null;

    public SmartLinkage2BLL(Context context) {
        this.context = context;
    }

    /**
     * Expects the cursor to be on a row that holds all the base SmartLinkage2 columns.
     * getColumnIndex gives −1 for a column the query did not select, so DevName and ActionName are
     * set only when aliased.
     */
    private SmartLinkage2 cursorToBean(Cursor cursor) {
        SmartLinkage2 smartLinkage = new SmartLinkage2();
        smartLinkage.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        smartLinkage.setSmartID(cursor.getInt(cursor.getColumnIndex("SmartID")));
        smartLinkage.setSensorID(cursor.getInt(cursor.getColumnIndex("SensorID")));
        smartLinkage.setDeviceID(cursor.getInt(cursor.getColumnIndex("DeviceID")));
        smartLinkage.setDeviceTypeID(cursor.getInt(cursor.getColumnIndex("DeviceTypeID")));
        smartLinkage.setActionType(cursor.getInt(cursor.getColumnIndex("ActionType")));
        smartLinkage.setAction(cursor.getInt(cursor.getColumnIndex("Action")));
        smartLinkage.setDelay(cursor.getInt(cursor
                .getColumnIndex("Delay")));
        smartLinkage.setTriggerMode(cursor.getInt(cursor.getColumnIndex("TriggerMode")));
        if(cursor.getColumnIndex("DevName")>-1) {
            smartLinkage.setDevName(cursor.getString(cursor.getColumnIndex("DevName")));
        }
        if(cursor.getColumnIndex("ActionName")>-1) {
            smartLinkage.setActionName(cursor.getString(cursor.getColumnIndex("ActionName")));
        }
        return smartLinkage;
    }

    public List<SmartLinkage2> getLinkagesDevice(int smartID, int triggerMode, int actionType) {
        ArrayList<SmartLinkage2> smartLinkages = new ArrayList<>();

        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return smartLinkages;
        }

        try {
            String sql = "";

            // A positive actionType filters on ActionType. Zero or a negative value returns every
            // action type for the non-'8' rows.
            if (actionType > 0) {
                // The CASE gives one label for Action 1 and the other label for any other value.
                // The inner join drops linkages whose DeviceID has no Device row.
                sql = String
                        .format("select a.*, b.[Name] as DevName,"
                                + "(case Action when 1 then '打开' else '关闭' end) as ActionName "
                                + "from SmartLinkage2 a inner join Device b on b.[ID] = a.[DeviceID] "
                                + "where a.SmartID=%d and a.TriggerMode=%d and a.DeviceTypeID<>'8' and a.ActionType=%d order by a.ID",
                                smartID, triggerMode, actionType);
            } else {
                sql = String
                        .format("select a.*, b.[Name] as DevName,"
                                + "(case Action when 1 then '打开' else '关闭' end) as ActionName "
                                + "from SmartLinkage2 a inner join Device b on b.[ID] = a.[DeviceID] "
                                + "where a.SmartID=%d and a.TriggerMode=%d and a.DeviceTypeID<>'8' order by a.ID",
                                smartID, triggerMode);
            }

            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SmartLinkage2 smartLinkage = cursorToBean(cursor);
                smartLinkages.add(smartLinkage);
            }

            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        smartLinkages.trimToSize();

        return smartLinkages;
    }

    public List<SmartLinkage2> getLinkagesList(int smartID, int triggerMode, int actionType) {
        List<SmartLinkage2> listDevice = getLinkagesDevice(smartID, triggerMode, actionType);
        List<SmartLinkage2> listAppliance = getLinkagesAppliance(smartID, triggerMode, actionType);
        List<SmartLinkage2> sortedSmartLinkages;

        // 合并两个列表，保持联动根据ID排序
        if (listDevice.size() == 0 && listAppliance.size() == 0) {
            sortedSmartLinkages = new ArrayList<>(0);

        } else {
            int lastId = 0;
            if (listDevice.size() > 0) {
                lastId = listDevice.get(listDevice.size() - 1).getId();
            }
            if (listAppliance.size() > 0) {
                lastId = Math.max(lastId, listAppliance.get(listAppliance.size() - 1).getId());
            }

            // 以ID为下标放入数组
            SmartLinkage2[] sortedArray = new SmartLinkage2[lastId + 1];


            for (SmartLinkage2 smartLinkage : listDevice) {
                sortedArray[smartLinkage.getId()] = smartLinkage;
            }

            // Appliance entries are written second, so one with the same ID as a device entry
            // would replace it.
            for (SmartLinkage2 smartLinkage : listAppliance) {
                sortedArray[smartLinkage.getId()] = smartLinkage;
            }

            sortedSmartLinkages = new ArrayList<>(listDevice.size() + listAppliance.size());
            for (SmartLinkage2 smartLinkage : sortedArray) {
                if(smartLinkage!=null){
                    sortedSmartLinkages.add(smartLinkage);
                }
            }
        }
        return sortedSmartLinkages;
    }

    public List<SmartLinkage2> getLinkagesAppliance(int smartID, int triggerMode, int actionType) {
        ArrayList<SmartLinkage2> smartLinkages = new ArrayList<>();

        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return smartLinkages;
        }

        try {
            // Unlike getLinkagesDevice, this query always filters on ActionType, even when
            // actionType is 0. The left joins keep linkages with no matching appliance or command,
            // leaving their names null. A linkage matching several IRCmd rows appears once for
            // each match.
            String sql = String
                    .format("select a.*,b.[Name] as DevName, c.Name as ActionName from SmartLinkage2 a left join  Appliances b on b.[ID] = a.[DeviceID] "
                                    + "left join IRCmd c on c.[AppliancesID]=a.[DeviceID] and c.[ActionID] = a.[Action] "
                                    + "where a.SmartID=%d and a.TriggerMode=%d and a.DeviceTypeID='8' and a.ActionType=%d order by a.ID",
                            smartID, triggerMode, actionType);

            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SmartLinkage2 smartLinkage = cursorToBean(cursor);
                smartLinkages.add(smartLinkage);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        smartLinkages.trimToSize();

        return smartLinkages;
    }

    /**
     * Returns the linkage with the highest ID for this smart item, trigger mode and device, or
     * null if there is none. The caller's devTypeID alone picks the join, because neither query
     * filters on DeviceTypeID.
     */
    public SmartLinkage2 getNewInsertLinkage(int smartID, int triggerMode, int deviceID, int devTypeID) {
        SmartLinkage2 smartLinkage = null;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return smartLinkage;
        }

        try {
            String sql = "";
            if (devTypeID == DeviceTypeEnum.IRPartner.value()) {
                sql = String
                        .format("select a.*, b.[Name] as DevName, c.Name as ActionName "
                                        + "from SmartLinkage2 a left join  Appliances b on b.[ID] = a.[DeviceID] "
                                        + "left join IRCmd c on c.[AppliancesID]=a.[DeviceID] and c.[ActionID] = a.[Action] "
                                        + "where a.SmartID=%d and a.TriggerMode=%d and a.DeviceID=%d order by a.ID desc limit 1",
                                smartID, triggerMode, deviceID);
            } else {
                // This CASE names only Action 1 and 2; with no ELSE, any other value gives a null
                // ActionName.
                sql = String
                        .format("select a.*, b.[Name] as DevName,"
                                + "(case Action when 1 then '打开' when 2 then '关闭' end) as ActionName "
                                + "from SmartLinkage2 a inner join Device b on b.[ID] = a.[DeviceID] "
                                + "where a.SmartID=%d and a.TriggerMode=%d and a.DeviceID=%d order by a.ID desc limit 1",
                                smartID, triggerMode, deviceID);
            }

            Cursor cursor = db.rawQuery(sql, null);


            // The first moveToNext lands on the single row that limit 1 allows; an empty result
            // leaves smartLinkage null.
            if (cursor.moveToNext()) {
                smartLinkage = cursorToBean(cursor);
            }

            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return smartLinkage;
    }


    public boolean isExist(int smartId, int sensorId) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return false;
        }
        Cursor cursor = db.rawQuery(
                "select ID from SmartLinkage2 where SmartID=? and SensorID=?",
                new String[]{String.valueOf(smartId),
                        String.valueOf(sensorId)});
        // True when at least one linkage pairs this smart item with this sensor.
        int num = cursor.getCount();
        cursor.close();
        return num > 0;
    }
}

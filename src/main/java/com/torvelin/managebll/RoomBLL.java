/*
 * Reads the Room table, along with the Device and Scene rows that point at rooms, through the
 * DbHelperSQLite instance reached from the stored Context. Rows become Room beans or simple yes/no
 * answers. Every method opens a readable database, runs one or more raw queries, closes each
 * cursor and returns. When that database is null, methods return an empty list, false or null
 * instead. Nothing is kept between calls except the Context given to the constructor.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.Room;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;
import java.util.List;

public class RoomBLL {
    /**
     * Used only to reach the DbHelperSQLite instance on each call; set once by the constructor.
     */
    private Context context = null;

    public RoomBLL(Context context) {
        this.context = context;
    }

    /**
     * 获取所有房间信息
     *
     * @return
     */
    public ArrayList<Room> GetRooms() {
        ArrayList<Room> rooms = new ArrayList<Room>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            return rooms;
        }
        // Ordering by ID means the returned list follows ascending room IDs.
        Cursor cursor = db.rawQuery("select * from Room order by ID", null);
        try {
            while (cursor.moveToNext()) {
                Room room = new Room();
                room.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                room.setName(cursor.getString(cursor.getColumnIndex("Name")));
                // IsDefault is stored as an integer; only exactly 1 becomes true, so 0, 2 or any
                // other value reads as false.
                room.setDefault(cursor.getInt(cursor.getColumnIndex("IsDefault")) == 1);
                rooms.add(room);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
        // Shrinks the backing array to the number of rooms actually read.
        rooms.trimToSize();
        return rooms;
    }


    /**
     * 获取设备表中已经用过的房间ID
     */
    public ArrayList<Room> GetDeviceUsedRooms() {
        ArrayList<Room> rooms = new ArrayList<Room>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return rooms;
        }
        // The left join keeps devices whose RoomID matches no Room row; for those the name column
        // is null. DISTINCT collapses devices that share a room, so each room ID and name pair
        // appears once, ordered by name descending.
        Cursor cursor = db.rawQuery("SELECT DISTINCT Device.RoomID ID, Room.Name Name " +
                "FROM Device left JOIN Room ON Device.RoomID = Room.ID order by Room.Name Desc", null);

        while (cursor.moveToNext()) {
            Room room = new Room();
            // Columns are read by position: 0 is the aliased Device.RoomID, 1 is the room name.
            room.setId(cursor.getInt(0));
            room.setName(cursor.getString(1));
            // Rows for room ID 0 get a fixed label in place of the name the join produced.
            if (room.getId() == 0) {
                room.setName("未分组");
            }
            rooms.add(room);
        }
        cursor.close();
        return rooms;
    }

    /**
     * 判断名称对应的房间是否存在
     *
     * @param name
     * @return
     */
    public boolean isExist(String name) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            return false;
        }
        Cursor cursor = db.rawQuery("select ID from Room where Name= ?",
                new String[]{name});
        // Any number of matching rows counts as existing, so duplicate names still give true.
        int num = cursor.getCount();
        cursor.close();
        return num > 0;
    }

    /**
     * 获取房间
     *
     * @param id
     * @return
     */
    public Room getModel(int id) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            return null;
        }
        Room room = null;
        Cursor cursor = db
                .rawQuery(
                        "select ID,Name,IsDefault from Room where ID=?",
                        new String[]{String.valueOf(id)});
        // If several rows matched, the last one read wins; with no match, room stays null, so
        // callers must handle a null result.
        while (cursor.moveToNext()) {
            room = new Room();
            room.setId(cursor.getInt(0));
            room.setName(cursor.getString(1));
            room.setDefault(cursor.getInt(2) == 1);
        }
        cursor.close();
        return room;

    }

    /**
     * 判断是否被使用了
     *
     * @return
     */
    public boolean isBeUsed(int id) {
        SQLiteDatabase db = DbHelperSQLite.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            return false;
        }

        // The Device table is queried first. The loop returns at the first table with a match, so
        // Scene is queried only when no device uses the room.
        List<String> sqls = new ArrayList<>();
        sqls.add("select ID from Device where RoomID=?");
        sqls.add("select ID from Scene where RoomID=?");

        for (String sql : sqls) {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            int num = cursor.getCount();
            cursor.close();
            if (num > 0) {
                return true;
            }
        }
        return false;

    }


    /***
     * 获取有场景设备或情景的房间
     */
    public ArrayList<Room> getSceneUsed() {
        ArrayList<Room> roomLists = new ArrayList<>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context).getReadableDatabase();
        if (db == null) {
            return roomLists;
        }
        // UNION drops duplicate rows, so a room referenced by several qualifying devices and
        // scenes appears once. Only devices with DeviceTypeID 10 count, while any scene in the
        // room counts.
        String sql = "select Room.* from Room inner join Device on Room.ID=Device.RoomID where Device.DeviceTypeID=10 union " +
                " select Room.* from Room inner join Scene on Room.ID=Scene.RoomID";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Room room = new Room();
            room.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            room.setName(cursor.getString(cursor.getColumnIndex("Name")));
            // Same fixed label for room ID 0 as in GetDeviceUsedRooms.
            if (room.getId() == 0) {
                room.setName("未分组");
            }
            roomLists.add(room);
        }
        cursor.close();
        return roomLists;
    }

}

/*
 * Loads Schedule rows from the Schedule table, either one row by ID or every row for a device.
 * cursorToBean is the single place where a row's columns are mapped onto a Schedule bean. Open and
 * close times are stored as text and parsed with a fixed "yyyy-MM-dd HH:mm:ss" pattern. Each flag
 * is an integer column where only 1 means true.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.Schedule;
import com.torvelin.database.DbHelperSQLite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ScheduleBLL {
    private Context context = null;

    public ScheduleBLL(Context context) {
        this.context = context;
    }

    /**
     * Maps the cursor's current row, so the caller must already have moved the cursor onto a row.
     * A new SimpleDateFormat is built on each call, and the fixed locale keeps parsing independent
     * of the device's default locale.
     */
    private Schedule cursorToBean(Cursor cursor) {
        Schedule schedule = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        schedule = new Schedule();
        schedule.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        schedule.setDeviceID(cursor.getInt(cursor.getColumnIndex("DeviceID")));
        // If OpenTime fails to parse, CloseTime is never attempted, and both times stay unset
        // while the bean is still returned. For example, a value holding only a time of day, with
        // no date part, does not match the pattern.
        try {
            schedule.setOpenTime(simpleDateFormat.parse(cursor.getString(cursor
                    .getColumnIndex("OpenTime"))));
            schedule.setCloseTime(simpleDateFormat.parse(cursor.getString(cursor
                    .getColumnIndex("CloseTime"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        schedule.setOpenTimeIsOpen(cursor.getInt(cursor
                .getColumnIndex("OpenTimeIsPen")) == 1);
        schedule.setCloseTimeIsOpen(cursor.getInt(cursor
                .getColumnIndex("CloseTimeIsPen")) == 1);
        // Each weekday flag is read on its own, so any combination of days can be on.
        schedule.setMondayOpen(cursor.getInt(cursor
                .getColumnIndex("IsMondayOpen")) == 1);
        schedule.setTuesdayOpen(cursor.getInt(cursor
                .getColumnIndex("IsTuesdayOpen")) == 1);
        schedule.setWednesdayOpen(cursor.getInt(cursor
                .getColumnIndex("IsWednesdayOpen")) == 1);
        schedule.setThursdayOpen(cursor.getInt(cursor
                .getColumnIndex("IsThursdayOpen")) == 1);
        schedule.setFridayOpen(cursor.getInt(cursor
                .getColumnIndex("IsFridayOpen")) == 1);
        schedule.setSaturdayOpen(cursor.getInt(cursor
                .getColumnIndex("IsSaturdayOpen")) == 1);
        schedule.setSundayOpen(cursor.getInt(cursor
                .getColumnIndex("IsSundayOpen")) == 1);
        schedule.setScheduleOpen(cursor.getInt(cursor
                .getColumnIndex("IsScheduleOpen")) == 1);

        return schedule;
    }

    public Schedule GetModel(int id) {
        Schedule schedule = null;
        SQLiteDatabase db = DbHelperSQLite.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            return schedule;
        }

        Cursor cursor = db.rawQuery("select * from Schedule where ID = ?",
                new String[]{id + ""});
        // With several matching rows the last one mapped wins; with none, null is returned.
        while (cursor.moveToNext()) {
            schedule = cursorToBean(cursor);
        }

        cursor.close();

        return schedule;

    }

    public ArrayList<Schedule> GetSchedules(int deviceId) {
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();
        SQLiteDatabase db = DbHelperSQLite.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            return schedules;
        }

        // No ORDER BY is used, so the list follows whatever order SQLite returns the rows in.
        Cursor cursor = db.rawQuery("select * from Schedule where DeviceID=?",
                new String[]{deviceId + ""});
        while (cursor.moveToNext()) {
            Schedule schedule = cursorToBean(cursor);
            schedules.add(schedule);
        }
        cursor.close();

        // Shrinks the backing array to the number of schedules read.
        schedules.trimToSize();

        return schedules;

    }

}

/*
 * Stores and reads rows of the Log table, keeping Time as text in the fixed "yyyy-MM-dd HH:mm:ss"
 * form. Because that form is zero-padded and fixed-width, comparing the text orders rows by time,
 * which the range query in GetExportData relies on. GetTotalPageSize and GetLogs page through rows
 * newest first by descending ID. Both reads map ID, Time, Content, Module, UserName, Client and
 * Room into a Logger, and a Time that fails to parse becomes the current time. Log writes one row,
 * using the current time if formatting the entity's time throws.
 */
package com.torvelin.managebll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.Logger;
import com.torvelin.database.DbHelperSQLite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogBLL {
	private Context context = null;

	private static final String tag = LogBLL.class.getSimpleName();

	public LogBLL(Context context) {
		this.context = context;
	}

	/** 导出符合条件的日志 */
	public ArrayList<Logger> GetExportData(Date d1, Date d2) {
		// Returns null when the database is null, else rows from d1 to d2 with both ends included.
		ArrayList<Logger> list = new ArrayList<Logger>();
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getReadableDatabase();
		if (db == null) {
			list = null;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// The bounds use the same pattern the write path uses, so text comparison with stored
			// Time values matches time order.
			String begin = dateFormat.format(d1);
			String end = dateFormat.format(d2);
			Cursor cursor = db.rawQuery(
					"select * from Log where Time>=? and Time<=?",
					new String[] { begin, end });
			while (cursor.moveToNext()) {
				Logger bean = new Logger();
				bean.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				try {
					// An unparseable Time does not drop the row; the current time is used instead.
					Date d = dateFormat.parse(cursor.getString(cursor.getColumnIndex("Time")));
					bean.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
					bean.setTime(new Date());
				}
				bean.setContent(cursor.getString(cursor.getColumnIndex("Content")));
				bean.setModule(cursor.getString(cursor.getColumnIndex("Module")));
				bean.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
				bean.setClient(cursor.getString(cursor.getColumnIndex("Client")));
				bean.setRoom(cursor.getString(cursor.getColumnIndex("Room")));
				list.add(bean);
			}
			cursor.close();
			list.trimToSize();
		}
		return list;
	}

	/** 总页数 */
	public int GetTotalPageSize(int _rows) {
		// Pages are rowCount divided by _rows, rounded up. For example, 45 rows at 20 per page
		// gives 45 % 20 = 5, so 45 / 20 + 1 = 3. A _rows of 0 or less returns 0 without dividing.
		int pageSize = 0;
		int rowCount = 0;
		if (_rows > 0) {
			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getReadableDatabase();
			if (db == null) {
				pageSize = 0;
			} else {
				Cursor cursor = db.rawQuery(
						"select count(ID) AS  num from Log", null);
				while (cursor.moveToNext()) {
					// The count query yields a single row, so the loop reads it once.
					rowCount = cursor.getInt(cursor.getColumnIndex("num"));
				}
				if (rowCount % _rows == 0) {
					pageSize = rowCount / _rows;
				} else {
					pageSize = rowCount / _rows + 1;
				}
				cursor.close();
			}
		}
		return pageSize;
	}

	/** 获取分页数据 */
	public ArrayList<Logger> GetLogs(int pageNumber, int _rows) {
		ArrayList<Logger> list = new ArrayList<Logger>();
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getReadableDatabase();
		if (db == null) {
			list = null;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Cursor cursor;
			// Page 1 is simply the newest _rows rows by ID.
			if (pageNumber == 1) {
				cursor = db
						.rawQuery(
								"select * from Log  where ID IS NOT NULL order by ID desc Limit ?",
								new String[] { _rows + "" });
			} else {
				// Later pages skip the newest (pageNumber - 1) * _rows rows by taking IDs below
				// the smallest ID among them. For example, page 3 at 10 rows takes the newest 20,
				// finds their smallest ID, and returns the next 10 below it.
				cursor = db
						.rawQuery(
								"select * from Log where ID < ( select min(ID) from ( select * from Log where ID IS NOT NULL order by ID DESC Limit ?)) AND  ID IS NOT NULL order by ID DESC Limit ?",
								new String[] {
										(pageNumber - 1) * _rows + "",
										_rows + "" });
			}
			// Rows map the same way as in GetExportData, including the current-time fallback for a
			// bad Time.
			while (cursor.moveToNext()) {
				Logger bean = new Logger();
				bean.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				try {
					Date d = dateFormat.parse(cursor.getString(cursor
							.getColumnIndex("Time")));
					bean.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
					bean.setTime(new Date());
				}
				bean.setContent(cursor
						.getString(cursor.getColumnIndex("Content")));
				bean.setModule(cursor.getString(cursor
						.getColumnIndex("Module")));
				bean.setUserName(cursor.getString(cursor
						.getColumnIndex("UserName")));
				bean.setClient(cursor.getString(cursor.getColumnIndex("Client")));
				bean.setRoom(cursor.getString(cursor.getColumnIndex("Room")));
				list.add(bean);
			}
			cursor.close();
			list.trimToSize();
		}
		return list;
	}

	/** 记录日志 */
	public boolean Log(Logger entity) {
		// Returns true only when a positive row ID comes back; a null database gives false.
		boolean re = false;
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getWritableDatabase();
		if (db == null) {
			re = false;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			ContentValues values = new ContentValues();
			String strDate = "";
			try {
				// If the entity's time is null, format throws and the current time is written
				// instead.
				strDate = sdf.format(entity.getTime());
			} catch (Exception e) {
				e.printStackTrace();
				// 若实体类的时间未传值，则自动填写写入记录时间
				Date d = new Date();
				strDate = sdf.format(d);
			}
			values.put("Time", strDate);
			values.put("Content", entity.getContent());
			values.put("Module", entity.getModule());
			values.put("UserName", entity.getUserName());
			values.put("Client", entity.getClient());
			values.put("Room", entity.getRoom());
			// Only the six listed columns are written; ID is left for SQLite to assign.
			long rows = db.insert("Log", null, values);
			if (rows > 0) {
				re = true;
			}
		}
		return re;
	}

}

/*
 * Reads and writes rows of the Favorite table, where each row pairs a user ID with a content ID
 * and a content type. The content type enum is stored as its name() text and rebuilt with valueOf,
 * so stored text must match an enum constant. Each method gets the database from DbHelperSQLite on
 * its own call; the only shared state is the context.
 */
package com.torvelin.managebll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.Favorite;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;

public class FavoriteBLL {
	private Context context = null;

	private static final String tag = FavoriteBLL.class.getSimpleName();

	public FavoriteBLL(Context context) {
		this.context = context;
	}

	public boolean insert(Favorite model) {
		// SQLite returns -1 from insert on failure, so true means a positive new row ID came back.
		boolean rBoolean = false;
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("UserID", model.getUserID());
			values.put("ContentID", model.getContentID());
			// The enum name is stored so getFavorites can turn it back into the enum with valueOf.
			values.put("ContentType", model.getContentType().name());
			long insertedRowId = db.insert("Favorite", null, values);
			if (insertedRowId > 0) {
				rBoolean = true;
			}
		}
		return rBoolean;
	}

	/** 检测某个收藏是否存在 */
	public boolean exist(Favorite entity) {
		// A match needs user ID, content ID and content type name all equal; only the row count is
		// used, not the returned ID.
		boolean rBoolean = false;

		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db
					.rawQuery(
							"select ID from Favorite where UserID = ? and ContentID = ? and ContentType= ?",
							new String[] { String.valueOf(entity.getUserID()),
									String.valueOf(entity.getContentID()),
									entity.getContentType().name() });
			if (cursor.getCount() > 0) {
				rBoolean = true;
			}
			cursor.close();
		}
		return rBoolean;
	}

	/** 获取某个用户的所有收藏 */
	public ArrayList<Favorite> getFavorites(int userID) {
		// The list is returned empty, not null, when the database is null or the user has no
		// favorites.
		ArrayList<Favorite> list = new ArrayList<Favorite>();
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getReadableDatabase();
		if (db != null) {
			// userID is formatted as a decimal number straight into the SQL text.
			String sql = String.format("select * from Favorite where UserID=%d", userID);
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// If a stored ContentType is not an enum constant, valueOf throws; the catch
				// prints it and skips only that row, so the rest still load.
				try {
					Favorite bean = new Favorite();
					bean.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					bean.setContentID(cursor.getInt(cursor.getColumnIndex("ContentID")));
					bean.setContentType( Favorite.FavoriteType.valueOf(cursor.getString(cursor.getColumnIndex("ContentType"))));
					
					list.add(bean);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			cursor.close();
			// trimToSize drops unused capacity, since the list is not grown further.
			list.trimToSize();
		}
		return list;
	}

	/** 删除 */
	public boolean delete(int id) {
		// Deletes by primary key ID; an ID with no row deletes nothing and gives false.
		boolean re = false;
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getWritableDatabase();
		if (db != null) {
			int count = db.delete("Favorite", "ID = ?",
					new String[] { String.valueOf(id) });
			if (count > 0) {
				re = true;
			}
		}
		return re;
	}

}

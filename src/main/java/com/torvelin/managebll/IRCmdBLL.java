/*
 * Reads IRCmd rows, which are commands tied to an appliance ID, and turns each row into an IRCmd
 * through cursorToBean. Commands can be selected by appliance; by appliance and one name; by
 * appliance and a set of names; or across every appliance of one IR partner, found through
 * ApplianceBLL. List methods return null when the database is null, and otherwise a list that is
 * empty when nothing matches. If a query throws, the list holds only the rows read before the
 * error. Existence checks only count matching rows.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.IRCmd;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;
import java.util.List;

public class IRCmdBLL {
	private Context context = null;

	public IRCmdBLL(Context context) {
		this.context = context;
	}

	/** 获取某个红外电器的所有命令 */
	public ArrayList<IRCmd> getIRCmdByAppliancesID(int appliancesID) {
		// Exceptions are printed and the rows read so far are returned; only a null database
		// yields null.
		ArrayList<IRCmd> list = new ArrayList<IRCmd>();
		try {
			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getReadableDatabase();
			if (db == null)
				return null;
			Cursor cursor = db.rawQuery(
					"select * from IRCmd where AppliancesID=?",
					new String[] { appliancesID + "" });
			while (cursor.moveToNext()) {
				list.add(cursorToBean(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 获取某个红外电器的指定命令 */
	public IRCmd getIRCmdByAppliancesID(int appliancesID, String cmdName) {
		IRCmd irCmd = null;
		try {
			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getReadableDatabase();
			if (db == null)
				return null;
			Cursor cursor = db.rawQuery(
					"select * from IRCmd where AppliancesID=? and Name = ?",
					new String[] { appliancesID + "", cmdName });
			// With several rows of the same name the loop keeps the last one; with none, null is
			// returned.
			while (cursor.moveToNext()) {
				irCmd = cursorToBean(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return irCmd;
	}

	/** 获取某个红外电器的指定一个命令 */
	public IRCmd getIRCmdByAppliancesID(int appliancesID, String[] cmdNames) {
		// Returns the first row whose name is any of cmdNames. No order by is given, so which of
		// several matches comes first is left to SQLite.
		IRCmd irCmd = null;
		try {
			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getReadableDatabase();
			if (db == null)
				return null;
			// 每个命令名绑定一个占位符
			StringBuilder sb = new StringBuilder();
			// args[0] is the appliance ID and the names follow in order. For example, {"on","off"}
			// gives "Name in(?,?)" with args {id, "on", "off"}.
			String[] args = new String[cmdNames.length + 1];
			args[0] = appliancesID + "";
			for (int i = 0; i < cmdNames.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append("?");
				args[i + 1] = cmdNames[i];
			}
			Cursor cursor = db
					.rawQuery(
							"select * from IRCmd where AppliancesID=? and Name in(" + sb + ")",
							args);
			if (cursor.moveToNext())
				irCmd = cursorToBean(cursor);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return irCmd;
	}

	/** 获取某个红外转发器的所有命令 */
	public ArrayList<IRCmd> getIRCmdByIrPartnerID(int iRPartnerID) {
		// Commands from each of the partner's appliances are appended in the order ApplianceBLL
		// returns them.
		ArrayList<IRCmd> list = new ArrayList<IRCmd>();
		ApplianceBLL applianceBll = new ApplianceBLL(context);
		ArrayList<Appliance> applianceList = applianceBll
				.GetAppliancesByIRPartnerID(iRPartnerID);

		for (Appliance temp : applianceList) {
			// 某个电器查询出错时继续处理下一个
			try {
				SQLiteDatabase db = DbHelperSQLite.getInstance(context)
						.getReadableDatabase();
				// A null database here returns null even if earlier appliances already added rows.
				if (db == null)
					return null;
				Cursor cursor = db.rawQuery(
						"select * from IRCmd where AppliancesID=?",
						new String[] { temp.getId() + "" });
				while (cursor.moveToNext()) {
					list.add(cursorToBean(cursor));
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * The caller must have moved the cursor onto a row. Columns are looked up by name, so queries
	 * passed here select all columns.
	 */
	private IRCmd cursorToBean(Cursor cursor) {
		IRCmd irCmd = new IRCmd();
		irCmd.setId(cursor.getInt(cursor.getColumnIndex("ID")));
		irCmd.setName(cursor.getString(cursor.getColumnIndex("Name")));
		irCmd.setAppliancesID(cursor.getInt(cursor.getColumnIndex("AppliancesID")));
		irCmd.setActionID(cursor.getInt(cursor.getColumnIndex("ActionID")));
		return irCmd;
	}

	/** 检测某个名称是否存在 */
	public boolean IsExistName(int applianceID, String name) {
		// True when the appliance already has at least one command with this name.
		boolean rBoolean = false;
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("select ID from IRCmd where AppliancesID = ? and name = ?",
							new String[] { applianceID + "", name });
			if (cursor.getCount() > 0) {
				rBoolean = true;
			}
			cursor.close();
		}
		return rBoolean;
	}

	/** 检测某个命令是否存在 */
	public boolean IsExitCmd(int appliancesID) {
		// True when the appliance has any command at all.
		boolean rBoolean = false;
		SQLiteDatabase db = DbHelperSQLite.getInstance(context)
				.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db
					.rawQuery("select ID from IRCmd where AppliancesID = ?",
							new String[] { appliancesID + "" });
			if (cursor.getCount() > 0) {
				rBoolean = true;
			}
			cursor.close();
		}
		return rBoolean;
	}

	public List<IRCmd> getIRCmds() {
		// Reads every IRCmd row for every appliance.
		ArrayList<IRCmd> list = new ArrayList<IRCmd>();
		try {
			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getReadableDatabase();
			if (db == null)
				return null;
			Cursor cursor = db.rawQuery("select * from IRCmd", null);
			while (cursor.moveToNext()) {
				list.add(cursorToBean(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}

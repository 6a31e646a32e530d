/*
 * Writes to any table named by the caller, with columns and values passed as comma-separated
 * strings that are split and paired by index. Failures are appended to a caller-supplied
 * StringBuffer rather than thrown, and each method returns true only when SQLite reports at least
 * one affected row. Update and Delete build a where clause of "column = ?" terms joined by "and",
 * binding the values as arguments. Delete sends Device, Appliances, Scene and SmartScene2 rows
 * keyed on ID to their own BLL classes so related rows go too, and treats the condition "1"/"1" as
 * clearing a table.
 */
package com.torvelin.managebll;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;

public class GenericManage {
	private Context context = null;

	private static final String tag = GenericManage.class.getSimpleName();

	public GenericManage(Context context) {
		this.context = context;
	}

	/**
	 * 新增
	 * 
	 * @param _table
	 *            表名
	 * @param _colums
	 *            列名（逗号隔开）
	 * @param _values
	 *            列值（逗号隔开）
	 */
	public boolean Insert(String _table, String _colums, String _values,
			StringBuffer reason) {
		// Values are split on commas, so a value cannot itself contain a comma. With fewer values
		// than columns, values[i] throws and the message lands in reason.
		boolean re = false;
		// 禁用 '远程组操作日志' 表的写操作
		if(TextUtils.equals(_table, "zxfe_OperationLog")){
			// Writes to this table are skipped but reported as successful, so callers see no
			// error.
			return true;
		}
		
		try {
			String[] colums = _colums.split(",");
			String[] values = _values.split(",");

			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getWritableDatabase();
			ContentValues content = new ContentValues();
			for (int i = 0; i < colums.length; i++) {
				content.put(colums[i], values[i]);
			}
			// insert returns the new row ID or -1, so only a positive ID counts as success.
			long rows = db.insert(_table, null, content);
			if (rows > 0) {
				re = true;
			}
		} catch (Exception ex) {
			reason.append(ex.getMessage());
		}
		return re;
	}

	/**
	 * 更新
	 * 
	 * @param _table
	 *            表名
	 * @param _colums
	 *            列名（逗号隔开）
	 * @param _values
	 *            列值（逗号隔开）
	 * @param _wherecolums
	 *            条件列名（逗号隔开）
	 * @param _wherevalues
	 *            条件列值（逗号隔开）
	 */
	public boolean Update(String _table, String _colums, String _values,
			String _wherecolums, String _wherevalues, StringBuffer reason) {
		boolean re = false;

		String[] colums = _colums.split(",");
		String[] values = _values.split(",");
		String[] wherecolums = _wherecolums.split(",");
		String[] wherevalues = _wherevalues.split(",");

		// Lengths are checked before the database is opened, so a mismatch returns false with only
		// the message in reason.
		if (colums.length != values.length) {
			reason.append("列与值的数量不相等！");
			return re;
		}
		if (wherecolums.length != wherevalues.length) {
			reason.append("where列与where值的数量不相等！");
			return re;
		}
		try {
			SQLiteDatabase db = DbHelperSQLite.getInstance(context)
					.getWritableDatabase();
			ContentValues content = new ContentValues();
			for (int i = 0; i < colums.length; i++) {
				content.put(colums[i], values[i]);
			}

			// Example: "A,B" gives "A = ? and B = ? and ", then the trailing five characters " and
			// " are cut to leave "A = ? and B = ?".
			StringBuilder where = new StringBuilder();
			for (String wherecolum : wherecolums) {
				where.append(wherecolum).append(" = ?");
				where.append(" and ");
			}
			where.delete(where.length() - 5, where.length());

			// wherevalues bind in order to the placeholders; matching zero rows leaves re false
			// even though nothing failed.
			long rows = db.update(_table, content, where.toString(),
					wherevalues);
			if (rows > 0) {
				re = true;
			}
		} catch (Exception ex) {
			reason.append(ex.getMessage());
		}
		return re;
	}

	/**
	 * 删除
	 * 
	 * @param _table
	 *            表名
	 * @param _colums
	 *            列名（逗号隔开）
	 * @param _values
	 *            列值（逗号隔开）
	 */
	public boolean Delete(String _table, String _colums, String _values,
			StringBuffer reason) {
		boolean re = false;
		
		System.out.println("-----Delete>table:"+_table + "   _colums:"+_colums+"  _values:"+_values);
		
		// Device with column "1" and value "1" means delete every device through DeviceBLL; true
		// is returned without checking that call's outcome.
		if(_table.equalsIgnoreCase("Device")&&TextUtils.equals(_colums, "1")&&TextUtils.equals(_values, "1"))
		{
			//删除所有设备
			DeviceBLL dbll = new DeviceBLL(context);
			dbll.deleteDevice();
			
			re = true;
			
			return re;
		}
		
		String[] colums = _colums.split(",");
		String[] values = _values.split(",");
		if (colums.length != values.length) {
			reason.append("where列与where值的数量不相等！");
			return re;
		}

		// Only the first column and value are used in the ID branches; a non-numeric value makes
		// Integer.valueOf throw out of this method, as there is no try here.
		if (_table.equalsIgnoreCase("Device") && colums[0].equalsIgnoreCase("ID")) {
			Log.d("", "---------------------删除设备Device");
			int id = Integer.valueOf(values[0]);
			DeviceBLL bll = new DeviceBLL(context);
			Device dev = bll.GetDeviceByID(id);
			// A device ID with no row counts as already deleted.
			if(dev == null)
			{
				re = true;
			}
			else
			{
				// A device whose MAC is missing or not 16 characters, or whose Vir is missing or
				// not 4 characters, is deleted alone. Otherwise every device sharing its MAC is
				// deleted as a group.
				if(dev.getMac()==null|| dev.getVir()==null 
						|| dev.getMac().length()!= 16 || dev.getVir().length()!=4)
				{
					Log.e("GenericManage", "删除设备：" + dev.getName());
					re =  bll.deleteDevice(dev.getId());
					
				}
				else
				{
					
					// An IR partner's appliances, found by its ID, are deleted one by one before
					// the device rows.
					if(dev.getDevType()== DeviceTypeEnum.IRPartner )
					{
						//若为IRPartner，则先删除红外电器
						ApplianceBLL blla = new ApplianceBLL(context);
						ArrayList<Appliance> appList = blla.GetAppliancesByIRPartnerID(id);
						for(int i=0;i<appList.size();i++)
						{
							blla.deleteAppliancesByID(appList.get(i).getId());
						}								
					}
					
					// re ends up holding only the last deleteDevice result; if no group devices
					// are returned, it stays false.
					ArrayList<Device> devs = bll.getGroupDevices(dev.getMac());
					for(Device item : devs)
					{
						Log.e("GenericManage", "删除设备：" + item.getName());
						re =  bll.deleteDevice(item.getId());
					}
				}
			}
		} else if (_table.equalsIgnoreCase("Appliances") && colums[0].equalsIgnoreCase("ID")) {
			Log.d("GenericManage", "---------------------删除家电设备Device");
			ApplianceBLL bll = new ApplianceBLL(context);
			// The Appliances, Scene and SmartScene2 branches return the helper's result directly.
			return bll.deleteAppliancesByID(Integer.valueOf(values[0]));
		} else if (_table.equalsIgnoreCase("Scene") && colums[0].equalsIgnoreCase("ID")) {
			SceneBLL bll = new SceneBLL(context);
			re = bll.DeleteScene(Integer.valueOf(values[0]));
			return re;
		}
		else if (_table.equalsIgnoreCase("SmartScene2") && colums[0].equalsIgnoreCase("ID")) {
			SmartScene2BLL bll = new SmartScene2BLL(context);
			re = bll.deleteSmart(Integer.valueOf(values[0]));
			return re;
		}
		else {
			try {
				SQLiteDatabase db = DbHelperSQLite.getInstance(context)
						.getWritableDatabase();
				StringBuilder where = new StringBuilder();
				for (String colum : colums) {
					where.append(colum).append(" = ?");
					where.append(" and ");
				}
				where.delete(where.length() - 5, where.length());
				
				System.out.println("-----清空表前："+colums[0]+":"+values[0]);
	
				// 条件为 "1" = "1" 时清空整张表
				long rows;
				// Only the first column/value pair is checked. "1"/"1" passes a null where clause,
				// which deletes every row, and the built where string goes unused.
				if(colums[0].equals("1") && values[0].equals("1") )
				{
					// 清空表，所有
					rows = db.delete(_table, null, null);
					
					System.out.println("-----清空表："+_table);
				}
				else
				{
					// rows is the number of deleted rows, so a condition matching nothing returns
					// false.
					rows = db.delete(_table, where.toString(), values);
				}
				if (rows > 0) {
					re = true;
				}
			} catch (Exception ex) {
				reason.append(ex.getMessage());
			}
		}
		return re;
	}
}

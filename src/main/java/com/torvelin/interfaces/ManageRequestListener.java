/*
 * Callbacks for insert, update and delete requests that the gateway pushes, each naming a table
 * with comma-separated column and value lists.
 */
package com.torvelin.interfaces;

/**
 * 网关推送的数据库操作（列和值以逗号分隔）
 */
public interface ManageRequestListener {

	void OnReqInsert(Object sender, long id, String table, String columns, String values);

	void OnReqUpdate(Object sender, long id, String table, String columns, String values, String whereColumns,
			String whereValues);

	void OnReqDelete(Object sender, long id, String table, String whereColumns, String whereValues);

}

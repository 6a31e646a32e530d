/*
 * Callbacks for the gateway's answers to insert, update and delete requests, each with the request
 * id, a result flag and a reason.
 */
package com.torvelin.interfaces;

/**
 * 网关对数据库操作请求的应答
 */
public interface ManageResponseListener {

	void onRspInsert(Object sender, long id, boolean result, String reason);

	void onRspUpdate(Object sender, long id, boolean result, String reason);

	void onRspDelete(Object sender, long id, boolean result, String reason);

}

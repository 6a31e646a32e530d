package com.torvelin.interfaces;

import com.torvelin.bean.SafeLog;

import java.util.List;

/**
 * 报警日志应答
 */
public interface SafeLogResponseListener {

	/**
	 * @param requesterId 请求ID
	 * @param maxAutoId   本次返回的最大自增ID
	 * @param count       本次返回的日志数量
	 */
	void OnRspSafeLog(Object sender, long requesterId, int maxAutoId, int count, List<SafeLog> logs);

}

package com.torvelin.interfaces;

/**
 * 数据同步（数据库文件下载）
 */
public interface DataSyncListener {

	/**
	 * 网关返回数据库文件名和大小
	 */
	void OnRspDataSyncFileHandle(String name, int fileLen, String gateway);

	/**
	 * 收到一块数据
	 *
	 * @param index 块序号
	 */
	void OnRspDataSyncDataHandle(int index, byte[] data, String gateway);

	/**
	 * 同步进度
	 *
	 * @param progress 进度，-1表示失败
	 */
	void OnRspDataSyncProgressHandle(int progress, String msg, String gateway);

}

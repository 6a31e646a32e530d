package com.torvelin.bean;

/*
 * 设备状态
 */
public enum DeviceStatus {
	/**
	 * Ordinals follow declaration order: Close is 0, Open 1, Pause 2, and so on. Inserting a
	 * constant shifts every one after it.
	 */
	Close,Open, Pause,
	Alarm /* 灯光的告警状态是高亮 */, Fault /* 故障 */,
	Clear /* 用于删除账户 */,
	Set /* 用于设备设置 */,
	Execute;
}

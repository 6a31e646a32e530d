package com.torvelin.interfaces;

import com.torvelin.bean.Device;

/**
 * 安防设备
 */
public interface SecurityListener {

	/**
	 * 布防/撤防状态变更
	 */
	void SecurityStateChangedHandle(Device device);

	/**
	 * 报警
	 */
	void SecurityAlarmHandle(Device device);

}

package com.torvelin.interfaces;

import com.torvelin.bean.Device;

/**
 * 设备状态
 */
public interface DeviceStatusListener {

	/**
	 * 新设备入网
	 */
	void DeviceCreatedNotifyHandle(Device device);

	/**
	 * 设备状态变更
	 */
	void DeviceStateChangedHandle(Device device);

	/**
	 * 设备故障
	 */
	void DeviceFaultHandle(Device device);

	/**
	 * 设备电量
	 */
	void DeviceBatteryHandle(Device device, int battery, int level);

}

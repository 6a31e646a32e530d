/*
 * One sensor condition of a smart linkage. It is tied to its scene by smartID and to a device by
 * deviceID and deviceTypeID, and carries upper and lower limits and a hysteresis value.
 */
package com.torvelin.bean;

/**
 * 智能联动的传感器条件
 */
public class SmartSensor2 {
	private int id;
	private int smartID;
	private int deviceID;
	private int deviceTypeID;
	private int upLimit;//上限
	private int downLimit;//下限
	private int value;//回差
	private String deviceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSmartID() {
		return smartID;
	}

	public void setSmartID(int smartID) {
		this.smartID = smartID;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public int getDeviceTypeID() {
		return deviceTypeID;
	}

	public void setDeviceTypeID(int deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}

	public int getUpLimit() {
		return upLimit;
	}

	public void setUpLimit(int upLimit) {
		this.upLimit = upLimit;
	}

	public int getDownLimit() {
		return downLimit;
	}

	public void setDownLimit(int downLimit) {
		this.downLimit = downLimit;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public String toString() {
		// Leaves out deviceTypeID and deviceName, so conditions on different device types can
		// print alike. Example: ID=1, SmartID=2, DeviceID=7, UpLimit=30, DownLimit=20, Value=1.
		return String.format("ID=%d, SmartID=%d, DeviceID=%d, UpLimit=%d, DownLimit=%d, Value=%d", id, smartID, deviceID, upLimit, downLimit, value);
	}
}

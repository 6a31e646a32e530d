/*
 * Holds one alarm record parsed from the gateway and turns its numeric alarm type into a display
 * name.
 */
package com.torvelin.bean;

/**
 * 报警数据日志
 *
 * 网关每行发送"deviceId$time$alarmType"，alarmType为报警设备的类型ID（DeviceTypeEnum的值）
 */
public class SafeLog {
	private int deviceId;
	private String time;
	private int alarmType;
	private String deviceName;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * 报警类型名称，未知类型为"报警"
	 */
	public String getAlarmTypeName() {
		// valueOf maps the stored int to a DeviceTypeEnum constant. Each of the five security
		// types gets its own label, and every other constant falls to the generic label. For
		// example, the SecurityDoor value yields the door-sensor label.
		String name;
		switch (DeviceTypeEnum.valueOf(alarmType)) {
			case SecurityInfrared:
				name = "红外报警";
				break;
			case SecurityDoor:
				name = "门磁报警";
				break;
			case SecuritySmoke:
				name = "烟雾报警";
				break;
			case SecurityGas:
				name = "燃气报警";
				break;
			case SecurityOneKeyAlarm:
				name = "一键报警";
				break;
			default:
				name = "报警";
				break;
		}
		return name;
	}
}

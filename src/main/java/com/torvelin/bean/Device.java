/*
 * Holds one device as plain fields with getters and setters. The exception is the type, where the
 * numeric ID and the enum are two views kept in step by their setters. The Serializable form lets
 * instances travel in Bundles and Intents.
 */
package com.torvelin.bean;

import java.io.Serializable;

/**
 * 设备
 *
 * IP摄像机复用字段：Mac=用户名，Vir=密码，Remark1="IP:…"或P2P序列号，Endpoint=端口，FloorNO=通道
 */
public class Device implements Serializable {
	/**
	 * The fixed UID keeps serialized instances readable when they are read back in the same app.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String mac;
	private String vir;
	private int endpoint;
	/**
	 * devTypeID与devType保持一致：设置其一时另一个随之改变
	 */
	private int devTypeID = DeviceTypeEnum.Other.value();
	/**
	 * Both type fields start as Other, so a new instance already agrees with itself before any
	 * setter runs.
	 */
	private DeviceTypeEnum devType = DeviceTypeEnum.Other;
	private int floorNO;
	private int roomID;
	private DeviceStatus status;
	private String iconPath;
	/**
	 * Besides the camera use, the linkage page treats a scene panel whose Remark1 equals
	 * "HardScene" as being in hardware mode.
	 */
	private String remark1;
	private String gateway;//网关编号
	private double value1;//传感器值、亮度等
	private double value2;//LED红
	private double value3;//LED绿
	private double value4;//LED蓝
	private boolean lowBattery;//低电量

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getVir() {
		return vir;
	}

	public void setVir(String vir) {
		this.vir = vir;
	}

	public int getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(int endpoint) {
		this.endpoint = endpoint;
	}

	public int getDevTypeID() {
		return devTypeID;
	}

	public void setDevTypeID(int devTypeID) {
		this.devTypeID = devTypeID;
		// Each type setter writes both fields, so getDevTypeID and getDevType agree after either
		// call.
		this.devType = DeviceTypeEnum.valueOf(devTypeID);
	}

	public DeviceTypeEnum getDevType() {
		return devType;
	}

	public void setDevType(DeviceTypeEnum devType) {
		this.devType = devType;
		// devType must not be null, since value() is called on it.
		this.devTypeID = devType.value();
	}

	public int getFloorNO() {
		return floorNO;
	}

	public void setFloorNO(int floorNO) {
		this.floorNO = floorNO;
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public double getValue1() {
		return value1;
	}

	public void setValue1(double value1) {
		this.value1 = value1;
	}

	public double getValue2() {
		return value2;
	}

	public void setValue2(double value2) {
		this.value2 = value2;
	}

	public double getValue3() {
		return value3;
	}

	public void setValue3(double value3) {
		this.value3 = value3;
	}

	public double getValue4() {
		return value4;
	}

	public void setValue4(double value4) {
		this.value4 = value4;
	}

	public boolean isLowBattery() {
		return lowBattery;
	}

	public void setLowBattery(boolean lowBattery) {
		this.lowBattery = lowBattery;
	}

	@Override
	public String toString() {
		// Only ID, name, type and status are printed. Mac and Vir, which hold a camera's user name
		// and password, are left out, and an unset status prints as null.
		return String.format("ID=%d, Name=%s, Type=%s, Status=%s", id, name, devType, status);
	}
}

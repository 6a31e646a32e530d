/*
 * Serializable scene entry: id, name, status, room, icon path and gateway number, plus flags for a
 * scene panel wrapped as a scene and for the undeletable default scene.
 */
package com.torvelin.bean;

import java.io.Serializable;

/**
 * 情景
 */
public class Scene implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Held by reference: getStatus returns the same DeviceStatus object, so changing that object
	 * changes this scene's status.
	 */
	private DeviceStatus status;
	/**
	 * The scene points to its room only by numeric id, not by a Room object.
	 */
	private int roomID;
	private String iconPath;
	private String gateway;//网关编号
	/**
	 * 是否为包装成情景的情景面板设备
	 */
	private boolean device;
	/**
	 * 默认情景不可删除
	 */
	private boolean isDefault;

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

	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public boolean isDevice() {
		return device;
	}

	public void setDevice(boolean device) {
		this.device = device;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}

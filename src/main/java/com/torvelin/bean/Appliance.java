/*
 * Holds one IR appliance as plain fields with getters and setters. It is Serializable, so it can
 * travel in Bundles; the linkage page uses this to pass it to the remote-control screens.
 */
package com.torvelin.bean;

import java.io.Serializable;

/**
 * 红外家电
 */
public class Appliance implements Serializable {
	/**
	 * The fixed UID keeps instances written into a Bundle readable when they are read back in the
	 * same app.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Linkage rows use this ID as DeviceID, together with the IRPartner device type.
	 */
	private int id;
	private String name;
	/**
	 * This type chooses which remote-control screen opens for the appliance.
	 */
	private ApplianceTypeEnum appliancesType;
	private int irPartnerID;//红外伙伴的设备ID
	private int roomID;//取自红外伙伴所在房间
	private DeviceStatus status;//取自红外伙伴的状态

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

	public ApplianceTypeEnum getAppliancesType() {
		return appliancesType;
	}

	public void setAppliancesType(ApplianceTypeEnum appliancesType) {
		this.appliancesType = appliancesType;
	}

	public int getIrPartnerID() {
		return irPartnerID;
	}

	public void setIrPartnerID(int irPartnerID) {
		this.irPartnerID = irPartnerID;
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
}

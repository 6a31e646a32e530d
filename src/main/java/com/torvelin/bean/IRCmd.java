/*
 * Serializable record of one learned infrared command: its id, display name, and the appliance and
 * action it belongs to.
 */
package com.torvelin.bean;

import java.io.Serializable;

/**
 * 家电的红外命令（已学习）
 */
public class IRCmd implements Serializable {
	/**
	 * Set explicitly, so Java serialization compares this value instead of one computed from the
	 * class layout.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;//命令名称
	private int appliancesID;
	private int actionID;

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

	public void setAppliancesID(int appliancesID) {
		this.appliancesID = appliancesID;
	}

	public int getActionID() {
		return actionID;
	}

	public void setActionID(int actionID) {
		this.actionID = actionID;
	}
}

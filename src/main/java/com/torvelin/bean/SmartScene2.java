/*
 * Serializable header of a smart linkage scene: id, name, enabled flag, mode number and the
 * gateway it runs on.
 */
package com.torvelin.bean;

import java.io.Serializable;

/**
 * 智能联动场景
 */
public class SmartScene2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private boolean enable;
	/**
	 * Stored as a raw int; this class sets no range for mode and gives no meaning to its values.
	 */
	private int mode;
	private String gateWay;//网关编号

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

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setGateWay(String gateWay) {
		this.gateWay = gateWay;
	}
}

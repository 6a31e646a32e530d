/*
 * Data holder for one room: numeric id, display name and a flag marking the default room; the
 * setters accept any value without checks.
 */
package com.torvelin.bean;

/**
 * 房间
 */
public class Room {
	private int id;
	private String name;
	/**
	 * 默认房间不可删除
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

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}

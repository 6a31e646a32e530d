/*
 * Plain data holder for one operation log row: when it happened, its text, and the module, user,
 * client and room it came from.
 */
package com.torvelin.bean;

import java.util.Date;

/**
 * 操作日志（Log表）
 */
public class Logger {
	private int id;
	/**
	 * A mutable java.util.Date; the getter and setter hand over the same instance rather than a
	 * copy.
	 */
	private Date time;
	private String content;
	private String module;
	private String userName;
	private String client;
	private String room;

	public void setId(int id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}
}

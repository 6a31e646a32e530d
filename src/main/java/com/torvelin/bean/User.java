/*
 * User account record holding the name, raw password, two phone numbers, e-mail, role and state
 * flags, and a push client id. The hashed password comes from getPasswordMD5, and toString omits
 * the password.
 */
package com.torvelin.bean;

import com.torvelin.util.UtilMD5;

/**
 * 用户
 */
public class User {
	private int id;
	private String name;
	/**
	 * 原始密码，发送和保存到User表时用getPasswordMD5()
	 */
	private String password;
	private String phone1;
	private String phone2;
	private String eMail;
	private boolean admin;
	private boolean remember;
	private boolean pwdReset;
	private boolean freeze;
	private String pushId;//推送客户端ID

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 密码的MD5（小写十六进制）
	 */
	public String getPasswordMD5() {
		// Hashes the current password on every call instead of caching the hash, so the result
		// follows the latest setPassword; what a null password yields is decided by UtilMD5.
		return UtilMD5.getMd5String(password);
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public void setPwdReset(boolean pwdReset) {
		this.pwdReset = pwdReset;
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	/**
	 * Only the name, first phone and push id are printed. For example, when just the name is set
	 * the output is Name=a, Phone=null, PushId=null.
	 */
	@Override
	public String toString() {
		// 不输出密码
		return String.format("Name=%s, Phone=%s, PushId=%s", name, phone1, pushId);
	}
}

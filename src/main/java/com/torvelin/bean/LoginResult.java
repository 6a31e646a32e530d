/*
 * Carries the outcome of a login attempt as plain fields: a success flag, a reason,
 * password-reset, frozen and admin flags, the gateway, a data version, and whether the gateway
 * changed. There is no logic. Fields that are never set keep their Java defaults, which are false,
 * 0 and null.
 */
package com.torvelin.bean;

public class LoginResult {
	private boolean result;
	private String reason;
	private boolean isPwdReset;
	private boolean isFreeze;
	private String gateway;
	private int dataVersion;
	private boolean isAdmin;
	private boolean gatewayChanged;
	
	/**
	 * Uses the get prefix, unlike the other boolean accessors in this class, which use is.
	 */
	public boolean getResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public boolean isPwdReset() {
		return isPwdReset;
	}
	public void setPwdReset(boolean isPwdReset) {
		this.isPwdReset = isPwdReset;
	}
	public boolean isFreeze() {
		return isFreeze;
	}
	public void setFreeze(boolean isFreeze) {
		this.isFreeze = isFreeze;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public int getDataVersion() {
		return dataVersion;
	}
	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}
	public boolean isAdmin() {
		return isAdmin;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public boolean isGatewayChanged() {
		return gatewayChanged;
	}
	public void setGatewayChanged(boolean gatewayChanged) {
		this.gatewayChanged = gatewayChanged;
	}
}

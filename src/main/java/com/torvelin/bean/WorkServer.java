/*
 * Reply from the login server naming a work server: the host, port and gateway to connect to, plus
 * a result flag, code and reason describing the outcome.
 */
package com.torvelin.bean;

/**
 * 登录服务器返回的工作服务器
 */
public class WorkServer {
	private int id;
	private String host;
	/**
	 * A plain int with no range check; it stays 0 until setPort runs.
	 */
	private int port;
	private String gateway;//网关编号
	private boolean result;
	private int code;
	private String reason;

	public void setId(int id) {
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}

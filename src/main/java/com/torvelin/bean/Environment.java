/*
 * Holds one environment sensor report keyed by the device MAC: temperature, humidity, CO2, VOC and
 * PM2.5 readings with their levels, plus the voice and LED switch states.
 */
package com.torvelin.bean;

/**
 * 环境数据（一次环境传感器上报）
 *
 * 整数读数为Integer.MIN_VALUE表示本次未上报该值
 */
public class Environment {
	private String mac;
	/**
	 * Every integer reading starts at Integer.MIN_VALUE, so a reading the report never set keeps
	 * that value; test against it rather than 0, because 0 can be a real reading such as 0
	 * degrees.
	 */
	private int temperature = Integer.MIN_VALUE;
	private int humidity = Integer.MIN_VALUE;
	private int co2 = Integer.MIN_VALUE;
	private int voc = Integer.MIN_VALUE;
	private int voclevel = Integer.MIN_VALUE;
	private int pm25 = Integer.MIN_VALUE;
	private int pm25level = Integer.MIN_VALUE;
	private boolean voiceOn;//语音提示开关
	private boolean LEDOn;//指示灯开关

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getCo2() {
		return co2;
	}

	public int getVoc() {
		return voc;
	}

	public void setVoc(int voc) {
		this.voc = voc;
	}

	public int getVoclevel() {
		return voclevel;
	}

	public void setVoclevel(int voclevel) {
		this.voclevel = voclevel;
	}

	public int getPm25() {
		return pm25;
	}

	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}

	public int getPm25level() {
		return pm25level;
	}

	public void setPm25level(int pm25level) {
		this.pm25level = pm25level;
	}

	public boolean isVoiceOn() {
		return voiceOn;
	}

	public boolean isLEDOn() {
		return LEDOn;
	}
}

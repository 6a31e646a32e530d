/*
 * Holds the state of one air-conditioning unit as plain fields on top of Device, and toString
 * renders those fields for logging. Every setter stores its argument as given, with no range
 * checks. Temperature is kept as an int in tenths of a degree.
 */
package com.torvelin.bean;

/**
 * 空调
 *
 */
public class AirConditioning extends Device {
	private int address;//子地址
	private int onOff;//开关状态：0 off ; 1 on ; 2 pause ;
	private int windSpeed;//风速：0 自动；1 低；2 中；3 高；
	private int windSweep;//风扫：0 自动；1 高；2 中；3 低；
	/**
	 * Tenths of a degree: the default 260 means 26.0℃, and the noted limits 0x64 and 0x258 are 100
	 * and 600 in decimal.
	 */
	private int temperature = 260;//温度：最小值0x64h（=10.0℃），最大值0x258h（=60.0℃）
	private int mode;//模式：0 制冷；1 除湿；2 送风；3 制热；4 自动；

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getOnOff() {
		return onOff;
	}

	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}

	public int getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public int getWindSweep() {
		return windSweep;
	}

	public void setWindSweep(int windSweep) {
		this.windSweep = windSweep;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		// Divides temperature by 10 as a float so it prints with one decimal place, for example
		// 260 becomes "Temperature=26.0"; the other fields print as raw codes.
		return String.format("OnOff=%d, Mode=%d, WindSpeed=%d, WindSweep=%d, Temperature=%.1f", onOff, mode, windSpeed, windSweep, (float) temperature / 10);
	}
}

/*
 * Holds the state of one DaJin air-conditioning unit as independent int and boolean fields on top
 * of Device, with no checks and no derived values. Every setter stores its argument exactly as
 * given. Besides power, mode, temperature and the two fan settings, the class keeps on and off
 * timers, a separately read temperature, four up and down values for cooling and heating, a
 * success flag and an address.
 */
package com.torvelin.bean;

/**
 * 大金空调
 * 
 */
public class DaJin extends Device{

	private int onOff;
	
	private int mode;
	/**
	 * Set temperature, distinct from getTemp below; the field and its accessors keep the spelling
	 * tempurature.
	 */
	private int tempurature;
	private int windValue;//风速
	private int windLevel;//风量
	private int openTiming;
	private int closeTiming;
	/**
	 * The accessors for this field come out as getGetTemp and setGetTemp because of the field's
	 * name.
	 */
	private int getTemp;
	private int toColdUp;
	private int toColdDown;
	private int toHeatUp;
	private int toHeatDown;
	/**
	 * Bean-style boolean naming: the getter is isSuccess() and the setter is setSuccess(), with no
	 * "Is" in the setter name.
	 */
	private boolean isSuccess;
	/**
	 * Address of the unit, kept in its own field beside whatever Device itself stores.
	 */
	private int addr;
	
	public int getOnOff() {
		return onOff;
	}
	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getTempurature() {
		return tempurature;
	}
	public void setTempurature(int tempurature) {
		this.tempurature = tempurature;
	}
	public int getWindValue() {
		return windValue;
	}
	public void setWindValue(int windValue) {
		this.windValue = windValue;
	}
	public int getWindLevel() {
		return windLevel;
	}
	public void setWindLevel(int windLevel) {
		this.windLevel = windLevel;
	}
	public int getOpenTiming() {
		return openTiming;
	}
	public void setOpenTiming(int openTiming) {
		this.openTiming = openTiming;
	}
	public int getCloseTiming() {
		return closeTiming;
	}
	public void setCloseTiming(int closeTiming) {
		this.closeTiming = closeTiming;
	}
	
	public int getGetTemp() {
		return getTemp;
	}
	public void setGetTemp(int getTemp) {
		this.getTemp = getTemp;
	}
	public int getToColdUp() {
		return toColdUp;
	}
	public void setToColdUp(int toColdUp) {
		this.toColdUp = toColdUp;
	}
	public int getToColdDown() {
		return toColdDown;
	}
	public void setToColdDown(int toColdDown) {
		this.toColdDown = toColdDown;
	}
	public int getToHeatUp() {
		return toHeatUp;
	}
	public void setToHeatUp(int toHeatUp) {
		this.toHeatUp = toHeatUp;
	}
	public int getToHeatDown() {
		return toHeatDown;
	}
	public void setToHeatDown(int toHeatDown) {
		this.toHeatDown = toHeatDown;
	}
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public int getAddr() {
		return addr;
	}
	public void setAddr(int addr) {
		this.addr = addr;
	}

	
	
}

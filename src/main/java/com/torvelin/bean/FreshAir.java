package com.torvelin.bean;

/**
 * 新风
 *
 */
public class FreshAir extends Device {
	/**
	 * Only 0 and 1 are listed here. AirConditioning also has 2 for pause.
	 */
	private int onOff;//开关状态：0 off ; 1 on
	/**
	 * These mode codes are the same as those listed for AirConditioning.
	 */
	private int mode;//模式：0 制冷；1 除湿；2 送风；3 制热；4 自动；
	private int anion;//负离子：0 关闭；1 打开；
	private int windSpeed;//风速：0 最小；1 小；2 中；3 大；4 最大；5 关断；7 超大；
	private int openTiming;//开定时
	private int closeTiming;//关定时
	private boolean isSmartEnable;// 智能使能，他的值，存的是0  1 int值在jar中的不一样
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
	public int getAnion() {
		return anion;
	}
	public void setAnion(int anion) {
		this.anion = anion;
	}
	public int getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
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
	/**
	 * The getter is named getSmartEnable, not isSmartEnable, so callers read the flag under this
	 * name.
	 */
	public boolean getSmartEnable() {
		return isSmartEnable;
	}
	public void setSmartEnable(boolean isSmartEnable) {
		this.isSmartEnable = isSmartEnable;
	}

	
}

/*
 * Serializable bean for one device's lamp timer. It holds an on time and an off time, each with
 * its own enable flag, seven per-weekday on flags and a master timer flag. Every setter only
 * stores its argument, so no flag changes another and nothing ties the flags to the stored times.
 * The two string getters render the stored Date values with a fixed seconds-precision pattern.
 */
package com.torvelin.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every field is a primitive or a Date, so default Java serialization can write the whole object
 * without extra handling.
 */
public class Schedule implements Serializable{
    private int id;
    /**
     * 设备ID
     */
    private int deviceID;
    /**
     * 设置什么时候开灯 
     */
    private Date openTime;
    /**
     * 是否开启开灯时间
     */
    private boolean openTimeIsOpen;
    /**
     * 设置什么时候关灯
     */
    private Date closeTime;
    
    /**
     * 返回开灯时间的字符串，格式 yyyy-MM-dd HH:mm:ss
     */
    public String getOpenTimeString() {
    	// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
    	// threads. openTime must be set first, since a null Date cannot be formatted. An on time
    	// of 7:05 pm gives 19:05:00 after the date part, because HH is the 24-hour field.
    	SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    	return sdf.format(openTime);
    }
    
    /**
     * 是否开启关灯时间
     */
    private boolean closeTimeIsOpen;
    /**
     * 星期1开灯
     */
    private boolean isMondayOpen;
    /**
     * 星期二开灯
     */
    private boolean isTuesdayOpen;
    /**
     * 星期三开灯
     */
    private boolean isWednesdayOpen;
    /**
     * 星期四开灯
     */
    private boolean isThursdayOpen;
    /**
     * 星期五开灯
     */
    private boolean isFridayOpen;
    /**
     * 星期六开灯
     */
    private boolean isSaturdayOpen;
    /**
     * 星期日开灯
     */
    private boolean isSundayOpen;
    /**
     * 是否开启定时
     */
    private boolean isScheduleOpen;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public Date getOpenTime() {
		return openTime;
	}
	public void setOpenTime(Date openTime) {
		this.openTime = openTime;
	}
	/**
	 * Reads only the flag. openTime stays stored whether this is true or false, so the flag and
	 * the time are read separately.
	 */
	public boolean isOpenTimeIsOpen() {
		return openTimeIsOpen;
	}
	public void setOpenTimeIsOpen(boolean openTimeIsOpen) {
		this.openTimeIsOpen = openTimeIsOpen;
	}
	public Date getCloseTime() {
		return closeTime;
	}
	public void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}


	/**
	 * 返回字符串类型，格式  yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public String getCloseTimeString() {
		// Uses the same per-call formatting as the on time, applied to closeTime, which must be
		// non-null.
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(closeTime);
	}
	
	/**
	 * 
	 * @return	是否有效
	 */
	public boolean isCloseTimeIsOpen() {
		return closeTimeIsOpen;
	}
	
	/**
	 * 设置有效与否
	 * @param closeTimeIsOpen
	 */
	public void setCloseTimeIsOpen(boolean closeTimeIsOpen) {
		this.closeTimeIsOpen = closeTimeIsOpen;
	}
	
	/**
	 * 是否星期一开灯
	 * @return
	 */
	public boolean isMondayOpen() {
		return isMondayOpen;
	}
	
	/**
	 * 设置星期一开灯
	 * @param isMondayOpen
	 */
	public void setMondayOpen(boolean isMondayOpen) {
		this.isMondayOpen = isMondayOpen;
	}
	
	/**
	 * 是否星期二开灯
	 * @return
	 */
	public boolean isTuesdayOpen() {
		return isTuesdayOpen;
	}
	
	/**
	 * 设置星期二开灯
	 * @param isTuesdayOpen
	 */
	public void setTuesdayOpen(boolean isTuesdayOpen) {
		this.isTuesdayOpen = isTuesdayOpen;
	}
	
	/**
	 * 是否星期三开灯
	 * @return
	 */
	public boolean isWednesdayOpen() {
		return isWednesdayOpen;
	}
	
	/**
	 * 设置星期三开灯
	 * @param isWednesdayOpen
	 */
	public void setWednesdayOpen(boolean isWednesdayOpen) {
		this.isWednesdayOpen = isWednesdayOpen;
	}
	
	/**
	 * 是否星期四开灯
	 * @return
	 */
	public boolean isThursdayOpen() {
		return isThursdayOpen;
	}
	
	/**
	 * 设置星期四开灯
	 * @param isThursdayOpen
	 */
	public void setThursdayOpen(boolean isThursdayOpen) {
		this.isThursdayOpen = isThursdayOpen;
	}
	
	/**
	 * 是否星期五开灯
	 * @return
	 */
	public boolean isFridayOpen() {
		return isFridayOpen;
	}
	
	/**
	 * 设置星期五开灯
	 * @param isFridayOpen
	 */
	public void setFridayOpen(boolean isFridayOpen) {
		this.isFridayOpen = isFridayOpen;
	}
	
	/**
	 * 是否星期六开灯
	 * @return
	 */
	public boolean isSaturdayOpen() {
		return isSaturdayOpen;
	}
	
	/**
	 * 设置星期六开灯
	 * @param isSaturdayOpen
	 */
	public void setSaturdayOpen(boolean isSaturdayOpen) {
		this.isSaturdayOpen = isSaturdayOpen;
	}
	
	/**
	 * 是否星期日开灯
	 * @return
	 */
	public boolean isSundayOpen() {
		return isSundayOpen;
	}
	
	/**
	 * 设置星期日开灯
	 * @param isSundayOpen
	 */
	public void setSundayOpen(boolean isSundayOpen) {
		this.isSundayOpen = isSundayOpen;
	}

	/**
	 * 返回是否设置了定时
	 * @return
	 */
	public boolean isScheduleOpen()
	{
		// Defaults to false, like every boolean field here. A new Schedule therefore reports the
		// timer, both times and all weekdays as off until the setters are called.
		return isScheduleOpen;
	}

	/**
	 * 设置是否开启了定时
	 * @param isScheduleOpen
	 */
	public void setScheduleOpen(boolean isScheduleOpen)
	{
		this.isScheduleOpen = isScheduleOpen;
	}
}

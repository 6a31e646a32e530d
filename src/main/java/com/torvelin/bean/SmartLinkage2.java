/*
 * Serializable record of one smart-linkage entry: which sensor triggers it, which device acts and
 * with what action, their names, a trigger mode and a delay. All members are plain getter and
 * setter pairs except toString, which builds a one-line summary.
 */
package com.torvelin.bean;

import java.io.Serializable;

/**
 * 智能联动
 */
public class SmartLinkage2 implements Serializable{
	
	/**
	 * PrimaryKey
	 */	
	private int id;

	/**
	 * ID
	 */
	private int smartID;

	/**
	 * ID
	 */
	private int sensorID;
	/**
	 * 设备ID
	 */
	private int deviceID;
	/**
	 * 设备类型ID
	 */
	private int deviceTypeID;
	
	/**
	 * 动作类型
	 */
	private int actionType;
	
    /**
     * 动作编号
     */
    private int action;
    /**
     * 动作名称
     */
    private String actionName;
    
    /**
     * 设备名称
     */
    private String devName;
    
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}


		public int getSmartID() {
			return smartID;
		}


		public void setSmartID(int smartID) {
			this.smartID = smartID;
		}


		
		public int getSensorID() {
			return sensorID;
		}

		/**
		 * The argument is stored as sensorID, and toString later prints the same value under the
		 * TriggerID label.
		 */
		public void setSensorID(int triggerID) {
			this.sensorID = triggerID;
		}

		public int getDeviceID() {
			return deviceID;
		}
		public void setDeviceID(int deviceID) {
			this.deviceID = deviceID;
		}

		public int getDeviceTypeID() {
			return deviceTypeID;
		}
		public void setDeviceTypeID(int deviceTypeID) {
			this.deviceTypeID = deviceTypeID;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}
		
		
		public int getAction() {
			return action;
		}
		public void setAction(int action) {
			this.action = action;
		}
		public String getActionName() {
			return actionName;
		}
		public void setActionName(String actionName) {
			this.actionName = actionName;
		}
		public String getDevName() {
			return devName;
		}
		public void setDevName(String devName) {
			this.devName = devName;
		}

		

		@Override
		public String toString() {
			// Prints seven fields in order and leaves out id, deviceTypeID, triggerMode and delay.
			// ActionType uses %s for an int, which prints its decimal form; for example,
			// actionType 3 gives ActionType=3.
			return String.format("SmartID=%d, TriggerID=%d, DeviceID=%d, DeviceName=%s, action=%d, ActionName=%s, ActionType=%s", 
					smartID,sensorID,deviceID,devName,action,actionName,actionType);
		}

		/**
		 * 触发类型
		 */
		private int triggerMode;
		/**
		 * Stored independently of actionType; nothing in this class converts one to the other.
		 */
		public int getTriggerMode() {
			return triggerMode;
		}
		public void setTriggerMode(int triggerMode) {
			this.triggerMode = triggerMode;
		}

	/**
	 * 延时时间
	 */
	private int delay;

	public int getDelay()
	{
		return delay;
	}

	public void setDelay(int delay)
	{
		this.delay = delay;
	}

}

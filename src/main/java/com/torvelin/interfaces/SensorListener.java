/*
 * Callbacks for sensor readings: one carries the device with its value, the other an Environment
 * object.
 */
package com.torvelin.interfaces;

import com.torvelin.bean.Device;
import com.torvelin.bean.Environment;

/**
 * 传感器数据
 */
public interface SensorListener {

	/**
	 * 传感器值在device的value1
	 */
	void onSensorValueChanged(Device device);

	void onEnvironmentValueChanged(Environment environment);

}

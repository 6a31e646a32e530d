package com.torvelin.interfaces;

import com.torvelin.bean.Device;

/**
 * LED颜色
 */
public interface LEDListener {

	/**
	 * 颜色在device的value2、value3、value4（红、绿、蓝）
	 */
	void LEDColorChangedHandle(Device device);

}

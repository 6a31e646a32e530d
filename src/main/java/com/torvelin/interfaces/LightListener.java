package com.torvelin.interfaces;

import com.torvelin.bean.Device;

/**
 * 调光灯
 */
public interface LightListener {

	/**
	 * 亮度
	 */
	void onLightBrightnessChanged(Device device, int level);

	/**
	 * 冷暖
	 */
	void onLightWarmChanged(Device device, int white, int warm);

}

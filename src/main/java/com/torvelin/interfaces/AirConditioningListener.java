/*
 * Callback that receives an AirConditioning object when an air conditioner's state changes.
 */
package com.torvelin.interfaces;

import com.torvelin.bean.AirConditioning;

/**
 * 空调状态
 */
public interface AirConditioningListener {

	void onAirConditioningChanged(AirConditioning airConditioning);

}

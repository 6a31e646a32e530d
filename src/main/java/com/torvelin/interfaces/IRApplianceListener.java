/*
 * Callback that receives a Value_IR_Base when an infrared appliance value changes.
 */
package com.torvelin.interfaces;

import com.torvelin.bean.Value_IR_Base;

/**
 * 红外家电状态
 */
public interface IRApplianceListener {

	void onIRApplianceValueChanged(Value_IR_Base value);

}

/*
 * Callback that receives a SmartScene2 when its enabled state changes.
 */
package com.torvelin.interfaces;

import com.torvelin.bean.SmartScene2;

/**
 * 智能联动启用状态
 */
public interface SmartSceneListener {

	void onSmartScene2Changed(SmartScene2 smartScene2);

}

/*
 * Callback that receives the FreshAir object whenever its state changes.
 */
package com.torvelin.interfaces;

import com.torvelin.bean.FreshAir;

/**
 * 新风状态
 */
public interface FreshAirListener {

	void onFreshAirStateChanged(FreshAir freshAir);

}

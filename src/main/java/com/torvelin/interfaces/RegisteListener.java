/*
 * Callback for a registration answer: a success flag and a reason.
 */
package com.torvelin.interfaces;

/**
 * 注册应答
 */
public interface RegisteListener {

	void onRspRegiste(boolean result, String reason);

}

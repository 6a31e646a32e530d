/*
 * Callback with no arguments, invoked when a response arrives.
 */
package com.torvelin.interfaces;

/**
 * 收到应答
 */
public interface ResponseListener {

	void onResponse();

}

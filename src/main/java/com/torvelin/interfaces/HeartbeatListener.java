/*
 * Callback invoked with the sender when a heartbeat answer arrives.
 */
package com.torvelin.interfaces;

/**
 * 心跳应答
 */
public interface HeartbeatListener {

	void onHeartbeat(Object sender);

}

/*
 * Callback for a gateway that answers LAN discovery with its number, type and IP.
 */
package com.torvelin.interfaces;

/**
 * 局域网发现网关的应答
 */
public interface GatewayDiscoverAnswerListener {

	void onDiscovered(String gatewayNO, String gatewayType, String gatewayIP);

}

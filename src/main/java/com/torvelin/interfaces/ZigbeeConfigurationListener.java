package com.torvelin.interfaces;

/**
 * Zigbee网关配置应答
 */
public interface ZigbeeConfigurationListener {

	/**
	 * 打开/关闭网关入网时间窗口
	 */
	void RspOpenGatewayTimeWindHandle(long id, Boolean result, String reason);

	/**
	 * 网关版本
	 */
	void RspZigbeeGatewayVersionHandle(long id, String version);

}

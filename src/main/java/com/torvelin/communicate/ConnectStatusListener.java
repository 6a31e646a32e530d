package com.torvelin.communicate;

/**
 * Receives a callback each time the connection status of a Communication_Net changes.
 */
public interface ConnectStatusListener {
    /**
     * 连接状态已变更
     * @param info 连接信息
     * @param status 连接状态
     */
    void onConnectStatusChanged(Object info, ConnectStatus status);
}

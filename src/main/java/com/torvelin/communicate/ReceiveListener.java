package com.torvelin.communicate;

/**
 * Receives the raw bytes read from a Communication_Net connection.
 */
public interface ReceiveListener {
    /**
     * 数据接收到
     * @param info 连接信息
     * @param data 接收的数据
     */
    void onNetReceive(Object info, byte[] data);
}

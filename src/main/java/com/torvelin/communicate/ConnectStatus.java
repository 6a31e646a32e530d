/*
 * Connection states passed to status listeners and returned by getStatus.
 */
package com.torvelin.communicate;

/**
 * 连接状态。分别为：已连接、未连接、错误、移动网络连接、无网络连接。
 *
 */
public enum ConnectStatus {

   Connected,DisConnected,Error,Mobile,NoNetwork
}

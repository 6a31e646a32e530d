package com.torvelin.communicate;

/**
 * 描述：网络通信接口
 */
public interface Communication_Net {
    /**
     * 设置连接信息
     * @param address 地址
     * @param port 端口
     * @param extra 其它参数
     */
    void SetInfo(Object address, Object port, Object extra);

    /**
     * Start and Stop open and close the connection; results are reported through the status
     * listener.
     */
    void Start();

    void Stop();

    void Write(byte[] buf);

    /**
     * 错误描述
     * @return 错误信息。
     */
    String getError();

    /**
     * 描述：通信连接状态变更事件
     * @param connectStatusListener 参数1：发送者，参数2：连接状态
     */
    void SetStatusListener(ConnectStatusListener connectStatusListener);

    /**
     * Current state of the connection.
     */
    ConnectStatus getStatus();

    /**
     * 描述：接收到通信数据事件
     * @param ReceiveListener 参数1:发送者，参数2：接收到的数据
     */
    void SetReceiveListener(ReceiveListener ReceiveListener);

}

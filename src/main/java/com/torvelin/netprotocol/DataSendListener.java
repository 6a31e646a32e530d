package com.torvelin.netprotocol;

/**
 * 数据发送
 */
public interface DataSendListener {

    /**
    * 发送数据包
    *
    * @param data 数据包
    */
    void DataSendHandle(Object sender,byte[] data);

}

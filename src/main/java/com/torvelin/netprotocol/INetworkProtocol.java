package com.torvelin.netprotocol;

/***
 * 网络协议接口
 */
public interface INetworkProtocol {

    /**
     * 对接收到的命令进行解析
     *
     * @param cmd0 解析指令集
     * @param cmd1 解析二级指令集
     * @param cmd2 解析三级指令集
     * @param json 体数据
     */
    void ResolveCommand(Object sender,byte cmd0,byte cmd1,byte cmd2,byte[] json);
}

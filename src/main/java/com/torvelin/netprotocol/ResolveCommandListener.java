package com.torvelin.netprotocol;

/**
 *命令解析事件
 */
public interface ResolveCommandListener {

    /**
     * 命令解析
     */
    void ResolveCommandHandle(Object sender, byte cmd0, byte cmd1, byte cmd2, byte[] json);

}

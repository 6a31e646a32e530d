package com.torvelin.interfaces;

import com.torvelin.bean.WorkServer;

/**
 * 登录服务器应答
 */
public interface RegisterLoginListener {

	/**
	 * 查询到工作服务器
	 */
	void onQueryWorkServerBack(WorkServer workServer);

}

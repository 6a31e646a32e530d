package com.torvelin.interfaces;

import com.torvelin.bean.LoginResult;

/**
 * 登录、找回密码应答
 */
public interface UserLoginListener {

	void OnRspLoginHandle(LoginResult result);

	/**
	 * @param success 是否已发送
	 * @param reason  失败原因
	 * @param email   接收邮箱
	 */
	void OnRspFindPassword(boolean success, String reason, String email);

}

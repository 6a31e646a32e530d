package com.torvelin.clientbll;

import com.torvelin.bean.LoginResult;

public interface LoginListener {
    /**
     * 服务器返回登录成功
     *
     * @param loginResult 登录返回对象
     */
    void onLoginSuccess(LoginResult loginResult);

    /**
     * 登录失败
     *
     * @param code          错误码
     * @param message       错误信息
     * @param gatewayChanged 网关是否已变更
     */
    void onLoginFailure(int code, String message, boolean gatewayChanged);

    void onReqDatabase();
}

/*
 * Drives a client login that first looks for a gateway on the local network and falls back to a
 * platform server. For appType 3 it skips discovery and connects straight to 127.0.0.1. Otherwise
 * it opens a UDP listener, broadcasts gateway queries and, on an answer, connects over TCP to that
 * gateway on port 10001. If no gateway answers, it either fails (appType 5) or asks the platform
 * login server for a work server and then reconnects to that server. The field step tells the
 * shared status callback what to send once a TCP connection comes up, and outcomes reach the
 * caller through loginListener.
 */
package com.torvelin.clientbll;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.torvelin.bean.LoginResult;
import com.torvelin.bean.User;
import com.torvelin.bean.WorkServer;
import com.torvelin.communicate.ConnectStatus;
import com.torvelin.communicate.ConnectStatusListener;
import com.torvelin.communicate.NetHelper;
import com.torvelin.communicate.ReceiveListener;
import com.torvelin.communicate.TcpClient;
import com.torvelin.communicate.UDPBroadcast;
import com.torvelin.interfaces.GatewayDiscoverAnswerListener;
import com.torvelin.interfaces.RegisterLoginListener;
import com.torvelin.interfaces.UserLoginListener;
import com.torvelin.netprotocol.C2GProtocol;
import com.torvelin.netprotocol.C2PProtocol;
import com.torvelin.netprotocol.Command;
import com.torvelin.netprotocol.ResolveCommandListener;
import com.torvelin.util.Config;
import com.torvelin.util.Constants;
import com.torvelin.util.UtilJson;

/**
 * 手机登录。使用了自动发现网关功能
 *
 */
public class Login implements GatewayDiscoverAnswerListener, ConnectStatusListener, ReceiveListener, ResolveCommandListener, UserLoginListener, RegisterLoginListener {

    public static final String tag = "Login";
    private Context context;
    private int appType;
    private ClientBLLCore clientCore;
    private C2GProtocol c2GProtocol;
    private C2PProtocol c2PProtocol;
    private Command command;
    private UDPBroadcast udpBroadcast;
    /**
     * Gates both the broadcast loop and onDiscovered: it is set true before querying and cleared
     * by the first gateway answer or by loginOver, so later answers are ignored.
     */
    private boolean isAskContinue = false;// 是否发送网关查询
    /**
     * Read by onConnectStatusChanged to choose the request sent after connecting; step 2 also
     * makes setClient receive true.
     */
    private int step = 0;// 0 本地连接网关登录，1连接登录服务器登录，2连接工作服务器登录
    private LoginListener loginListener;
    /**
     * Set once a discovered gateway number differs from the stored one and never reset here;
     * passed with success and most failure callbacks.
     */
    private boolean gatewayChanged = false;
    /**
     * Null until login(User) supplies one or prepareUser builds one from settings; once set it is
     * reused by later attempts on this object.
     */
    private User user = null;

    /**
     * The array index doubles as the failure code passed to onLoginFailure, e.g. code 5 is sent
     * with ErrorMessage[5].
     */
    public static final String[] ErrorMessage = {
            "没有网络", "未绑定网关", "用户信息不存在", "未能发现网关", "网关或平台验证不通过", "连接失败", "网关返回登录失败原因"
    };

    public Login(Context context, int appType, ClientBLLCore clientCore, LoginListener loginListener){
        this.context = context;
        this.appType = appType;
        this.clientCore = clientCore;
        this.loginListener = loginListener;
    }

    /**
     * Each call creates a new decoder and gateway protocol, clears isLogin and restarts at step 0.
     */
    public void login(){
        command = new Command();
        command.setResolveCommandListener(this);
        c2GProtocol = new C2GProtocol(null);
        this.clientCore.isLogin = false;
        step = 0;
        if (appType == 3) {
            Log.e(tag, "机顶盒版本，直连本机IP");
            // Must be true before calling onDiscovered, which otherwise ignores the call.
            isAskContinue = true;
            onDiscovered(clientCore.clientNO, "STB", "127.0.0.1");
        } else {
            String myIP = NetHelper.getIPAddress(context);
            // No local IP is treated as no network, so login fails with code 0 before any
            // discovery.
            if (myIP == null) {
                loginListener.onLoginFailure(0, ErrorMessage[0], false);
            } else {
                discoverGateway();
            }
        }
    }

    /**
     * Presetting the user makes prepareUser skip loading credentials from settings.
     */
    public void login(User user){
        this.user = user;
        login();
    }

    @Override
    public void onNetReceive(Object sender, byte[] buf) {
        // Bytes from both the UDP broadcaster and the TCP client arrive here; the decoder calls
        // back ResolveCommandHandle with the split command bytes.
        command.Resolve(sender, buf);
    }

    @Override
    public void ResolveCommandHandle(Object sender, byte mainCommand, byte childCommand, byte detailCommand, byte[] data) {
        // A 64/1/4 command is a discovery answer whose JSON payload carries the gateway number,
        // type and IP.
        if (mainCommand == 64 && childCommand == 1 && detailCommand == 4) {// 找到了网关
            UtilJson js = new UtilJson(data);
            String gatewayNO = js.getStrValue("gateway");
            String gatewayType = js.getStrValue("type");
            String gatewayIP = js.getStrValue("IP");
            onDiscovered(gatewayNO, gatewayType, gatewayIP);
        }
        else if (mainCommand == 96 && childCommand == 1 && detailCommand == 1) {// 连接成功后，来自登录服务器查询工作服务器
            // c2PProtocol exists only after discoverNothing created it; it reports the work server
            // through onQueryWorkServerBack.
            c2PProtocol.ResolveCommand(sender, mainCommand, childCommand, detailCommand, data);
        }
        else {
            // Every other command is left to the core once login traffic is past these two cases.
            clientCore.ResolveCommandHandle(sender, mainCommand, childCommand, detailCommand, data);
        }
    }

    /**
     * 发现网关
     */
    private void discoverGateway() {
        // Queries are not sent here; they start in askServerIP when the UDP listener reports
        // Connected.
        c2GProtocol.setDiscoverListener(this);
        int udpPort_ServerReceive = 10007;
        int udpPort_Local = 10008;
        udpBroadcast = new UDPBroadcast(context);
        udpBroadcast.SetInfo(udpPort_Local, udpPort_ServerReceive, null);
        udpBroadcast.SetStatusListener(this);
        udpBroadcast.SetReceiveListener(this);
        udpBroadcast.Start();
    }

    /**
     * 发送UDP，查询网关类型和IP地址（网关返回消息中含有内网IP地址）
     */
    private void askServerIP() {
        isAskContinue = true;
        final String currentIP = NetHelper.getIPAddress(context);
        final byte[] data = c2GProtocol.gatewayTypeAsk("STB", currentIP);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends at most ten queries 300 ms apart, about three seconds. If an answer clears
                // isAskContinue during the sleep, this thread stops the socket itself and returns.
                for (int i = 0; i < 10; i++) {
                    if (isAskContinue && udpBroadcast != null) {
                        Log.e(tag, "查找网关中...");
                        udpBroadcast.Write(data);
                        SystemClock.sleep(300);
                        if (!isAskContinue) {
                            if (udpBroadcast != null) {
                                udpBroadcast.Stop();
                                udpBroadcast = null;
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // Reached only after all ten queries went unanswered, so discovery ends and the
                // fallback path starts.
                udpBroadcast.Stop();
                udpBroadcast = null;
                // 未能发现网关
                discoverNothing();
            }
        }).start();
    }

    @Override
    public void onConnectStatusChanged(Object sender, ConnectStatus state) {
        // UDP status only starts the queries; every other sender is the TCP client on clientCore.
        if (sender instanceof UDPBroadcast) {
            // 底层监听消息
            if (state == ConnectStatus.Connected) {
                askServerIP();
            } else if (state == ConnectStatus.Error) {// 发现失败
                Log.e(tag, "UDP 监听失败！");
            }
        } else {
            // Cleared on every TCP status change and set true again only by a successful gateway
            // connection at step 0.
            clientCore.isLanConnected = false;
            if (step == 0 || step == 2) {// 本机连接网关登录
                if (state == ConnectStatus.Connected) {// 连上了网关或工作服务器，发送登录
                    if (step == 0) Log.e(tag, "连接网关成功");
                    else Log.e(tag, "连接到工作服务器，平台连接完成");
                    clientCore.isLanConnected = step == 0;// 是否是局域网连接
                    // prepareUser reports its own failure to the listener, so nothing further is
                    // sent when it returns false.
                    if (prepareUser()) {
                        Log.e(tag, user.toString());
                        // Work-server connections pass true, local gateway connections pass false.
                        clientCore.setClient(step == 2);
                        clientCore.Manager.setUserLoginListener(this);
                        clientCore.Manager.ReqLogin(user);// 发送登录消息
                    }
                }
                else if (state == ConnectStatus.Error) {// 连接失败
                    // Stops the client, reports code 5 and calls loginOver to end any discovery
                    // still running.
                    clientCore.client.Stop();
                    loginListener.onLoginFailure(5, ErrorMessage[5], gatewayChanged);
                    loginOver();
                }
            }
            else if (step == 1) {// 连接到登录服务器，查询登录
                if (state == ConnectStatus.Connected) {// 连上了登录服务器，发送查询工作服务器
                    this.c2PProtocol.setRegisterLoginListener(this);
                    Log.w(tag, "连接到登录服务器，开始查询工作服务器信息");
                    if (prepareUser()) {
                        user.setPushId(Config.getString(context, Constants.PUSH_CLIENTID, ""));
                        Log.e(tag, user.toString());
                        // The reply arrives as command 96/1/1 and ends in onQueryWorkServerBack,
                        // which moves on to step 2.
                        byte[] cmd = this.c2PProtocol.LoginPlatform(user);
                        clientCore.client.Write(cmd);
                    }
                }
                else if (state == ConnectStatus.Error) {// 连接失败
                    Log.e(tag, "连接登录服务器失败");
                    clientCore.client.Stop();
                    // Unlike the gateway case, this failure does not call loginOver.
                    loginListener.onLoginFailure(5, "连接服务器失败", false);
                }
            }
        }
    }

    /**
     * Returns true when a user already exists. For appType 3 or 5 it builds one from the gateway
     * number and the stored set-top-box password. Otherwise it needs a saved userName, failing
     * with code 2 and returning false when there is none.
     */
    private boolean prepareUser(){
        if (user == null) {
            if (appType == 3 || appType == 5) {
                user = new User();
                user.setName(clientCore.gatewayNO);
                user.setPassword(Config.getString(context, "stb_password", "12345678"));// 设置项，默认为机顶盒的内置密码
                user.setPhone1("12345678901");
            } else {
                if (!Config.contains(context, "userName")) {
                    loginListener.onLoginFailure(2, "请登陆", false);
                    return false;
                }
                user = new User();
                user.setName(Config.getString(context, "userName", ""));
                user.setPassword(Config.getString(context, "userPassword", ""));
                user.setPhone1(Config.getString(context, "userPhone", ""));
            }
        }
        return true;
    }

    /**
     * 网关发现完成
     */
    @Override
    public void onDiscovered(String gatewayNO, String gatewayType, String gatewayIP) {
        // Only the first answer while querying is acted on; a null gateway number leaves the query
        // loop running.
        if (isAskContinue) {
            if (gatewayNO != null) {
                isAskContinue = false;
                Log.e(tag, "发现网关：" + gatewayIP);
                // A different gateway number is stored in settings so later logins use it.
                if (!clientCore.gatewayNO.equals(gatewayNO)) {// 和原来不一样了
                    gatewayChanged = true;
                    clientCore.gatewayNO = gatewayNO;
                    Config.putString(context, Constants.GATEWAY_NO, gatewayNO);
                }
                connectServer(gatewayIP, 10001);
            }
        }
    }

    /**
     * 未能发现网关
     */
    private void discoverNothing() {
        // appType 5 stops here with code 3; other types switch to step 1 and contact the platform
        // host from settings.
        if (appType == 5) {
            loginListener.onLoginFailure(3, ErrorMessage[3], gatewayChanged);
        } else {
            Log.e(tag, "本地未发现网关，开始连接平台");
            this.c2PProtocol = new C2PProtocol(clientCore);
            step = 1;
            connectServer(Config.getString(context, "platform_host", "platform.gateway-vendor.example"), Constants.PLATFORM_PORT);
        }
    }

    /**
     * 连接目标IP
     *
     * @param IP
     * @param port
     */
    public void connectServer(String IP, int port) {
        Log.e(tag, String.format("准备连接 %s:%d", IP, port));
        // The previous connection is stopped first so the core holds a single TCP client, and this
        // object listens to it.
        if (clientCore.client != null) {
            clientCore.client.Stop();
            clientCore.client = null;
        }
        clientCore.client = new TcpClient();
        clientCore.client.SetInfo(IP, port, null);
        clientCore.client.SetReceiveListener(this);
        clientCore.client.SetStatusListener(this);
        clientCore.client.Start();
    }

    @Override
    public void OnRspLoginHandle(LoginResult loginResult) {
        // Unregistering first means later login responses no longer reach this object.
        this.clientCore.Manager.setUserLoginListener(null);
        // For appType 3 the result flag is not checked, so any response counts as success.
        if (appType == 3) {// 机顶盒接口登陆
            Log.e(tag, "登录成功");
            this.clientCore.isLogin = true;
            loginResult.setGatewayChanged(gatewayChanged);
            loginListener.onLoginSuccess(loginResult);
            this.clientCore.start();
        } else {
            if (loginResult.getResult()) {// 登录成功
                Log.e(tag, "登录成功");
                this.clientCore.isLogin = true;
                loginResult.setGatewayChanged(gatewayChanged);
                loginListener.onLoginSuccess(loginResult);
                this.clientCore.start();
            } else {// 登录失败
                Log.e(tag, "登录失败：" + loginResult.getReason());
                // Code 6 carries the reason string the server sent.
                loginListener.onLoginFailure(6, loginResult.getReason(), gatewayChanged);
            }
        }
    }

    @Override
    public void OnRspFindPassword(boolean success, String reason, String email) {

    }

    @Override
    public void onQueryWorkServerBack(WorkServer workServer) {
        Log.w(tag, "获取到工作服务器信息，开始登录");
        // The login-server connection is closed before connecting to the work server.
        clientCore.client.Stop();
        if (!workServer.isResult()){
            Log.e(tag, "获取到工作服务器信息返回：" + workServer.getReason());
        }
        if (appType == 3) {
            // appType 3 connects even when the query reported failure.
            step = 2;// 机顶盒登录
            connectServer(workServer.getHost(), workServer.getPort());
        } else {
            if (workServer.isResult()){
                // A gateway number from the work server replaces the stored one without setting
                // gatewayChanged.
                if (!workServer.getGateway().equals(this.clientCore.gatewayNO)) {
                    this.clientCore.gatewayNO = workServer.getGateway();
                    Config.putString(context, Constants.GATEWAY_NO, workServer.getGateway());
                }
                step = 2;
                connectServer(workServer.getHost(), workServer.getPort());
            } else {// 查询工作服务器失败
                loginListener.onLoginFailure(workServer.getCode(), workServer.getReason(), false);
            }
        }
    }

    /**
     * Stops gateway discovery only; the TCP client on clientCore is left as it is.
     */
    public void loginOver(){
        isAskContinue = false;
        if (udpBroadcast != null) {
            udpBroadcast.Stop();
            udpBroadcast = null;
        }
        Log.e(tag, this.getClass().getSimpleName() + " loginOver");
    }
}

/*
 * Wraps the device network SDK and the play SDK behind ICamera, so a caller can log into a camera
 * and show its live video on a SurfaceView. Login goes either straight to an IP and port, or
 * through a P2P proxy that maps the device port to a local port and then logs in there. A
 * successful login stores the session in the static m_loginHandle and the channel in m_channel.
 * startRealPlay then uses both on a background thread to open a stream, whose raw data callback
 * feeds the play port bound to the surface. Calls are expected in this order: construct, log in,
 * start and stop preview, log out. Preview and session state is static, so every Camera instance
 * shares one handle and one play port, and status text goes to the listener.
 */
package com.torvelin.camera;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fHaveReConnect;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_fSubDisConnect;
import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.company.NetSDK.CFG_DSPENCODECAP_INFO;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_IN_MEMBERNAME;
import com.company.NetSDK.NET_OUT_MEMBERNAME;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.SDKDEV_DSP_ENCODECAP_EX;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.company.NetSDK.SDK_DEV_FUNC;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.torvelin.util.Config;

import java.io.FileOutputStream;
import java.io.IOException;

public class Camera implements ICamera {
    private static final String tag = "Camera";

    private CameraListener mListener;
    private SurfaceHolder holder;
    private SharedPreferences shardPreferences;

    // Real play info
    private int m_channel = 0;

    /**
     * Native libraries are loaded here, before any login can call INetSDK. The surface callback
     * ties the static play port to this view.
     */
    public Camera(SurfaceView view) {
        mSurfaceView = view;
        holder = mSurfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Runs on each surface creation, so a recreated surface is bound to the play port
                // again.
                IPlaySDK.InitSurface(nPort, view);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        INetSDK.LoadLibrarys();
    }

    /********************** 设备的登入与登出 ***********************/
    @Override
    public void logout() {
        // Ends the device session first, then shuts the P2P proxy, then cleans up the SDK. Nulling
        // p2pClient also makes a login_P2P running on another thread return false. The preview
        // handle is not touched. Exceptions are only logged, so callers never see a failure.
        try {
            if(m_loginHandle != 0) {
                INetSDK.Logout(m_loginHandle);
                m_loginHandle = 0;
            }
            if(p2pClient != null) {
                p2pClient.exit();
                p2pClient = null;
            }
            // The next login calls INetSDK.Init again in login_IP, which re-initialises after this
            // cleanup.
            INetSDK.Cleanup();
        } catch (Exception ex) {
            Log.e(Camera.tag, "", ex);
        }
    }

    private DHProxyClient p2pClient;
    @Override
    public boolean login_P2P(String user, String pwd, String serial, int port, int channel) {
        onMessage("正在登陆...");
        Log.e(Camera.tag, String.format("login_P2P user=%s, serial=%s, port=%d", user, serial, port));

        p2pClient = new DHProxyClient();
        // The P2P cloud host is a setting (runs and tests point it at 127.0.0.1).
        String p2pHost = Config.getString(mSurfaceView.getContext(), "p2p_host", "www.dahuap2pcloud.com");
        if( !p2pClient.init(p2pHost, 8800, "P2P_SERVICE_KEY") ) {
            onMessage("连接P2P服务器失败");
            return false;
        }

        int nLoopCount = 6;
        // A null p2pClient ends this loop without a message, and the next loop is skipped the same
        // way. The port loop then returns false.
        while (p2pClient != null) {
            int nStatus = p2pClient.status();
            if (3 == nStatus)
                break;

            if (--nLoopCount == 0) {
                onMessage("获取P2P状态失败!");
                return false;
            }

            SystemClock.sleep(500);
        }

        nLoopCount = 10;
        while (p2pClient != null) {
            if (1 == p2pClient.query(serial)) {
                break;
            }

            if (--nLoopCount == 0) {
                onMessage("查询设备状态失败！");
                return false;
            }

            SystemClock.sleep(500);
        }

        boolean bAddPortSuccess = false;
        for (nLoopCount = 6; ;) {
            // logout() on another thread sets p2pClient to null; the waits above and the port check
            // below then end here.
            if (p2pClient == null) {
                return false;
            }
            int localPort = 0;
            localPort = p2pClient.addPort(serial, port, localPort);
            // A result of zero or less skips the status polling, so the outer loop counts a failed
            // attempt and retries addPort.
            if (localPort > 0) {
                // 根据返回端口检查状态
                for (int nLoopCountInner = 14; ; ) {
                    // Breaking here leaves bAddPortSuccess false, so the outer loop sleeps and its
                    // null check returns false.
                    if (p2pClient == null){
                        break;
                    }

                    SystemClock.sleep(1500);

                    if (p2pClient == null) {
                        return false;
                    }

                    int nStatus = p2pClient.portStatus(localPort);
                    if (1 == nStatus) {
                        bAddPortSuccess = true;
                        break;
                    }
                    // Status 2 abandons this mapped port without using up the inner count. The
                    // outer loop then tries addPort again.
                    if (2 == nStatus) {
                        break;
                    }

                    if (--nLoopCountInner == 0) {
                        onMessage("查询端口状态失败！");
                        return false;
                    }
                }
            }

            if (bAddPortSuccess) {
                //所有准备工作就绪
                return login_IP(user, pwd, "127.0.0.1", localPort, channel, true);
            }

            if (--nLoopCount == 0) {
                onMessage("添加本地端口失败");
                return false;
            }

            SystemClock.sleep(500);
        }
    }

    @Override
    public boolean login_IP(String user, String pwd, String ip, int port, int channel) {
        Log.e(Camera.tag, String.format("login_IP user=%s, ip=%s, port=%d, channel=%d",
                user, ip, port, channel));
        return login_IP(user, pwd, ip, port, channel, false);
    }

    /**
     * Shared login path. It picks the capability type, re-initialises the SDK with its callbacks
     * and timeouts, and drops any earlier session. It then calls LoginEx and, on success, queries
     * device capabilities. The result is true whenever LoginEx returns a nonzero handle, even if
     * the later capability queries fail.
     */
    private boolean login_IP(String user, String pwd, String ip, int port, int channel, boolean p2p) {
        m_channel = channel;
        // A P2P login with port 0 or less falls back to type 20.
        if( p2p && port > 0 ) {
            // p2p 登录使用的通信能力类型
            nSpecCap = 19;
        } else {
            nSpecCap = 20;
        }

        // 设备断线回调: 通过 INetSDK.Init 设置该回调函数，当设备出现断线时，SDK会调用该函数
        DeviceDisConnect disConnect = new DeviceDisConnect();
        INetSDK.Init(disConnect);

        // 设置登录设备超时时间和登录尝试次数
        INetSDK.SetConnectTime(4000, 3);

        // 网络连接(包括: 登入、拉流)相关参数设置
        NET_PARAM stNetParam = new NET_PARAM();
        //  登入尝试超时时间
        stNetParam.nWaittime = 3000;
        // 设置更长的录像搜索超时时间
        stNetParam.nSearchRecordTime = 30000;

        INetSDK.SetNetworkParam(stNetParam);

        // m_loginHandle is static, so this also ends a session opened by another Camera instance.
        if(0 != m_loginHandle) {
            INetSDK.Logout(m_loginHandle);
            m_loginHandle = 0;
        }

        // 设置断线以及断线重连的回调来检测设备连接状态，详见以下 DeviceReConnect 类
        DeviceReConnect reConnect = new DeviceReConnect();
        INetSDK.SetAutoReconnect(reConnect);
        DeviceSubDisConnect subReconnect = new DeviceSubDisConnect();
        INetSDK.SetSubconnCallBack(subReconnect);
        INetSDK.SetDVRMessCallBack(new Test_CB_fMessageCallBack());

        // 登入设备
        deviceInfo = new NET_DEVICEINFO();
        Integer error = new Integer(0);
        // LoginEx fills deviceInfo; on failure the error value selects the message in the switch
        // below.
        m_loginHandle = INetSDK.LoginEx(ip, port, user, pwd, nSpecCap, null, deviceInfo, error);
        boolean bRet = false;
        if( m_loginHandle != 0 ) {
            // 获取对应通道能力集
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare(); //handler运行时需要

                    boolean bRet = INetSDK.QueryDevState(m_loginHandle, 45, stEncodeCapOld, 3000);
                    if( bRet ) {
                        nStreaMask = stEncodeCapOld.dwStreamCap;
                    } else {
                        // Reads into a 1024*70 = 71,680 buffer for the channel given to this
                        // login.
                        bRet = ToolKits.GetDevConfig(FinalVar.CFG_CMD_HDVR_DSP, stEncodeCapNew, m_loginHandle, channel, 1024*70);
                        if( bRet ) {
                            nStreaMask = stEncodeCapNew.dwStreamCap;
                        }
                    }

                    Looper.loop();
                }
            }).start();

            bRet = true;
            onMessage("登陆成功");

            NET_IN_MEMBERNAME bufIn = new NET_IN_MEMBERNAME();
            bufIn.szCommand = "";
            NET_OUT_MEMBERNAME bufOut = new NET_OUT_MEMBERNAME(50, 260);
            INetSDK.GetMemberNames(m_loginHandle, bufIn, bufOut, 3000);

            // Both values are reset first, so a failed QuerySystemInfo leaves no values from a
            // previous device behind.
            m_speedCtrl = false;
            m_schedule = 0;
            SDK_DEV_ENABLE_INFO stEnableInfo = new SDK_DEV_ENABLE_INFO();
            if( INetSDK.QuerySystemInfo(m_loginHandle, 26, stEnableInfo, 3000) ) {
                if( 0 != stEnableInfo.IsFucEnable[SDK_DEV_FUNC.EN_PLAYBACK_SPEED_CTRL] ) {
                    m_speedCtrl = true;
                }
                m_schedule = stEnableInfo.IsFucEnable[SDK_DEV_FUNC.EN_SCHEDULE];
            }

            stCfgCapAlarm = new CFG_CAP_ALARM_INFO();
            // This 10,240-char buffer receives the alarm capability text that ParseData turns into
            // stCfgCapAlarm. Either failure is only logged, so the freshly built stCfgCapAlarm
            // stays at its defaults.
            char[] szOutBuffer = new char[1024*10];
            Integer nerror = Integer.valueOf(0);
            boolean success = INetSDK.QueryNewSystemInfo(m_loginHandle, FinalVar.CFG_CAP_ALARM, 0, szOutBuffer, nerror, 5000);
            if (success) {
                boolean ret = INetSDK.ParseData(FinalVar.CFG_CAP_ALARM, szOutBuffer, stCfgCapAlarm, null);
                if (!ret) {
                    ToolKits.writeErrorLog("INetSDK.ParseData CFG_CAP_ALARM error");
                }
            } else {
                ToolKits.writeErrorLog("INetSDK.QueryNewSystemInfo CFG_CAP_ALARM error");
            }

            // 通道数为 -1 时从产品定义中获取通道数
            nExtraChnNum = deviceInfo.byChanNum;
            // For example, a device reporting -1 with 4 video inputs and 8 remote inputs gives 12.
            // If the product query fails, nExtraChnNum stays -1.
            if( -1 == deviceInfo.byChanNum ) {
                SDK_PRODUCTION_DEFNITION stDef = new SDK_PRODUCTION_DEFNITION();
                if (INetSDK.QueryProductionDefinition(m_loginHandle, stDef,3000)) {
                    nExtraChnNum = stDef.nVideoInChannel + stDef.nMaxRemoteInputChannels;
                }
            }
            nExtraAlarmOutPortNum = deviceInfo.byAlarmOutPortNum;
        } else {
            // The boxed error is unboxed here. Codes 1 to 10 get their own message and anything
            // else gets the generic failure text.
            switch(error) {
                case 1:
                    onMessage("密码不正确");
                    break;
                case 2:
                    onMessage("用户名不存在");
                    break;
                case 3:
                    onMessage("登录超时");
                    break;
                case 4:
                    onMessage("帐号已登录");
                    break;
                case 5:
                    onMessage("帐号已被锁定");
                    break;
                case 6:
                    onMessage("帐号被列为黑名单");
                    break;
                case 7:
                    onMessage("资源不足,系统忙");
                    break;
                case 8:
                    onMessage("子连接失败");
                    break;
                case 9:
                    onMessage("主连接失败");
                    break;
                case 10:
                    onMessage("超过最大用户连接数");
                    break;
                default:
                    onMessage("登陆失败");
                    break;
            }
        }

        return bRet;
    }


    /*************************** 有限能力集 ******************************/
    private SurfaceView mSurfaceView;

    /**
     * Overwritten on every login: 19 for P2P through a mapped port, 20 otherwise.
     */
    private int nSpecCap = 20;   //通信能力类型

    /************************** 设备信息 ************************************/
    static NET_DEVICEINFO deviceInfo = null; // 设备具体信息

    /**
     * Channel count from the last login, or the product definition sum when the device reports -1.
     */
    private int nExtraChnNum;
    private int nExtraAlarmOutPortNum;

    /************************** 实时预览 ***************************/
    // 主窗口对应的播放端口号
    static int nPort = IPlaySDK.PLAYGetFreePort();
    // 预览句柄
    static long lRealHandle = 0;
    // 登录句柄
    static long m_loginHandle = 0;
    /**
     * Starts true because realplay turns sound on; soundControl flips it.
     */
    private boolean bSound = true; //开关音频
    /**
     * -1 means no volume has been read yet. The first sound start reads the device volume, and
     * later starts restore the saved value.
     */
    private int nCurVolume = -1;

    /**
     * Runs on whichever thread reports, including the preview thread started by startRealPlay.
     * Messages are dropped while no listener is set.
     */
    private void onMessage(String message)
    {
        if(mListener != null)
        {
            mListener.onCameraMessage(message);
        }
    }

    @Override
    public void setListener(CameraListener l)
    {
        mListener = l;
    }

    @Override
    public void soundControl() {
        if(0L != lRealHandle) {
            // 启动服务后默认启动音频
            if( bSound ) {
                IPlaySDK.PLAYStopSoundShare(nPort);
                bSound = false;
            } else {
                IPlaySDK.PLAYPlaySoundShare(nPort);
                bSound = true;

                if(-1 == nCurVolume) {
                    nCurVolume = IPlaySDK.PLAYGetVolume(nPort);
                } else {
                    IPlaySDK.PLAYSetVolume(nPort, nCurVolume);
                }
            }
        }
    }

    @Override
    public int getVolume() {
        // Returns 0 while muted, otherwise the saved volume, which is -1 until sound has started
        // once.
        return bSound ? nCurVolume : 0;
    }


    /**
     * Only data type 0 (the raw stream) is fed into the play port; all other types are ignored. It
     * is registered on the preview handle with flag 1.
     */
    private class TestRealDataCallBackEx implements CB_fRealDataCallBackEx {

        @Override
        public void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param) {
            switch (dwDataType) {
                case 0:
                    // 原始码流
                    // 把数据输入到播放库进行播放
                    IPlaySDK.PLAYInputData(nPort, pBuffer, pBuffer.length);
                    break;
                default:
                    break;
            }
        }
    }

    TestRealDataCallBackEx m_callback = new TestRealDataCallBackEx();

    /**
     * Writes each demuxed buffer to the static m_Fout, but only while that stream is non-null.
     */
    private class TestVideoDataCallBack implements IPlaySDKCallBack.fDemuxCBFun {
        @Override
        public void invoke(int nPort, byte[] pOrgBuffer, int nOrgLen, byte[] pBuffer, int nLen, IPlaySDKCallBack.DEMUX_INFO stInfo, long dwUser) {
            try {
                if (null != m_Fout) {
                    m_Fout.write(pBuffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    TestVideoDataCallBack m_VideoCallback = new TestVideoDataCallBack();

    /**
     * Set by stopRealPlay. A preview thread that gets the lock after a stop opens no stream, and a
     * stop waits for a preview that is opening.
     */
    private boolean bStopped = false;

    @Override
    public synchronized void startRealPlay() {

        onMessage("准备实时预览...");
        bStopped = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare(); // handler运行时需要
                boolean success = false;
                synchronized (Camera.this) {
                    if (!bStopped) success = realplay( m_channel, mSurfaceView );
                }
                // Callbacks are created and registered outside the lock, after the stream is open.
                if(success) {
                    // 设置实时数据回调
                    m_callback = new TestRealDataCallBackEx();
                    m_VideoCallback = new TestVideoDataCallBack();
                    // stopRealPlay may already have zeroed lRealHandle between realplay and here,
                    // and this check avoids registering on a zero handle.
                    if( lRealHandle != 0 ) {
                        INetSDK.SetRealDataCallBackEx(lRealHandle, m_callback, 1);
                    }
                }
                Looper.loop();
            }

        }).start();
    }

    /**
     * Opens the SDK preview on stream type 0, then opens the play stream with a 1024*1024*2 =
     * 2,097,152 byte buffer. It then plays on the surface and starts shared sound. A sound failure
     * is reported but still returns true, because video is already playing.
     */
    private boolean realplay(int channel, SurfaceView surfaceview) {
        boolean bRet = false;
        if( m_loginHandle != 0 ) {
            // 开启预览 此处码流类型(默认)
            lRealHandle = INetSDK.RealPlayEx(m_loginHandle, channel, 0);
            if( lRealHandle == 0 ) {
                onMessage("实时预览失败");
            } else {
                boolean bRet1 = IPlaySDK.PLAYOpenStream(nPort, null, 0, 1024 * 1024 * 2) != 0;
                if (bRet1) {
                    boolean bRet2 = IPlaySDK.PLAYPlay(nPort, surfaceview) != 0;
                    if (bRet2) {
                        boolean bRet3 = IPlaySDK.PLAYPlaySoundShare(nPort) != 0;

                        if (!bRet3) {
                            onMessage("打开声音失败");
                            bRet = true;
                        } else {
                            if (-1 == nCurVolume) {
                                nCurVolume = IPlaySDK.PLAYGetVolume(nPort);
                            } else {
                                IPlaySDK.PLAYSetVolume(nPort, nCurVolume);
                            }

                            onMessage("正在实时预览");
                            bRet = true;
                        }
                    } else {
                        // Releases the opened play stream when drawing on the surface fails.
                        IPlaySDK.PLAYCloseStream(nPort);
                        onMessage("实时预览失败");
                    }
                }
            }
        }
        return bRet;
    }

    @Override
    public synchronized void stopRealPlay() {
        bStopped = true;
        // 停止播放与停止预览
        if( lRealHandle != 0 ) {

            try {
                IPlaySDK.PLAYStop(nPort);
                IPlaySDK.PLAYStopSoundShare(nPort);
                IPlaySDK.PLAYCloseStream(nPort);

                // 停止预览
                INetSDK.StopRealPlayEx(lRealHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }


            lRealHandle = 0;
        }
    }

    /***********************设备信息**********************/
    private SDKDEV_DSP_ENCODECAP_EX stEncodeCapOld = new SDKDEV_DSP_ENCODECAP_EX();
    private CFG_DSPENCODECAP_INFO stEncodeCapNew = new CFG_DSPENCODECAP_INFO();

    /***************** PTZ控制 ******************/
    /************************* PTZ Enum**************************/
    /************************  PTZ Direction Control Command ************************/
    public static final int PTZ_UP_CONTROL						= 0;  // 向上
    public static final int PTZ_DOWN_CONTROL					= 1;  // 向下
    public static final int PTZ_LEFT_CONTROL					= 2;  // 向左
    public static final int PTZ_RIGHT_CONTROL 					= 3;  // 向右

    public static final int PTZ_ZOOM_ADD_CONTROL 				= 4;  // 放大
    public static final int PTZ_ZOOM_DEC_CONTROL 				= 5;  // 缩小
    public static final int PTZ_FOCUS_ADD_CONTROL 				= 6;  // 聚焦
    public static final int PTZ_FOCUS_DEC_CONTROL 				= 7;  // 远焦
    public static final int PTZ_APERTURE_ADD_CONTROL 			= 8;  // 光圈增大：视频变亮
    public static final int PTZ_APERTURE_DEC_CONTROL 			= 9;  // 光圈缩小：视频变暗

    @Override
    public void ptzControl(int pt, int speed, boolean b) {
        INetSDK.SDKPTZControl(m_loginHandle, m_channel, pt, (byte)0, (byte)speed, (byte)0, b);
    }

    /************************************** 报警相关信息 *****************************************/
    static CFG_CAP_ALARM_INFO stCfgCapAlarm = new CFG_CAP_ALARM_INFO();

    /************************************* 回录 *****************************************/
    static boolean m_speedCtrl = false; // 是否支持回录速度控制
    /**
     * Stream capability mask written by the login thread; it stays 0 until that thread succeeds.
     */
    static int nStreaMask = 0; // 主辅码流信息
    static int m_schedule = 0; // 计划录像

    /************************************* 录像本地回放 *****************************************/
    static FileOutputStream    m_Fout   = null;

    /************************************* 设备状态回调 ************************************/
    private class DeviceDisConnect implements CB_fDisConnect{
        @Override
        public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
            Log.e(Camera.tag, "Device "+pchDVRIP +" DisConnect!");
        }
    }

    private class DeviceSubDisConnect implements CB_fSubDisConnect{
        @Override
        public void invoke(int emInterfaceType, boolean bOnline, long lOperateHandle, long lLoginID) {
            Log.e(Camera.tag, "Device SubConnect DisConnect");
        }
    }
    /**
     * Only logs; reconnection itself is left to the SDK's auto-reconnect set in login_IP.
     */
    private class DeviceReConnect implements CB_fHaveReConnect {
        @Override
        public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
            Log.e(Camera.tag, "Device "+pchDVRIP+" ReConnect!");
        }
    }

    /**
     * Logs every device event code. Only the play result event is cast and its fields logged; true
     * is returned for all events.
     */
    private class Test_CB_fMessageCallBack implements CB_fMessageCallBack {

        @Override
        public boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort) {
            ToolKits.writeLog("Event: " + lCommand);
            // 播放结果事件
            if (12295 == lCommand) {
                DEV_PLAY_RESULT msg = (DEV_PLAY_RESULT)pStuEvent;
                ToolKits.writeLog("ResultCode: " + msg.dwResultCode + ", PlayHandle: " + msg.lPlayHandle);
            }

            return true;
        }
    }
}

/*
 * Acts as the client's central hub: it owns the gateway and platform protocol encoders, the
 * command parser, the per-feature controllers and a device cache loaded from the local database.
 * Bytes from the connection enter onNetReceive, which refreshes the heartbeat timestamp and hands
 * them to Command for parsing. Parsed frames come back through ResolveCommandHandle and are routed
 * to one of the two protocols by the high nibble of the type byte. The caller must assign a
 * connection to client before calling setClient, which wires its listeners. Two timers send a
 * heartbeat every 900 ms and check liveness every second, and both pause while connection errors
 * are being counted.
 */
package com.torvelin.clientbll;

import android.content.Context;
import android.util.Log;

import com.torvelin.bean.AirConditioning;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.bean.DaJin;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.FreshAir;
import com.torvelin.bean.Value_IR_AirConditioning;
import com.torvelin.bean.Value_IR_Base;
import com.torvelin.bean.Yodar;
import com.torvelin.communicate.Communication_Net;
import com.torvelin.communicate.ConnectStatus;
import com.torvelin.communicate.ConnectStatusListener;
import com.torvelin.communicate.NetHelper;
import com.torvelin.communicate.ReceiveListener;
import com.torvelin.interfaces.HeartbeatListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.netprotocol.C2GProtocol;
import com.torvelin.netprotocol.C2PProtocol;
import com.torvelin.netprotocol.Command;
import com.torvelin.netprotocol.ResolveCommandListener;
import com.torvelin.util.Config;
import com.torvelin.util.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ClientBLLCore implements ReceiveListener, ResolveCommandListener, ConnectStatusListener, HeartbeatListener {

    private final String tag = "ClientBLLCore";

    /**
     * Sender that the feature controls use for every encoded frame.
     */
    public Control mController;
    public AirConditioningControl mAirConditioningControl;
    public YodarControl mYodarControl;
    public IRApplianceControl mIRApplianceControl;

    /**
     * 客户端连接协议
     */
    public C2GProtocol clientPro;
    public C2PProtocol platformPro;
    /**
     * 客户端连接对象
     */
    public Communication_Net client;
    public Manage Manager;
    protected Context context;
    private Command command;
    private LoginListener loginListener;
    public boolean isRemote = false; //是否为云平台
    public boolean isLogin = false; //是否已经登录
    public boolean isLanConnected = false; //是否连接上了局域网
    public String gatewayNO;//网关NO
    public String clientNO;//客户端NO
    public ArrayList<Device> deviceList;
    /**
     * Indexed by device id and sized to the largest id plus one, so unused ids leave null slots;
     * for example, ids 1 and 4 give length 5 with slots 0, 2 and 3 null.
     */
    public Device[] DeviceArray;
    /**
     * Typed objects exist only for fresh-air, DaJin, second-type DaJin air-conditioner and Yodar
     * devices; other device types have no entry here.
     */
    public ArrayList<Object> deviceListEx;
    private final Object commandIDLock = new Object();
    private int CommandID = 0;
    /**
     * Returns the current value and then increments it under a lock, so concurrent callers get
     * distinct ids starting from 0.
     */
    public int getCommandID() {
        synchronized (commandIDLock) {
            return CommandID++;
        }
    }

    /**
     * Construction order matters: both protocols must exist before the controls, which register
     * listeners on clientPro, and before startHeartbeat, which sets heartbeat listeners on both;
     * the heartbeat task skips sending while client is still null.
     */
    public ClientBLLCore(Context context) {
        this.context = context;
        InitNO();
        command = new Command();
        command.setResolveCommandListener(this);
        clientPro = new C2GProtocol(this);
        platformPro = new C2PProtocol(this);
        Manager = new Manage(context, this);


        mController = new Control(context, this);


        mAirConditioningControl = new AirConditioningControl(this);
        mYodarControl = new YodarControl(this);
        mIRApplianceControl = new IRApplianceControl(this);


        startHeartbeat();
    }

    @Override
    public void onNetReceive(Object sender, byte[] data) {
        // Any received data counts as liveness, not only heartbeat replies.
        lastHeartbeat = Calendar.getInstance();
        command.Resolve(sender, data);
    }

    @Override
    public void ResolveCommandHandle(Object sender, byte type, byte subType, byte handle, byte[] json) {
        // Masks off the low nibble, so type 0x43 gives 0x40 and goes to the gateway protocol,
        // while 0x65 gives 0x60 and goes to the platform protocol; any other value is ignored.
        switch (type & 0xF0) {
            case 0x20:
            case 0x40:
                clientPro.ResolveCommand(sender, type, subType, handle, json);
                break;
            case 0x60:
            case 0x80:
                platformPro.ResolveCommand(sender, type, subType, handle, json);
                break;
        }
    }


    /**
     * Reloads devices from the database, carries over status and value1 from the previous array
     * for ids that were already present, then rebuilds the id-indexed array and the typed list.
     */
    public void refreshDeviceList() {
        Device[] temp = null;
        // The old array is copied before it is replaced so that live state survives the reload.
        if (DeviceArray != null && DeviceArray.length > 0) {
            temp = new Device[DeviceArray.length];
            System.arraycopy(DeviceArray, 0, temp, 0, DeviceArray.length);
        }
        DeviceBLL bll = new DeviceBLL(this.context);
        deviceList = bll.GetDevices();
        deviceListEx = new ArrayList<Object>(2);
        // maxId starts at 0, so an empty device list still yields a one-slot array.
        int maxId = 0;
        for (Device device : deviceList) {
            maxId = Math.max(maxId, device.getId());
        }
        DeviceArray = new Device[maxId + 1];
        for (Device device : deviceList) {
            // Ids beyond the old array's length were not present before, so they keep their
            // database values.
            if (temp != null && device.getId() < temp.length) {
                Device oldDevice = temp[device.getId()];
                if (oldDevice != null) {
                    device.setStatus(oldDevice.getStatus());
                    device.setValue1(oldDevice.getValue1());
                }
            }
            DeviceArray[device.getId()] = device;
            if (device.getDevType() == DeviceTypeEnum.FreshAir) {
                FreshAir a = new FreshAir();
                a.setId(device.getId());
                a.setName(device.getName());
                a.setDevType(device.getDevType());
                a.setStatus(device.getStatus());
                a.setValue1(device.getValue1());
                a.setValue2(device.getValue2());
                a.setValue3(device.getValue3());
                deviceListEx.add(a);
            } else if (device.getDevType() == DeviceTypeEnum.KT_DaJin) {
                DaJin a = new DaJin();
                a.setId(device.getId());
                a.setName(device.getName());
                a.setDevType(device.getDevType());
                a.setStatus(device.getStatus());
                deviceListEx.add(a);
            } else if (device.getDevType() == DeviceTypeEnum.KT_DaJin_2) {
                AirConditioning a = new AirConditioning();
                a.setId(device.getId());
                // Address is fixed at 0, and onAirConditioningChanged requires reports to carry
                // the same address.
                a.setAddress(0);
                a.setName(device.getName());
                deviceListEx.add(a);
            } else if (device.getDevType() == DeviceTypeEnum.BGM_Yodar) {
                Yodar a = new Yodar();
                a.setId(device.getId());
                a.setName(device.getName());
                a.setDevType(device.getDevType());
                a.setStatus(device.getStatus());
                deviceListEx.add(a);
            }
        }
    }

    /**
     * 查找设备
     *
     * @param id 设备ID
     * @return 设备
     */
    public Device findDevice(int id) {
        // refreshDeviceList must have run first, because DeviceArray starts out null.
        if (id >= 0 && id < DeviceArray.length) {
            return DeviceArray[id];
        }
        return null;
    }

    /**
     * Every entry is cast to Device to read its id, so every type added to deviceListEx must be a
     * Device.
     */
    public Object findDeviceEx(int id) {
        for (Object o : deviceListEx) {
            Device device = (Device) o;
            if (device.getId() == id) {
                return o;
            }
        }
        return null;
    }

    public <T> T findDeviceEx(int id, Class<T> cla) {
        for (Object o : deviceListEx) {
            Device device = (Device) o;
            if (device.getId() == id) {
                // Compares exact classes, so a subclass of cla does not match; the first entry
                // with the id decides, and a different class gives null.
                if (o.getClass() != cla) {
                    return null;
                }
                return (T) o;
            }
        }
        return null;
    }

    /**
     * Scans the id-indexed array, skips empty slots and returns the first device of the given type
     * whose mac equals the argument.
     */
    public Device findDevice(String mac, DeviceTypeEnum type) {
        for (Device device : DeviceArray) {
            if (device != null && device.getDevType() == type) {
                if (device.getMac().equals(mac)) {
                    return device;
                }
            }
        }
        return null;
    }


    /**
     * 启动
     */
    public void start() {
        // Creates timers only when they are missing, so repeated calls do not schedule duplicates.
        startHeartbeat();
    }

    /**
     * 停止
     */
    public void stop() {
        // Stops the connection and drops it, so a new client must be assigned before setClient is
        // called again.
        isLogin = false;
        stopHeartbeat();
        if (client != null) {
            client.Stop();
            client = null;
        }
        Log.e(tag, "停止");
    }

    /**
     * 设置连接方式
     *
     * @param isRemote 是否为云平台
     */
    public void setClient(boolean isRemote) {
        // client must already be assigned by the caller; resetting the retry count below lets
        // heartbeats resume on the new connection.
        client.SetStatusListener(this);  //通讯状态
        client.SetReceiveListener(this); //接收数据
        mReTryCount = 0; //新的连接，重新计数
        this.isRemote = isRemote;
    }

    /**
     * 设置登录监听
     *
     * @param listener 登录监听
     */
    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    private int mReTryCount = 0;

    /**
     * 通讯状态改变
     *
     * @param sender
     * @param status
     */
    public void onConnectStatusChanged(Object sender, ConnectStatus status) {
        // Each Error increments the count, and the sixth consecutive one stops the connection,
        // clears state and reports failure code 5; later errors repeat this. Any other status
        // resets the count and restarts the heartbeat.
        if (status == ConnectStatus.Error) {
            mReTryCount++;
            if (mReTryCount > 5) {
                client.Stop();
                isLogin = false;
                isLanConnected = false;
                stopHeartbeat();
                if (loginListener != null) {
                    loginListener.onLoginFailure(5, "连接失败", false);
                }
            }
        } else {
            mReTryCount = 0;
            startHeartbeat();
        }
    }

    /**
     * 最后心跳时间
     */
    private Calendar lastHeartbeat;
    /**
     * 心跳计时器
     */
    private Timer timerHearbeat = null;
    /**
     * 心跳检测
     */
    private Timer timerHearbeatCheck = null;

    /**
     * 开启心跳
     */
    private void startHeartbeat() {
        // lastHeartbeat is reset so that the first check does not measure from a stale time.
        if (timerHearbeat == null || timerHearbeatCheck == null) {
            lastHeartbeat = Calendar.getInstance();
            clientPro.setHeartbeatListener(this);
            platformPro.setHeartbeatListener(this);
            timerHearbeat = new Timer();
            // The first heartbeat is sent immediately, then one every 900 ms, which stays inside
            // the 1000 ms timeout checked below.
            timerHearbeat.schedule(new TaskHeartbeat(), 0, 900L);
            timerHearbeatCheck = new Timer();
            timerHearbeatCheck.schedule(new TaskHeartbeatCheck(), 0, 1000L);
        }
    }

    /**
     * 关闭心跳
     */
    private void stopHeartbeat() {
        // The listeners are cleared so that late heartbeat replies no longer update the timestamp.
        clientPro.setHeartbeatListener(null);
        platformPro.setHeartbeatListener(null);
        if (timerHearbeat != null) {
            timerHearbeat.cancel();
            timerHearbeat = null;
        }
        if (timerHearbeatCheck != null) {
            timerHearbeatCheck.cancel();
            timerHearbeatCheck = null;
        }
    }

    @Override
    public void onHeartbeat(Object sender) {
        lastHeartbeat = Calendar.getInstance();
    }

    /**
     * 心跳检测
     */
    private class TaskHeartbeatCheck extends TimerTask {
        @Override
        public void run() {
            // Checking is suspended while connection errors are being counted, matching the pause
            // in sending.
            if (mReTryCount > 0) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // A timeout means more than 1000 ms have passed since the last data or heartbeat
            // callback; it is only logged and triggers no reconnect.
            if (calendar.getTimeInMillis() - lastHeartbeat.getTimeInMillis() > 1000) {
                Log.e(tag, "心跳超时");
            } else {
                Log.d(tag, "心跳正常");
            }
        }
    }

    /**
     * 发送心跳
     */
    private class TaskHeartbeat extends TimerTask {
        @Override
        public void run() {
            if (client == null) {
                return;
            }
            if (mReTryCount > 0) {
                return;
            }
            // isRemote, set by setClient, selects the platform heartbeat frame instead of the
            // gateway one.
            if (isRemote) {
                Log.d(tag, "平台心跳...");
                client.Write(platformPro.Hearbeat());
            } else {
                Log.d(tag, "心跳...");
                client.Write(clientPro.Hearbeat());
            }
        }
    }


    public void ZigbeeNetClear() {
        byte[] data = clientPro.ZigbeeNetClear();
        // Writes straight to client instead of going through mController, so client must be
        // non-null here.
        client.Write(data);
    }


    private void InitNO() {
        gatewayNO = Config.getString(context, Constants.GATEWAY_NO, "");
        clientNO = NetHelper.getMac(context);
    }


    /**
     * Created on first use by the two methods below and holds at most one value per appliance id.
     */
    public ArrayList<Value_IR_Base> applianceValueList;

    /**
     * Returns any cached value with this appliance id regardless of its type; otherwise it creates
     * and stores a new value only for air-conditioners and returns null for every other type.
     */
    public Value_IR_Base findApplianceValue(int applianceID, ApplianceTypeEnum typeEnum) {
        if (applianceValueList == null) {
            applianceValueList = new ArrayList<Value_IR_Base>(5);
        }
        for (Value_IR_Base value : applianceValueList) {
            if (value.applianceID == applianceID) {
                return value;
            }
        }
        if (typeEnum == ApplianceTypeEnum.AirConditioning) {
            Value_IR_AirConditioning value = new Value_IR_AirConditioning();
            value.applianceID = applianceID;
            applianceValueList.add(value);
            return value;
        }
        return null;
    }

    /**
     * Replaces the entry with the same applianceID, so each id keeps a single value, and the new
     * object goes to the end of the list.
     */
    public void applianceValueSync(Value_IR_Base value) {
        if (applianceValueList == null) {
            applianceValueList = new ArrayList<Value_IR_Base>(5);
        }
        Value_IR_Base cache = null;
        for (Value_IR_Base b : applianceValueList) {
            if (b.applianceID == value.applianceID) {
                cache = b;
                break;
            }
        }
        if (cache != null) {
            applianceValueList.remove(cache);
        }
        applianceValueList.add(value);
    }
}

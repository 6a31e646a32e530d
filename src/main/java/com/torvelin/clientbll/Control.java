/*
 * Sits between the device protocol layer and the app's screens, in both directions. Outgoing calls
 * have clientCore.clientPro encode a command frame, which send then writes to clientCore.client.
 * Incoming notifications arrive because the constructor registers this object as the protocol's
 * listener. Each one is matched by id or MAC to the device record cached in clientCore, the
 * relevant fields are copied onto that cached record, and the cached record, not the incoming one,
 * is passed to every listener registered here. The clientCore device caches are the shared state,
 * and screens read them after a callback.
 */
package com.torvelin.clientbll;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.DaJin;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Environment;
import com.torvelin.bean.FreshAir;
import com.torvelin.bean.Scene;
import com.torvelin.bean.SmartScene2;
import com.torvelin.bean.WorkServer;
import com.torvelin.bean.Yodar;
import com.torvelin.interfaces.DaJinContionListener;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.FreshAirListener;
import com.torvelin.interfaces.LEDListener;
import com.torvelin.interfaces.LightListener;
import com.torvelin.interfaces.RegisterLoginListener;
import com.torvelin.interfaces.SceneListener;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.interfaces.SensorListener;
import com.torvelin.interfaces.SmartSceneListener;
import com.torvelin.managebll.SmartScene2BLL;

import java.util.ArrayList;

public class Control implements DeviceStatusListener, LEDListener,
        LightListener, SecurityListener, SceneListener, SensorListener,
        FreshAirListener, SmartSceneListener, DaJinContionListener,
        RegisterLoginListener {
    private static final String tag = "Control";

    /**
     * One list per callback family, each with initial capacity 2. ArrayList.add accepts
     * duplicates, so a listener added twice is called twice. remove drops only the first match.
     * The lists are iterated with for-each, so a listener must not add or remove listeners of the
     * same family from inside its callback, or the loop throws ConcurrentModificationException.
     */
    private ArrayList<DeviceStatusListener> deviceListener = new ArrayList<DeviceStatusListener>(2);
    private ArrayList<LEDListener> ledListener = new ArrayList<LEDListener>(2);
    private ArrayList<LightListener> lightListener = new ArrayList<LightListener>(2);
    private ArrayList<SceneListener> sceneListener = new ArrayList<SceneListener>(2);
    private ArrayList<SecurityListener> securityListener = new ArrayList<SecurityListener>(2);
    private ArrayList<SensorListener> sensorListener = new ArrayList<SensorListener>(2);
    /**
     * Fresh-air listeners receive only the cached FreshAir record after onFreshAirStateChanged has
     * copied the reported values onto it.
     */
    private ArrayList<FreshAirListener> freshAirListener = new ArrayList<FreshAirListener>(
            2); // 新风
    /**
     * Daikin listeners receive the cached DaJin record from onDaJinStatus and onDaJinAddr, never
     * the incoming bean.
     */
    private ArrayList<DaJinContionListener> daJinContionListener = new ArrayList<DaJinContionListener>(
            2); // 大金空调
    /**
     * Notified by onSmartScene2Changed only after the new enable state has been written through
     * SmartScene2BLL.
     */
    private ArrayList<SmartSceneListener> smartSceneListener = new ArrayList<SmartSceneListener>(
            2);
    /**
     * A single slot, unlike the lists above. setRegisterLoginListener replaces any earlier
     * listener. While it is null, onQueryWorkServerBack only logs a warning and the result is
     * dropped.
     */
    private RegisterLoginListener registerLoginListener = null;
    /**
     * Used only to build a SmartScene2BLL when a linked-scene change arrives.
     */
    private Context context;
    /**
     * Supplies the protocol encoders (clientPro, platformPro), the connection (client) and the
     * device caches (findDevice, findDeviceEx) that every method here relies on.
     */
    private ClientBLLCore clientCore;

    /**
     * Both clientCore.clientPro and clientCore.platformPro must already exist when this runs,
     * because all ten protocol callbacks are pointed at this object here. Without this
     * registration, no incoming notification reaches the listener lists below.
     */
    public Control(Context context, ClientBLLCore cbc) {
        this.context = context;
        this.clientCore = cbc;
        this.clientCore.clientPro.setDeviceStatusListener(this);
        this.clientCore.clientPro.setLEDListener(this);
        this.clientCore.clientPro.setLightListener(this);
        this.clientCore.clientPro.setSecurityListener(this);
        this.clientCore.clientPro.setSceneListener(this);
        this.clientCore.clientPro.setSensorListener(this);
        this.clientCore.clientPro.setFreshAirListener(this); // 新风
        this.clientCore.clientPro.setSmartSceneListener(this); // 智能管家-场景联动
        this.clientCore.clientPro.setDaJinListener(this); // 大金空调
        this.clientCore.platformPro.setRegisterLoginListener(this);
    }

    public void addDeviceStatusListener(DeviceStatusListener dsl) {
        this.deviceListener.add(dsl);
    }

    public void removeDeviceStatusListener(DeviceStatusListener dsl) {
        this.deviceListener.remove(dsl);
    }

    public void addLEDListener(LEDListener led) {
        this.ledListener.add(led);
    }

    public void removeLEDListener(LEDListener led) {
        this.ledListener.remove(led);
    }

    public void addLightListener(LightListener l) {
        this.lightListener.add(l);
    }

    public void removeLightListener(LightListener l) {
        this.lightListener.remove(l);
    }

    public void addSceneListener(SceneListener sceneListener) {
        this.sceneListener.add(sceneListener);
    }

    public void removeSceneListener(SceneListener sceneListener) {
        this.sceneListener.remove(sceneListener);
    }

    public void addSecurityListener(SecurityListener securityListener) {
        this.securityListener.add(securityListener);
    }

    public void removeSecurityListener(SecurityListener securityListener) {
        this.securityListener.remove(securityListener);
    }

    public void addSensorListener(SensorListener listener) {
        this.sensorListener.add(listener);
    }

    public void removeSensorListener(SensorListener listener) {
        this.sensorListener.remove(listener);
    }

    // ------------------------新风------------------------
    public void addFreshAirListener(FreshAirListener freshAirListener) {
        this.freshAirListener.add(freshAirListener);
    }

    public void removeFreshAirListener(FreshAirListener freshAirListener) {
        this.freshAirListener.remove(freshAirListener);
    }

    // -------------------------大金---------------------
    public void addDaJinContionListener(DaJinContionListener daJinListener) {
        this.daJinContionListener.add(daJinListener);
    }

    public void removeDaJinContionListener(DaJinContionListener daJinListener) {
        this.daJinContionListener.remove(daJinListener);
    }

    // ------------------场景联动2---------------------
    public void addSmartSceneListener(SmartSceneListener sceneListener) {
        this.smartSceneListener.add(sceneListener);
    }

    public void removeSmartSceneListener(SmartSceneListener sceneListener) {
        this.smartSceneListener.remove(sceneListener);
    }

    // ------------------平台查询工作服务器---------------------
    public void setRegisterLoginListener(RegisterLoginListener listener) {
        this.registerLoginListener = listener;
    }

    @Override
    public void onSensorValueChanged(Device device) {
        // The incoming Device only carries an id and a reading, so the cached record is looked up.
        // An unknown id is logged and dropped, and no listener is told.
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // 发现设备状态为故障，立即将它置为开启状态
        if (dev.getStatus() == DeviceStatus.Fault) {
            dev.setStatus(DeviceStatus.Open);
            if (this.deviceListener.size() > 0) {
                for (DeviceStatusListener dsl : this.deviceListener) {
                    dsl.DeviceFaultHandle(dev);
                }
            }
        }
        // 仅更新传感器Value1的值
        dev.setValue1(device.getValue1());

        // Sensor listeners get the cached device, whose status may have been changed just above.
        for (SensorListener sensor : this.sensorListener) {
            sensor.onSensorValueChanged(dev);
        }
    }

    // -----------------------场景面板--------------------------
    @Override
    public void OnSceneStateChanged(Scene scene) {
        // theScene stays null unless the reported status is Set, Clear or Execute. For any other
        // status, listeners are still called, but with null, so every SceneListener must accept a
        // null scene.
        Scene theScene = null;
        if (scene.getStatus() == DeviceStatus.Set
                || scene.getStatus() == DeviceStatus.Clear
                || scene.getStatus() == DeviceStatus.Execute) {
            // This Device only carries the scene's id and gateway. The lookup below uses just its
            // id, and the matching scene-panel record in the cache takes the reported status.
            Device dev = new Device();
            dev.setId(scene.getId());
            dev.setGateway(scene.getGateway());
            Device theDev = this.clientCore.findDevice(dev.getId());
            // An unknown panel id returns before any listener is called, unlike the
            // non-matching-status case, which still notifies with null.
            if (theDev == null) {
                Log.w(tag, "未识别的场景面板ID：" + scene.getId());
                return;
            }

            theDev.setStatus(scene.getStatus());
            theScene = scene;
        }
        for (SceneListener listener : this.sceneListener) {
            listener.OnSceneStateChanged(theScene);
        }
    }

    @Override
    public void SecurityStateChangedHandle(Device device) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // The reported status replaces the cached one as it is, for example an arm or disarm
        // state.
        dev.setStatus(device.getStatus());

        for (SecurityListener sl : this.securityListener) {
            sl.SecurityStateChangedHandle(dev);
        }
    }

    @Override
    public void SecurityAlarmHandle(Device device) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // The incoming status is ignored, and the cached device is always forced to Alarm before
        // listeners are told.
        dev.setStatus(DeviceStatus.Alarm);

        for (SecurityListener sl : this.securityListener) {
            sl.SecurityAlarmHandle(dev);
        }
    }

    @Override
    public void LEDColorChangedHandle(Device device) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // Only value2 to value4 are copied; value1 on the cached device is left unchanged by a
        // colour report.
        dev.setValue2(device.getValue2());
        dev.setValue3(device.getValue3());
        dev.setValue4(device.getValue4());
        for (LEDListener sl : this.ledListener) {
            sl.LEDColorChangedHandle(dev);
        }
    }

    @Override
    public void DeviceCreatedNotifyHandle(Device device) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // Nothing is copied from the notification. It is only forwarded, and only when the id is
        // already in the cache.
        for (DeviceStatusListener sl : this.deviceListener) {
            sl.DeviceCreatedNotifyHandle(dev);
        }
    }

    @Override
    public void DeviceStateChangedHandle(Device device) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // Status is the only field copied, and values such as brightness stay as cached.
        dev.setStatus(device.getStatus());

        for (DeviceStatusListener sl : this.deviceListener) {
            sl.DeviceStateChangedHandle(dev);
        }
    }

    @Override
    public void DeviceFaultHandle(Device device) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        dev.setStatus(device.getStatus());
        // The fault status is also written to the extended record kept by findDeviceEx, so both
        // caches agree. The cast requires that record to be a Device, or a subclass such as the
        // fresh-air or Daikin types used below.
        Device d2 = (Device) this.clientCore.findDeviceEx(dev.getId());
        if (d2 != null) {
            d2.setStatus(device.getStatus());
        }
        for (DeviceStatusListener sl : this.deviceListener) {
            sl.DeviceFaultHandle(dev);
        }
    }

    @Override
    public void DeviceBatteryHandle(Device device, int battery, int voltage) {
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }
        // 低电压判断
        dev.setLowBattery(voltage > 1);
        for (DeviceStatusListener sl : this.deviceListener) {
            sl.DeviceBatteryHandle(dev, battery, voltage);
        }
    }

    /**
     * 内化方法：追加操作日志
     */
    private void postDevAction(String action, Device dev) {

    }

    /**
     * 内化方法：发送数据。
     */
    protected void send(byte[] data) {
        // With no live connection, the frame is dropped without an error, so callers get no sign
        // that a command was not sent.
        if (this.clientCore.client != null) {
            this.clientCore.client.Write(data);
        }
    }

    // 插座*************************************
    public void OutletOpen(Device dev) {
        // Device commands all follow the same two steps: clientPro builds the frame for this
        // device, and send writes it. No cached state is changed here, and the cache is only
        // updated when the device's own report comes back through the callbacks above.
        byte[] data = this.clientCore.clientPro.OutletOpen(dev);
        this.send(data);
        this.postDevAction("打开", dev);
    }

    public void OutletClose(Device dev) {
        byte[] data = this.clientCore.clientPro.OutletClose(dev);
        this.send(data);
        this.postDevAction("关闭", dev);
    }

    // 窗帘*************************************
    public void CurtainOpen(Device dev) {
        byte[] data = this.clientCore.clientPro.CurtainOpen(dev);
        this.send(data);
        this.postDevAction("打开", dev);
    }

    public void CurtainClose(Device dev) {
        byte[] data = this.clientCore.clientPro.CurtainClose(dev);
        this.send(data);
        this.postDevAction("关闭", dev);
    }

    public void CurtainPause(Device dev) {
        byte[] data = this.clientCore.clientPro.CurtainPause(dev);
        this.send(data);
        this.postDevAction("暂停", dev);
    }

    // 开关*************************************
    public void SwitchOpen(Device dev) {
        byte[] data = this.clientCore.clientPro.SwitchOpen(dev);
        this.send(data);
        this.postDevAction("打开", dev);
    }

    public void SwitchClose(Device dev) {
        byte[] data = this.clientCore.clientPro.SwitchClose(dev);
        this.send(data);
        this.postDevAction("关闭", dev);
    }

    // 场景*************************************
    public void SceneOpen(Scene scene) {
        // Scene commands pass the Scene to the encoder, and unlike the device commands they do not
        // call postDevAction.
        byte[] data = this.clientCore.clientPro.SceneOpen(scene);
        this.send(data);
    }

    /**
     * 设置场景
     */
    public void ScenePanelSet(Scene scene) {
        byte[] data = this.clientCore.clientPro.ScenePanelSet(scene);
        this.send(data);
    }

    /**
     * 设置设备当前状态为场景
     */
    public void ScenePanelSetDevice(Scene scene) {
        byte[] data = this.clientCore.clientPro.ScenePanelSetDevice(scene);
        this.send(data);
    }

    /**
     * 执行场景
     */
    public void ScenePanelOpen(Scene scene) {
        byte[] data = this.clientCore.clientPro.ScenePanelOpen(scene);
        this.send(data);
    }

    /**
     * 撤销场景
     */
    public void ScenePanelClear(Scene scene) {
        byte[] data = this.clientCore.clientPro.ScenePanelClear(scene);
        this.send(data);
    }

    // 灯*************************************
    public void LightOpen(Device dev) {
        byte[] data = this.clientCore.clientPro.LightOpen(dev);
        this.send(data);
        this.postDevAction("打开", dev);
    }

    public void LightClose(Device dev) {
        byte[] data = this.clientCore.clientPro.LightClose(dev);
        this.send(data);
        this.postDevAction("关闭", dev);
    }

    public void vairRecognize(Device dev) {
        // Unlike the other commands, only the device's MAC is given to the encoder.
        byte[] data = this.clientCore.clientPro.vairRecognize(dev.getMac());
        this.send(data);
    }

    // 大金空调 *********************************
    public void DajinOpen(DaJin dev) {
        // The Daikin commands log at error level before sending, so each outgoing command shows in
        // logcat. The cached DaJin only changes once onDaJinStatus reports back.
        Log.e(tag, "大金空调发送打开");
        byte[] data = this.clientCore.clientPro.DaJinOpen(dev);
        this.send(data);
    }

    public void DajinClose(DaJin dev) {
        Log.e(tag, "大金空调发送关闭");
        byte[] data = this.clientCore.clientPro.DaJinClose(dev);
        this.send(data);
    }

    public void DajinSetMode(DaJin dev, int mode) {
        Log.e(tag, "大金空调发送设置模式==" + mode);
        // mode is passed to the encoder as given, and nothing here checks its range.
        byte[] data = this.clientCore.clientPro.DaJinSetMode(dev, mode);
        this.send(data);
    }

    public void DajinSetTem(DaJin dev, int temValue) {
        Log.e(tag, "大金空调发送设置温度==" + temValue + "℃");
        byte[] data = this.clientCore.clientPro.DaJinSetTem(dev, temValue);
        this.send(data);
    }

    public void DajinSetWindValue(DaJin dev, int windValue) {
        Log.e(tag, "大金空调发送设置风量==" + windValue + "H");
        byte[] data = this.clientCore.clientPro.DaJinSetWindValue(dev, windValue);
        this.send(data);
    }

    public void DajinSetWindLevel(DaJin dev, int windLevel) {
        Log.e(tag, "大金空调发送设置扫风级别==" + windLevel + "级");
        byte[] data = this.clientCore.clientPro.DaJinSetWindLevel(dev,
                windLevel);
        this.send(data);
    }

    public void DajinQuery(DaJin dev) {
        Log.e(tag, "大金空调发送查询");
        byte[] data = this.clientCore.clientPro.DaJinQuery(dev);
        this.send(data);
    }

    public void DajinQueryAddr(DaJin dev) {
        Log.e(tag, "大金空调发送查询地址");
        byte[] data = this.clientCore.clientPro.DaJinQueryAddr(dev);
        this.send(data);
    }

    /**
     * The new address is sent, but the cached DaJin keeps its old addr until onDaJinAddr reports
     * the address back.
     */
    public void DajinSetAddr(DaJin dev, int devAddr) {
        Log.e(tag, "大金空调发送设置地址");
        byte[] data = this.clientCore.clientPro.DaJinSetAddr(dev, devAddr);
        this.send(data);
    }

    // 优达背景音乐 ************************************
    public void YoDarQuery(Yodar dev) {
        // The background-music commands each map one call to one encoder method and send the
        // frame. Playback and list state live on the device, not in this class.
        Log.e(tag, "优达背景音乐发送查询");
        byte[] data = this.clientCore.clientPro.YoDarQuery(dev);
        this.send(data);
    }

    public void YoDarOpen(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarOpen(dev);
        this.send(data);
    }

    public void YoDarClose(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarClose(dev);
        this.send(data);
    }

    public void YoDarSetSoundSource(Yodar dev, int soundSource) {
        byte[] data = this.clientCore.clientPro.YoDarSelectSoundSource(dev,
                soundSource);
        this.send(data);
    }

    public void YoDarIsNoVoice(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarIsNoVoice(dev);
        this.send(data);
    }
    public void YoDarGetDir(Yodar dev){
        // Directory and song-list navigation each send a single step command. Moving through
        // several entries means calling these once per step.
        byte[] data=this.clientCore.clientPro.YoDarGetDirList(dev);
        this.send(data);
    }
    public void YoDarSelectDirUp(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarGetDirListUp(dev);
        this.send(data);
    }
    public void YoDarSelectDirDown(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarGetDirListDown(dev);
        this.send(data);
    }
    public void YoDarSelectExit(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarSongListExit(dev);
        this.send(data);
    }
    public void YoDarBackToDir(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarBackToDir(dev);
        this.send(data);
    }
    public void YoDarBackToSongList(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarBackToSongList(dev);
        this.send(data);
    }
    public void YoDarSongListUp(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarSongListUp(dev);
        this.send(data);
    }
    public void YoDarSongListDown(Yodar dev){
        byte[] data=this.clientCore.clientPro.YoDarSongListDown(dev);
        this.send(data);
    }

    public void YoDarSongUp(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarSongUp(dev);
        this.send(data);
    }

    public void YoDarSongDown(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarSongDown(dev);
        this.send(data);
    }

    public void YoDarAlumUp(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarAlumUp(dev);
        this.send(data);
    }

    public void YoDarAlumDown(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarAlumDown(dev);
        this.send(data);
    }

    public void YoDarSetVoice(Yodar dev, int voice) {
        // The frame is built before the log line, but the value logged is the same voice that was
        // encoded.
        byte[] data = this.clientCore.clientPro.YoDarSetVoice(dev, voice);
        Log.e(tag, "优达设置声音大小===" + voice);
        this.send(data);
    }

    public void YoDarPauseOrPlay(Yodar dev) {
        byte[] data = this.clientCore.clientPro.YoDarPausePlay(dev);
        this.send(data);
    }

    public void YoDarSongSelect(Yodar dev, int selectInt) {
        // selectInt is handed to the encoder unchanged. Its meaning, index or id, is set by
        // YoDarSongSelect.
        byte[] data = this.clientCore.clientPro.YoDarSongSelect(dev, selectInt);
        this.send(data);
    }

    public void YoDarDirSelect(Yodar dev, int selectInt) {
        byte[] data = this.clientCore.clientPro.YoDarDirSelect(dev, selectInt);
        this.send(data);
    }

    /**
     * 灯，调光
     */
    public void LightBrightness(Device dev, int brightness) {
        // %d takes the int brightness, for example a device named "Hall" at level 40 logs
        // "调光：Hall-40".
        Log.d(tag, String.format("调光：%s-%d", dev.getName(), brightness));
        byte[] data = this.clientCore.clientPro.LightBrightness(dev, brightness);
        this.send(data);
        this.postDevAction("亮度级别" + brightness, dev);
    }

    /**
     * 灯，调色
     */
    public void LightWarm(Device dev, int white, int warm) {
        // white and warm go to the encoder as a pair. The cached device is only updated later,
        // through onLightWarmChanged.
        byte[] data = this.clientCore.clientPro.LightWarm(dev, white, warm);
        this.send(data);
        this.postDevAction("调节灯光色温", dev);
    }

    // 不确定设备*********************************
    public void uncertainOpen(Device dev) {
        // The undetermined-type device uses its own encoder methods and is not recorded through
        // postDevAction.
        byte[] data = this.clientCore.clientPro.UncertainOpen(dev);
        this.send(data);
    }

    public void uncertainClose(Device dev) {
        byte[] data = this.clientCore.clientPro.UncertainClose(dev);
        this.send(data);
    }

    // 综合防***********************************
    public void SecurityOpen(Device dev) {
        // Arm and disarm send the frame. The cached status changes only when
        // SecurityStateChangedHandle reports back.
        byte[] data = this.clientCore.clientPro.SecurityOpen(dev);
        this.send(data);
        this.postDevAction("设防", dev);
    }

    public void SecurityClose(Device dev) {
        byte[] data = this.clientCore.clientPro.SecurityClose(dev);
        this.send(data);
        this.postDevAction("撤防", dev);
    }

    // LED彩灯************************************
    public void LEDColor(Device device, byte red, byte green, byte blue,
                         byte duration) {
    }

    public void LEDColorTheBrightest(Device device, byte blue, byte green,
                                     byte red, int changeTimes) {

    }

    /**
     * 灯光发生变化通知
     */
    @Override
    public void onLightBrightnessChanged(Device device, int brightLevel) {
        // The brightness report is looked up by id, and unknown ids are logged and dropped before
        // any state changes.
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // value1 is written before the fault check, so status listeners told about a recovery
        // already see the new brightness level.
        dev.setValue1(brightLevel);

        // 发现设备状态为故障，立即将它置为开启状态
        if (dev.getStatus() == DeviceStatus.Fault) {
            dev.setStatus(DeviceStatus.Open);
            if (this.deviceListener.size() > 0) {
                for (DeviceStatusListener dsl : this.deviceListener) {
                    dsl.DeviceFaultHandle(dev);
                }
            }
        }
        // Returning when there are no light listeners has the same result as the empty loop below;
        // the cached device has been updated either way.
        if (this.lightListener.size() == 0) {
            return;
        }
        for (LightListener l : this.lightListener) {
            l.onLightBrightnessChanged(dev, brightLevel);
        }
    }

    @Override
    public void onLightWarmChanged(Device device, int white, int warm) {
        // white and warm are not stored on the cached device; they only reach the light listeners.
        Device dev = this.clientCore.findDevice(device.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + device.getId());
            return;
        }

        // 发现设备状态为故障，立即将它置为开启状态
        if (dev.getStatus() == DeviceStatus.Fault) {
            dev.setStatus(DeviceStatus.Open);
            if (this.deviceListener.size() > 0) {
                for (DeviceStatusListener dsl : this.deviceListener) {
                    dsl.DeviceFaultHandle(dev);
                }
            }
        }
        if (this.lightListener.size() == 0) {
            return;
        }
        for (LightListener l : this.lightListener) {
            l.onLightWarmChanged(dev, white, warm);
        }
    }

    public void QueryDeviceStatus(DeviceTypeEnum devType) {
        // Asks the gateway to report status for every device of one type. The answers come back
        // through the state-change callbacks above.
        byte[] data = this.clientCore.clientPro.QueryDeviceStatus(devType);
        this.send(data);
    }

    public void QuerySceneStatus() {
        // Requests the state of every scene. The replies are handled by OnSceneStateChanged.
        byte[] data = this.clientCore.clientPro.QuerySceneStatus();
        this.send(data);
    }

    public void setLEDColor(Device device) {
        // The colour is taken from the fields already set on the device, so the caller sets them
        // before calling this.
        byte[] data = this.clientCore.clientPro.LEDColor(device);
        this.send(data);
        Log.d(tag, "发送:" + device.getName());
        this.postDevAction("设置LED颜色", device);
    }

    /**
     * 设置灯延时开
     */
    public void setLightOpenDelay(Device dev, int time) {
        // time is passed to the encoder unchanged, and no range check is done here.
        byte[] data = this.clientCore.clientPro.setLightOpenDelay(dev, time);
        this.send(data);
    }

    /**
     * 设置灯延时关
     */
    public void setLightCloseDelay(Device dev, int time) {
        byte[] data = this.clientCore.clientPro.setLightCloseDelay(dev, time);
        this.send(data);
    }

    /**
     * 红外家电控制
     */
    @Deprecated
    public void appliancesControl(Appliance appliance, int commandID) {
        // Infrared control goes through clientCore.mIRApplianceControl, which does its own
        // sending, and does not use send.
        this.clientCore.mIRApplianceControl.control(appliance, commandID);
    }

    /**
     * 红外家电学习
     */
    @Deprecated
    public void appliancesStudy(Appliance appliance, int commandID) {
        // Learning mode also goes through mIRApplianceControl, with commandID naming the key to be
        // learned.
        this.clientCore.mIRApplianceControl.study(appliance, commandID);
    }

    /**
     * 设置场景联动II
     */
    public void SmartScene2Enable(SmartScene2 smartScene2, boolean enable) {
        // Only the command is sent. The stored enable flag is updated later, when
        // onSmartScene2Changed persists the device's reply.
        byte[] data = this.clientCore.clientPro.SmartScene2Enable(smartScene2,enable);
        this.send(data);
    }

    // *******************************新风*********************************************

    /**
     * 设置-新风查询命令
     */
    public void FreshAirQuery(FreshAir freshAir) {
        // Each fresh-air command sleeps 300 ms after writing on the calling thread, even if send
        // dropped the frame. Back-to-back commands from one thread are therefore spaced by at
        // least that gap, but calling these from the main thread stalls the UI for 300 ms per
        // call.
        byte[] data = this.clientCore.clientPro.FreshAirQuery(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.w(tag, "发送: 新风查询命令");
    }

    /**
     * 设置-新风打开命令
     */
    public void FreshAirOpen(FreshAir freshAir) {
        byte[] data = this.clientCore.clientPro.FreshAirOpen(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.w(tag, "发送: 新风打开命令");
    }

    /**
     * 设置-新风关闭命令
     */
    public void FreshAirClose(FreshAir freshAir) {
        byte[] data = this.clientCore.clientPro.FreshAirClose(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.w(tag, "发送: 新风关闭命令");
    }

    /**
     * 设置-新风设置模式命令
     */
    public void FreshAirMode(FreshAir freshAir, int mode) {
        // The new mode is written into the caller's FreshAir before FreshAirSet encodes it, so
        // that object keeps the new mode even if the frame is dropped for lack of a connection.
        freshAir.setMode(mode);
        byte[] data = this.clientCore.clientPro.FreshAirSet(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.w(tag, "发送: 新风设置模式命令");
    }

    /**
     * 设置-新风设置风速命令
     */
    public void FreshAirWindSpeed(FreshAir freshAir, int windSpeed) {
        // As with the mode, the speed is stored on the passed object first and then the whole
        // object goes to FreshAirSet.
        freshAir.setWindSpeed(windSpeed);
        byte[] data = this.clientCore.clientPro.FreshAirSet(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.w(tag, "发送: 新风设置风速命令");
    }

    /**
     * 设置-新风设置定时开启命令
     */
    public void FreshAirOpenTiming(FreshAir freshAir, int openTiming) {
        // The open timing is stored on the caller's object. onFreshAirStateChanged never copies
        // timings, so this local value stays on the record.
        freshAir.setOpenTiming(openTiming);
        byte[] data = this.clientCore.clientPro.FreshAirSet(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.d(tag, "发送: 新风设置定时开启命令");
    }

    /**
     * 设置-新风设置定时关闭命令
     */
    public void FreshAirCloseTiming(FreshAir freshAir, int closeTiming) {
        // The close timing is also kept only on the object, since state reports do not overwrite
        // it.
        freshAir.setCloseTiming(closeTiming);
        byte[] data = this.clientCore.clientPro.FreshAirSet(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.d(tag, "发送: 新风设置定时关闭命令");
    }

    /**
     * 设置-新风设置负离子命令
     */
    public void FreshAirAnion(FreshAir freshAir, boolean anion) {
        // The boolean is turned into the 1 or 0 flag the record stores: true gives 1, false gives
        // 0.
        if (anion) {
            freshAir.setAnion(1);
        } else {
            freshAir.setAnion(0);
        }

        byte[] data = this.clientCore.clientPro.FreshAirSet(freshAir);
        this.send(data);
        SystemClock.sleep(300);
        Log.w(tag, "发送: 新风设置负离子命令");
    }

    /**
     * 新风机信息更新
     */
    @Override
    public void onFreshAirStateChanged(FreshAir freshAir) {
        // Two caches are updated separately. The plain Device record gets the power state for
        // status listeners, and the extended FreshAir record gets the detailed values. Either can
        // be missing without stopping the other.
        Device dev = this.clientCore.findDevice(freshAir.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + freshAir.getId());
        } else {
            // Only onOff == 1 counts as on; 0 or any other value maps to Close.
            dev.setStatus(freshAir.getOnOff() == 1 ? DeviceStatus.Open
                    : DeviceStatus.Close);
            for (DeviceStatusListener dsl : this.deviceListener) {
                dsl.DeviceStateChangedHandle(dev);
            }
        }

        // The extended record must really be a FreshAir. Another type is logged and skipped, so
        // fresh-air listeners are not told.
        Object obj = this.clientCore.findDeviceEx(freshAir.getId());
        if (obj == null) {
            Log.w(tag, "未识别的设备ID：" + freshAir.getId());
        } else {
            if (!(obj instanceof FreshAir)) {
                Log.w(tag, "此设备不是新风设备：" + freshAir.getId());
            } else {
                FreshAir freshAir1 = (FreshAir) obj;

                // ------------------更新到内存设备中------------------ //
                // 电源
                freshAir1.setStatus(freshAir.getOnOff() == 1 ? DeviceStatus.Open
                        : DeviceStatus.Close);
                String tempStatus;
                if (freshAir.getOnOff() == 1) {
                    tempStatus = "新风机打开";
                } else {
                    tempStatus = "新风机关闭";
                }
                Log.e(tag, "新风机状态-----" + tempStatus + "bean.getOnOff()=="
                        + freshAir.getOnOff());
                // 电源
                freshAir1.setOnOff(freshAir.getOnOff());
                // 模式
                freshAir1.setMode(freshAir.getMode());
                // 负离子
                freshAir1.setAnion(freshAir.getAnion());
                // 风速
                freshAir1.setWindSpeed(freshAir.getWindSpeed());

                // ------------------更新界面通知------------------ //
                for (FreshAirListener l : this.freshAirListener) {
                    // Listeners receive the cached FreshAir1, so they see the merged record,
                    // including locally set timings.
                    l.onFreshAirStateChanged(freshAir1);
                }
            }
        }
    }

    @Override
    public void onSmartScene2Changed(SmartScene2 smartScene2) {
        // The new enable state is stored through SmartScene2BLL first. It is stored even when no
        // listener is registered, so the saved copy follows the device.
        SmartScene2BLL smartScene2BLL = new SmartScene2BLL(this.context);
        smartScene2BLL.updateEnable(smartScene2);

        if (this.smartSceneListener.size() == 0) {
            return;
        }
        for (SmartSceneListener l : this.smartSceneListener) {
            l.onSmartScene2Changed(smartScene2);
        }
    }

    // *******************************大金空调******************************

    /**
     * 大金空调信息更新
     */
    @Override
    public void onDaJinStatus(DaJin dajinBean) {
        // Handled like the fresh-air report: the plain Device takes Open or Close for status
        // listeners, and the extended DaJin record takes the full state.
        Device dev = this.clientCore.findDevice(dajinBean.getId());
        if (dev == null) {
            Log.w(tag, "未识别的设备ID：" + dajinBean.getId());
        } else {
            dev.setStatus(dajinBean.getOnOff() == 1 ? DeviceStatus.Open
                    : DeviceStatus.Close);
            for (DeviceStatusListener dsl : this.deviceListener) {
                dsl.DeviceStateChangedHandle(dev);
            }
        }

        Object obj = this.clientCore.findDeviceEx(dajinBean.getId());
        if (obj == null) {
            Log.w(tag, "未识别的设备ID：" + dajinBean.getId());
        } else {
            // An extended record of another type is logged and skipped, so Daikin listeners get
            // nothing for that id.
            if (!(obj instanceof DaJin)) {
                Log.w(tag, "此设备不是大金空调：" + dajinBean.getId());
            } else {
                DaJin dajin = (DaJin) obj;
                // 状态更新到内存中
                dajin.setStatus(dajinBean.getOnOff() == 1 ? DeviceStatus.Open
                        : DeviceStatus.Close);
                String tempStatus;
                if (dajinBean.getOnOff() == 1) {
                    tempStatus = "大金空调打开";
                } else {
                    tempStatus = "大金空调关闭";
                }
                Log.e(tag, "大金空调状态-----" + tempStatus + "bean.getOnOff()=="
                        + dajinBean.getOnOff());

                // 返回发送成功失败状态
                dajin.setSuccess(dajinBean.isSuccess());
                // 电源
                dajin.setOnOff(dajinBean.getOnOff());
                // 模式
                dajin.setMode(dajinBean.getMode());
                // 风速
                dajin.setWindValue(dajinBean.getWindValue());
                // 风级
                dajin.setWindLevel(dajinBean.getWindLevel());
                // 设置温度
                dajin.setTempurature(dajinBean.getTempurature());
                // 获取到的实际温度
                dajin.setGetTemp(dajinBean.getGetTemp());

                // 制冷上限
                dajin.setToColdUp(dajinBean.getToColdUp());
                // 制冷下限
                dajin.setToColdDown(dajinBean.getToColdDown());
                // 制热上限
                dajin.setToHeatUp(dajinBean.getToHeatUp());
                // 制热下限
                dajin.setToHeatDown(dajinBean.getToHeatDown());

                // 更新界面通知
                for (DaJinContionListener djl : this.daJinContionListener) {
                    djl.onDaJinStatus(dajin);
                }
            }

        }
    }

    @Override
    public void onDaJinAddr(DaJin addrBean) {
        // Only the extended cache is touched. The plain Device status is left alone, because an
        // address reply carries no power state.
        Object obj = this.clientCore.findDeviceEx(addrBean.getId());
        if (obj == null) {
            Log.w(tag, "未识别的设备ID：" + addrBean.getId());
        } else {
            if (!(obj instanceof DaJin)) {
                Log.w(tag, "此设备不是大金空调：" + addrBean.getId());
            } else {
                DaJin dajin = (DaJin) obj;
                // 返回地址
                dajin.setAddr(addrBean.getAddr());
                for (DaJinContionListener djl : this.daJinContionListener) {
                    djl.onDaJinAddr(dajin);
                }
            }

        }
    }

    @Override
    public void onQueryWorkServerBack(WorkServer workServer) {
        // There is no list here. The one listener set through setRegisterLoginListener gets the
        // work-server result, or it is dropped with a warning.
        if (registerLoginListener != null) {
            registerLoginListener.onQueryWorkServerBack(workServer);
        } else {
            Log.w(tag, "未设置监听");
        }
    }

    @Override
    public void onEnvironmentValueChanged(Environment environment) {
        // Integer.MIN_VALUE 表示该项没有数值
        if (environment.getTemperature() > Integer.MIN_VALUE) {
            // Each reading is matched by the environment's MAC plus a sensor type, because one MAC
            // can host several sensors. For example, temperature 25 with humidity at
            // Integer.MIN_VALUE updates only the SensorWD record.
            Device deviceTemperature = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorWD);
            if (deviceTemperature != null) {
                deviceTemperature.setValue1(environment.getTemperature());
            }
        }

        if (environment.getHumidity() > Integer.MIN_VALUE) {
            Device deviceHumidity = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorSD);
            if (deviceHumidity != null) {
                deviceHumidity.setValue1(environment.getHumidity());
            }
        }

        if (environment.getCo2() > Integer.MIN_VALUE) {
            Device deviceCo2 = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorEYHT);
            if (deviceCo2 != null) {
                deviceCo2.setValue1(environment.getCo2());
            }
        }

        // The VOC entry is present when getVoc is set, but the cached value stores getVoclevel, so
        // sensor screens show the level rather than the raw reading.
        if (environment.getVoc() > Integer.MIN_VALUE) {
            Device deviceVoc = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorKQZL);
            if (deviceVoc != null) {
                deviceVoc.setValue1(environment.getVoclevel());
            }
        }
        // PM2.5 works the same way: it is present when getPm25 is set, and getPm25level is stored.
        if (environment.getPm25() > Integer.MIN_VALUE) {
            Device devicePm25 = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorPM25);
            if (devicePm25 != null) {
                devicePm25.setValue1(environment.getPm25level());
            }
        }
        if (sensorListener.size() == 0) {
            return;
        }
        // Sensor listeners receive the raw Environment, not the updated devices, so they read the
        // sentinel values themselves.
        for (SensorListener l : sensorListener) {
            l.onEnvironmentValueChanged(environment);
        }
    }

    public void setSceneNO(int devID, int sceneNO) {
        // devID and sceneNO are raw numbers given straight to the encoder, and no cached device is
        // checked or updated.
        byte[] data = this.clientCore.clientPro.setSceneNO(devID, sceneNO);
        this.send(data);
    }

    public void removeSceneNO(int devID, int sceneNO) {
        // Removes the scene number from the device. As with setSceneNO, confirmation arrives only
        // through a later report.
        byte[] data = this.clientCore.clientPro.removeSceneNO(devID, sceneNO);

        this.send(data);
    }
}

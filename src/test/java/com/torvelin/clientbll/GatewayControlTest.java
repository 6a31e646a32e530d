package com.torvelin.clientbll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvelin.bean.AirConditioning;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.bean.DaJin;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Environment;
import com.torvelin.bean.FreshAir;
import com.torvelin.bean.SafeLog;
import com.torvelin.bean.Scene;
import com.torvelin.bean.SmartScene2;
import com.torvelin.bean.Value_IR_AirConditioning;
import com.torvelin.bean.Value_IR_Base;
import com.torvelin.bean.Yodar;
import com.torvelin.interfaces.AirConditioningListener;
import com.torvelin.interfaces.DaJinContionListener;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.FreshAirListener;
import com.torvelin.interfaces.IRApplianceListener;
import com.torvelin.interfaces.LEDListener;
import com.torvelin.interfaces.LightListener;
import com.torvelin.interfaces.SafeLogResponseListener;
import com.torvelin.interfaces.SceneListener;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.interfaces.SensorListener;
import com.torvelin.interfaces.SmartSceneListener;
import com.torvelin.interfaces.YodarListener;
import com.torvelin.interfaces.ZigbeeConfigurationListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.SmartScene2BLL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 控制类工作经应用自己的 Control / Manage / AirConditioningControl / YodarControl / IRApplianceControl 对网关模拟程序：
 * 请求发出后，屏幕依赖的通知（推送）由模拟程序按请求和它的状态算出。每个测试一件工作。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class GatewayControlTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StandIn gateway = new StandIn(context);
    private ClientBLLCore core;
    private Control control;

    @Before
    public void setUp() throws Exception {
        gateway.start();
        core = gateway.core();
        gateway.signIn(core, "alice", "secret1");
        control = core.mController;
        Recorder recorder = new Recorder();
        control.addDeviceStatusListener(recorder);
        control.addLightListener(recorder);
        control.addLEDListener(recorder);
        control.addSecurityListener(recorder);
        control.addSceneListener(recorder);
        control.addSensorListener(recorder);
        control.addSmartSceneListener(recorder);
        control.addFreshAirListener(recorder);
        control.addDaJinContionListener(recorder);
        core.Manager.setZigbeeConfigurationListener(recorder);
        core.Manager.setSafeLogResponseListener(recorder);
        core.mAirConditioningControl.setListener(recorder);
        core.mYodarControl.setListener(recorder);
        core.mIRApplianceControl.setListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        core.stop();
        gateway.stop();
    }

    private Device cached(int id) {
        return core.findDevice(id);
    }

    @Test
    public void lightSwitchesOnAndOff() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000101");
        control.LightOpen(cached(lamp));
        assertEquals("state " + lamp + " Open", gateway.await("state " + lamp));
        assertEquals(DeviceStatus.Open, cached(lamp).getStatus());
        control.LightClose(cached(lamp));
        assertEquals("state " + lamp + " Close", gateway.await("state " + lamp));
    }

    @Test
    public void dimmerReachesTheLevelAndZeroSwitchesItOff() throws Exception {
        int dimmer = gateway.device(core, "Dimmer", DeviceTypeEnum.LightDimmable.value(), "00124B0000000102");
        control.LightBrightness(cached(dimmer), 60);
        assertEquals("level " + dimmer + " 60", gateway.await("level " + dimmer));
        assertEquals("state " + dimmer + " Open", gateway.await("state " + dimmer));
        assertEquals(60, (int) cached(dimmer).getValue1());
        control.LightBrightness(cached(dimmer), 0);
        assertEquals("level " + dimmer + " 0", gateway.await("level " + dimmer));
        assertEquals("state " + dimmer + " Close", gateway.await("state " + dimmer));
    }

    @Test
    public void ledColourAndColourTemperature() throws Exception {
        int led = gateway.device(core, "Strip", DeviceTypeEnum.LED.value(), "00124B0000000103");
        Device device = cached(led);
        device.setValue2(200);// the app sends each component as a signed byte: 200 travels as -56
        device.setValue3(10);
        device.setValue4(255);
        control.setLEDColor(device);
        assertEquals("led " + led + " 200 10 255", gateway.await("led " + led));
        control.LightWarm(device, 30, 70);
        assertEquals("warm " + led + " 30 70", gateway.await("warm " + led));
    }

    @Test
    public void outletCurtainAndSwitch() throws Exception {
        int outlet = gateway.device(core, "Socket", DeviceTypeEnum.Outlet.value(), "00124B0000000104");
        int curtain = gateway.device(core, "Drape", DeviceTypeEnum.Curtain.value(), "00124B0000000105");
        int relay = gateway.device(core, "Relay", DeviceTypeEnum.Switch.value(), "00124B0000000106");
        control.OutletOpen(cached(outlet));
        assertEquals("state " + outlet + " Open", gateway.await("state " + outlet));
        control.CurtainOpen(cached(curtain));
        assertEquals("state " + curtain + " Open", gateway.await("state " + curtain));
        control.CurtainPause(cached(curtain));
        assertEquals("state " + curtain + " Pause", gateway.await("state " + curtain));
        control.SwitchOpen(cached(relay));// no 32/7 decoder: the gateway answers 32/2/4
        assertEquals("state " + relay + " Open", gateway.await("state " + relay));
        control.SwitchClose(cached(relay));
        assertEquals("state " + relay + " Close", gateway.await("state " + relay));
    }

    @Test
    public void armedDetectorAlarmsAndTheLogPagesByAutoId() throws Exception {
        int door = gateway.device(core, "FrontDoor", DeviceTypeEnum.SecurityDoor.value(), "00124B0000000107");
        int smoke = gateway.device(core, "Smoke", DeviceTypeEnum.SecuritySmoke.value(), "00124B0000000108");
        gateway.event("alarm " + door);// disarmed: nothing
        gateway.awaitLog("is not armed");
        control.SecurityOpen(cached(door));
        assertEquals("security " + door + " Open", gateway.await("security " + door));
        gateway.event("alarm " + door);
        assertEquals("alarm " + door, gateway.await("alarm "));
        assertEquals(DeviceStatus.Alarm, cached(door).getStatus());
        gateway.event("alarm " + smoke);// always armed
        assertEquals("alarm " + smoke, gateway.await("alarm "));

        core.Manager.ReqSafeLog(7, 0, 1);
        assertEquals("safelog 1 1 " + door + ":" + DeviceTypeEnum.SecurityDoor.value() + ":门磁报警", gateway.await("safelog"));
        core.Manager.ReqSafeLog(8, 1, 10);
        assertEquals("safelog 2 1 " + smoke + ":" + DeviceTypeEnum.SecuritySmoke.value() + ":烟雾报警", gateway.await("safelog"));
        core.Manager.ReqSafeLog(9, 2, 10);
        assertEquals("safelog 2 0", gateway.await("safelog"));

        control.SecurityClose(cached(door));
        assertEquals("security " + door + " Close", gateway.await("security " + door));
    }

    @Test
    public void sceneRunsItsLinkagesWithTheirDelays() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000109");
        int socket = gateway.device(core, "Socket", DeviceTypeEnum.Outlet.value(), "00124B000000010A");
        control.OutletOpen(cached(socket));
        assertEquals("state " + socket + " Open", gateway.await("state " + socket));
        int scene = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Evening", "Close", 0, "scene_home_1.png"});
        String[] columns = {"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"};
        gateway.insert(core, "SmartLinkage2", columns, new Object[]{scene, 0, socket, DeviceTypeEnum.Outlet.value(), 0, 0, 1, 0});
        gateway.insert(core, "SmartLinkage2", columns, new Object[]{scene, 0, lamp, DeviceTypeEnum.LightGeneral.value(), 0, 1, 0, 0});

        Scene bean = new Scene();
        bean.setId(scene);
        long sent = System.currentTimeMillis();
        control.SceneOpen(bean);
        assertEquals("scene null", gateway.await("scene"));// Open: Control hands its listeners null
        assertEquals("state " + lamp + " Open", gateway.await("state "));
        assertEquals("state " + socket + " Close", gateway.await("state "));
        assertTrue("the socket waits its 1 s delay", System.currentTimeMillis() - sent >= 900);
    }

    @Test
    public void scenePanelRunsItsKeysLinkagesAndSceneNumbersGetNoAnswer() throws Exception {
        int panel = gateway.device(core, "Panel", DeviceTypeEnum.Scene.value(), "00124B000000010B");
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B000000010C");
        gateway.insert(core, "SmartLinkage2", new String[]{"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"},
                new Object[]{panel, 0, lamp, DeviceTypeEnum.LightGeneral.value(), 0, 1, 0, 1});
        Scene bean = new Scene();
        bean.setId(panel);
        control.ScenePanelSet(bean);
        assertEquals("scene Set", gateway.await("scene"));
        control.setSceneNO(lamp, 5);// recorded by the gateway; no 32/5/6
        gateway.awaitLog("scene number 5 stores device " + lamp);
        control.ScenePanelOpen(bean);
        assertEquals("scene Execute", gateway.await("scene"));
        assertEquals(DeviceStatus.Execute, cached(panel).getStatus());
        assertEquals("state " + lamp + " Open", gateway.await("state " + lamp));
        control.removeSceneNO(lamp, 5);
        gateway.awaitLog("scene number 5 drops device " + lamp);
        control.ScenePanelClear(bean);
        assertEquals("scene Clear", gateway.await("scene"));
    }

    @Test
    public void smartModeEnableIsWrittenByEveryApp() throws Exception {
        int smart = gateway.insert(core, "SmartScene2", new String[]{"Name", "Enable", "Mode"}, new Object[]{"Night", 0, 1});
        SmartScene2 bean = new SmartScene2();
        bean.setId(smart);
        control.SmartScene2Enable(bean, true);
        assertEquals("smart " + smart + " true", gateway.await("smart"));
        assertTrue(new SmartScene2BLL(context).get(smart).isEnable());
        control.SmartScene2Enable(bean, false);
        assertEquals("smart " + smart + " false", gateway.await("smart"));
        assertFalse(new SmartScene2BLL(context).get(smart).isEnable());
    }

    @Test
    public void sensorAndEnvironmentReadings() throws Exception {
        int light = gateway.device(core, "Lux", DeviceTypeEnum.SensorGZ.value(), "00124B000000010D");
        int temperature = gateway.device(core, "Temp", DeviceTypeEnum.SensorWD.value(), "00124B000000010E");
        gateway.event("sensor " + light + " 321.5");
        assertEquals("sensor " + light + " 321.5", gateway.await("sensor"));
        gateway.event("env 00124B000000010E 23 45 30 120");
        assertEquals("env 00124B000000010E 23 45 30 1 120 2", gateway.await("env"));
        assertEquals(23, (int) cached(temperature).getValue1());
        gateway.event("env 00124B000000010E 24 - - -");
        String none = " " + Integer.MIN_VALUE;// not measured
        assertEquals("env 00124B000000010E 24" + none + none + none + none + none, gateway.await("env"));
        gateway.event("fault " + light);
        assertEquals("fault " + light, gateway.await("fault"));
        gateway.event("battery " + light + " 15 2");
        assertEquals("battery " + light + " 15 2", gateway.await("battery"));
        assertTrue(cached(light).isLowBattery());
    }

    @Test
    public void rs485AirConditionerAnswersItsFullStateWithTheAddressEchoed() throws Exception {
        int id = gateway.device(core, "AC", DeviceTypeEnum.KT_DaJin_2.value(), "00124B000000010F");
        AirConditioning ac = core.findDeviceEx(id, AirConditioning.class);
        core.mAirConditioningControl.open(ac);
        assertEquals("ac " + id + " 0 on 1 mode 2 speed 5 sweep 6 temp 260", gateway.await("ac"));
        core.mAirConditioningControl.mode(ac, 1);
        assertEquals("ac " + id + " 0 on 1 mode 1 speed 5 sweep 6 temp 260", gateway.await("ac"));
        core.mAirConditioningControl.temperature(ac, 280);
        assertEquals("ac " + id + " 0 on 1 mode 1 speed 5 sweep 6 temp 280", gateway.await("ac"));
        core.mAirConditioningControl.windSpeed(ac, 10);
        core.mAirConditioningControl.windSweep(ac, 7);
        gateway.await("ac");
        assertEquals("ac " + id + " 0 on 1 mode 1 speed 10 sweep 7 temp 280", gateway.await("ac"));
        core.mAirConditioningControl.close(ac);
        assertEquals("ac " + id + " 0 on 0 mode 1 speed 10 sweep 7 temp 280", gateway.await("ac"));

        // another unit on the same bus: its own record, its address back
        core.clientPro.setAirConditioningListener(new AirConditioningListener() {
            @Override
            public void onAirConditioningChanged(AirConditioning air) {
                gateway.events.add("raw ac " + air.getId() + " " + air.getAddress() + " on " + air.getOnOff() + " temp " + air.getTemperature());
            }
        });
        AirConditioning second = new AirConditioning();
        second.setId(id);
        second.setAddress(3);
        core.mAirConditioningControl.queryState(second);
        assertEquals("raw ac " + id + " 3 on 0 temp 260", gateway.await("raw ac"));
    }

    @Test
    public void irLearnSendAndValueSync() throws Exception {
        int partner = gateway.device(core, "IRBox", DeviceTypeEnum.IRPartner.value(), "00124B0000000110");
        int tv = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"Aircon", "AirConditioning", partner});
        int cmd = gateway.insert(core, "IRCmd", new String[]{"Name", "AppliancesID", "ActionID"}, new Object[]{"电源开", tv, 1});
        com.torvelin.bean.Appliance appliance = new com.torvelin.bean.Appliance();
        appliance.setId(tv);
        core.mIRApplianceControl.study(appliance, cmd);
        gateway.awaitLog("IR: appliance " + tv + " learns " + cmd + " 电源开");
        core.mIRApplianceControl.control(appliance, cmd);
        gateway.awaitLog("IR: appliance " + tv + " sends " + cmd + " 电源开");

        Value_IR_AirConditioning value = new Value_IR_AirConditioning();
        value.applianceID = tv;
        value.type = ApplianceTypeEnum.AirConditioning;
        value.power = true;
        value.mode = "制冷";
        value.temperature = 25;
        value.windSpeed = "高速";
        core.mIRApplianceControl.syncValue(value);
        assertEquals("ir " + tv + " true 制冷 25 高速", gateway.await("ir"));
    }

    @Test
    public void yodarPlayerBrowsesItsLibraryInPagesOfFour() throws Exception {
        int id = gateway.device(core, "Music", DeviceTypeEnum.BGM_Yodar.value(), "00124B0000000111");
        Yodar yodar = core.findDeviceEx(id, Yodar.class);
        YodarControl music = core.mYodarControl;
        music.open(yodar);
        assertEquals("state " + id + " Open", gateway.await("state " + id));
        assertEquals("yodar 1 on 1", gateway.await("yodar"));
        music.query(yodar);
        assertEquals("yodar 33 on 1 source 2 volume 12 play 0 mute 0", gateway.await("yodar"));
        assertEquals("yodar 34 album 专辑01", gateway.await("yodar"));
        assertEquals("yodar 35 song 歌曲01-01", gateway.await("yodar"));
        music.volume(yodar, 15);
        assertEquals("yodar 4 volume 15", gateway.await("yodar"));

        music.getDirectorys(yodar);
        for (int i = 1; i <= 4; i++) {
            assertEquals("dir 0 专辑0" + i + " more", gateway.await("dir"));
        }
        music.getDirectorys_nextPage(yodar);// the last page, then -1: no "next"
        assertEquals("dir 1 专辑05 more", gateway.await("dir"));
        assertEquals("dir 1 专辑06 more", gateway.await("dir"));
        assertEquals("dir -1  more", gateway.await("dir"));
        music.getDirectorys_nextPage(yodar);// past the end: the last page again, then "no more"
        gateway.await("dir 1 专辑05");
        gateway.await("dir 1 专辑06");
        gateway.await("dir -1 ");
        assertEquals("dir 1  end", gateway.await("dir"));
        music.selectDirectory(yodar, 1);// 专辑06: 9 songs, 3 pages
        for (int i = 1; i <= 4; i++) {
            assertEquals("song 0 歌曲06-0" + i + " more", gateway.await("song"));
        }
        music.getDirectorys_nextPage(yodar);// the UI pages songs with the folder keys too
        assertEquals("song 1 歌曲06-05 more", gateway.await("song"));
        for (int i = 6; i <= 8; i++) {
            gateway.await("song 1 歌曲06-0" + i);
        }
        music.selectSong(yodar, 2);
        assertEquals("yodar 34 album 专辑06", gateway.await("yodar"));
        assertEquals("yodar 35 song 歌曲06-07", gateway.await("yodar"));
        assertEquals("yodar 16 play 1", gateway.await("yodar"));
        music.nextSong(yodar);
        assertEquals("yodar 35 song 歌曲06-08", gateway.await("yodar"));
        music.muteSwitch(yodar);
        assertEquals("yodar 17 mute 1", gateway.await("yodar"));
        music.source(yodar, 1);
        assertEquals("yodar 3 source 1", gateway.await("yodar"));
        music.close(yodar);
        assertEquals("yodar 2 on 0", gateway.await("yodar"));
    }

    @Test
    public void freshAirAndDaJinUnits() throws Exception {
        int fresh = gateway.device(core, "Fresh", DeviceTypeEnum.FreshAir.value(), "00124B0000000112");
        int dajin = gateway.device(core, "DaJin", DeviceTypeEnum.KT_DaJin.value(), "00124B0000000113");
        FreshAir air = (FreshAir) core.findDeviceEx(fresh);
        control.FreshAirOpen(air);
        assertEquals("fresh " + fresh + " on 1 mode 0 anion 0 speed 1 open 0 close 0", gateway.await("fresh"));
        control.FreshAirWindSpeed(air, 3);
        assertEquals("fresh " + fresh + " on 1 mode 0 anion 0 speed 3 open 0 close 0", gateway.await("fresh"));
        control.FreshAirOpenTiming(air, 90);// sent /30, shown back ×30
        assertEquals("fresh " + fresh + " on 1 mode 0 anion 0 speed 3 open 90 close 0", gateway.await("fresh"));
        gateway.awaitLog("\"OpenTiming\":3");

        DaJin unit = (DaJin) core.findDeviceEx(dajin);
        control.DajinOpen(unit);
        assertEquals("dajin " + dajin + " ok on 1 mode 0 set 26 intake 27", gateway.await("dajin "));
        control.DajinSetTem(unit, 40);// above the unit's limit: refused
        assertEquals("dajin " + dajin + " failed on 1 mode 0 set 26 intake 26", gateway.await("dajin "));
        control.DajinSetTem(unit, 22);
        assertEquals("dajin " + dajin + " ok on 1 mode 0 set 22 intake 25", gateway.await("dajin "));
        control.DajinSetAddr(unit, 4);
        assertEquals("dajinaddr " + dajin + " 4", gateway.await("dajinaddr"));
        control.DajinQueryAddr(unit);
        assertEquals("dajinaddr " + dajin + " 4", gateway.await("dajinaddr"));
    }

    @Test
    public void aDeviceJoinsOnlyWhileTheWindowIsOpen() throws Exception {
        core.Manager.QueryZigbeeGatewayVersion();
        assertEquals("version ZB-GW 3.0.2", gateway.await("version"));
        gateway.event("join 1 Hall");// window closed
        gateway.awaitLog("Hall is not admitted");
        core.Manager.OpenGatewayTimeWindowControl(51, 60);
        assertEquals("window 51 true", gateway.await("window"));
        gateway.event("join 1 Hall");
        String created = gateway.await("created");
        int id = Integer.parseInt(created.split(" ")[1]);
        assertEquals("created " + id + " Hall", created);
        Device joined = new DeviceBLL(context).GetDeviceByID(id);
        assertEquals(16, joined.getMac().length());
        gateway.event("join 36 Humidity mac=" + joined.getMac());// another endpoint of the module
        String second = gateway.await("created");
        Device endpoint = new DeviceBLL(context).GetDeviceByID(Integer.parseInt(second.split(" ")[1]));
        assertEquals(joined.getMac(), endpoint.getMac());
        assertEquals(joined.getVir(), endpoint.getVir());
        core.Manager.OpenGatewayTimeWindowControl(52, 0);
        assertEquals("window 52 true", gateway.await("window"));
        gateway.event("join 1 Late");
        gateway.awaitLog("Late is not admitted");
    }

    @Test
    public void netClearWipesTheDevicesEverywhere() throws Exception {
        gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000114");
        gateway.device(core, "Builtin", DeviceTypeEnum.SensorWD.value(), "FFFFFFFFFFFFFFFF");
        core.ZigbeeNetClear();
        assertEquals("pushed delete Device 1 1", gateway.await("pushed delete"));
        List<Device> left = new DeviceBLL(context).GetDevices();
        assertEquals(1, left.size());// the gateway's own sensor stays, renamed as by the app's reset
        assertEquals("温度传感器", left.get(0).getName());
    }

    @Test
    public void scheduleSwitchesTheDeviceAtItsTime() throws Exception {
        int lamp = gateway.device(core, "Porch", DeviceTypeEnum.LightGeneral.value(), "00124B0000000115");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 3);
        Calendar off = (Calendar) at.clone();
        off.add(Calendar.SECOND, 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String[] days = {"IsSundayOpen", "IsMondayOpen", "IsTuesdayOpen", "IsWednesdayOpen", "IsThursdayOpen", "IsFridayOpen", "IsSaturdayOpen"};
        gateway.insert(core, "Schedule", new String[]{"DeviceID", "OpenTime", "OpenTimeIsPen", "CloseTime", "CloseTimeIsPen", days[at.get(Calendar.DAY_OF_WEEK) - 1], "IsScheduleOpen"},
                new Object[]{lamp, format.format(at.getTime()), 1, format.format(off.getTime()), 1, 1, 1});
        assertEquals("state " + lamp + " Open", gateway.await("state " + lamp));
        assertTrue(System.currentTimeMillis() >= at.getTimeInMillis() - 1000);
        assertEquals("state " + lamp + " Close", gateway.await("state " + lamp));
    }

    // ------------------------------------------------------------------ notices as events

    private class Recorder implements DeviceStatusListener, LightListener, LEDListener, SecurityListener, SceneListener, SensorListener,
            SmartSceneListener, FreshAirListener, DaJinContionListener, ZigbeeConfigurationListener, SafeLogResponseListener,
            AirConditioningListener, YodarListener, IRApplianceListener {

        private void add(String event) {
            gateway.events.add(event);
        }

        @Override
        public void DeviceCreatedNotifyHandle(Device device) {
            add("created " + device.getId() + " " + device.getName());
        }

        @Override
        public void DeviceStateChangedHandle(Device device) {
            add("state " + device.getId() + " " + device.getStatus());
        }

        @Override
        public void DeviceFaultHandle(Device device) {
            add("fault " + device.getId());
        }

        @Override
        public void DeviceBatteryHandle(Device device, int battery, int level) {
            add("battery " + device.getId() + " " + battery + " " + level);
        }

        @Override
        public void onLightBrightnessChanged(Device device, int level) {
            add("level " + device.getId() + " " + level);
        }

        @Override
        public void onLightWarmChanged(Device device, int white, int warm) {
            add("warm " + device.getId() + " " + white + " " + warm);
        }

        @Override
        public void LEDColorChangedHandle(Device device) {
            add("led " + device.getId() + " " + (int) device.getValue2() + " " + (int) device.getValue3() + " " + (int) device.getValue4());
        }

        @Override
        public void SecurityStateChangedHandle(Device device) {
            add("security " + device.getId() + " " + device.getStatus());
        }

        @Override
        public void SecurityAlarmHandle(Device device) {
            add("alarm " + device.getId());
        }

        @Override
        public void OnSceneStateChanged(Scene scene) {
            add("scene " + (scene == null ? "null" : scene.getStatus()));
        }

        @Override
        public void onSensorValueChanged(Device device) {
            add("sensor " + device.getId() + " " + device.getValue1());
        }

        @Override
        public void onEnvironmentValueChanged(Environment e) {
            add("env " + e.getMac() + " " + e.getTemperature() + " " + e.getHumidity() + " " + e.getVoc() + " " + e.getVoclevel()
                    + " " + e.getPm25() + " " + e.getPm25level());
        }

        @Override
        public void onSmartScene2Changed(SmartScene2 smart) {
            add("smart " + smart.getId() + " " + smart.isEnable());
        }

        @Override
        public void onFreshAirStateChanged(FreshAir f) {
            add("fresh " + f.getId() + " on " + f.getOnOff() + " mode " + f.getMode() + " anion " + f.getAnion() + " speed " + f.getWindSpeed()
                    + " open " + f.getOpenTiming() + " close " + f.getCloseTiming());
        }

        @Override
        public void onDaJinStatus(DaJin d) {
            add("dajin " + d.getId() + " " + (d.isSuccess() ? "ok" : "failed") + " on " + d.getOnOff() + " mode " + d.getMode()
                    + " set " + d.getTempurature() + " intake " + d.getGetTemp());
        }

        @Override
        public void onDaJinAddr(DaJin d) {
            add("dajinaddr " + d.getId() + " " + d.getAddr());
        }

        @Override
        public void RspOpenGatewayTimeWindHandle(long id, Boolean result, String reason) {
            add("window " + id + " " + result);
        }

        @Override
        public void RspZigbeeGatewayVersionHandle(long id, String version) {
            add("version " + version);
        }

        @Override
        public void OnRspSafeLog(Object sender, long requesterId, int maxAutoId, int count, List<SafeLog> logs) {
            StringBuilder sb = new StringBuilder("safelog " + maxAutoId + " " + count);
            for (SafeLog log : logs) {
                sb.append(' ').append(log.getDeviceId()).append(':').append(log.getAlarmType()).append(':').append(log.getAlarmTypeName());
            }
            add(sb.toString());
        }

        @Override
        public void onAirConditioningChanged(AirConditioning a) {
            add("ac " + a.getId() + " " + a.getAddress() + " on " + a.getOnOff() + " mode " + a.getMode() + " speed " + a.getWindSpeed()
                    + " sweep " + a.getWindSweep() + " temp " + a.getTemperature());
        }

        @Override
        public void onYodarStatus(Yodar y, byte cmd) {
            switch (cmd) {
                case 1: case 2: add("yodar " + cmd + " on " + y.getOnOff()); break;
                case 3: add("yodar 3 source " + y.getSoundSource()); break;
                case 4: add("yodar 4 volume " + y.getVolume()); break;
                case 16: add("yodar 16 play " + y.getPlayStatus()); break;
                case 17: add("yodar 17 mute " + y.getMuteStatus()); break;
                case 33: add("yodar 33 on " + y.getOnOff() + " source " + y.getSoundSource() + " volume " + y.getVolume()
                        + " play " + y.getPlayStatus() + " mute " + y.getMuteStatus()); break;
                case 34: add("yodar 34 album " + y.getPlayingAlumName()); break;
                case 35: add("yodar 35 song " + y.getPlayingSongName()); break;
                default: add("yodar " + cmd); break;
            }
        }

        @Override
        public void onYodarGetDirOrSong(Yodar y, boolean isNull, byte cmd) {
            String end = isNull ? "end" : "more";
            if (cmd == 18) {
                add("dir " + y.getDirectoryNo() + " " + y.getDirectoryName() + " " + end);
            } else {
                add("song " + y.getSongNo() + " " + y.getSongName() + " " + end);
            }
        }

        @Override
        public void onIRApplianceValueChanged(Value_IR_Base value) {
            Value_IR_AirConditioning v = (Value_IR_AirConditioning) value;
            add("ir " + v.applianceID + " " + v.power + " " + v.mode + " " + v.temperature + " " + v.windSpeed);
        }
    }
}

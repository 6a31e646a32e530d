/*
 * Tests control requests against the StandIn gateway. Each test sends one kind of request through
 * Control, the Manager or a sub-control of the signed-in core, then waits with gateway.await for
 * the push the gateway computes in reply. setUp registers one Recorder for every listener.
 * Recorder turns each callback into a space-separated line in gateway.events, so a test gives
 * await the leading words and compares the whole line it returns, such as "state <id> Open". When
 * a request draws no push, the test reads the gateway's log with awaitLog, or reads the core's
 * cache through cached.
 */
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

import org.json.JSONObject;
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
    /**
     * A new StandIn for each test instance.
     */
    private final StandIn gateway = new StandIn(context);
    private ClientBLLCore core;
    private Control control;

    @Before
    public void setUp() throws Exception {
        gateway.start();
        core = gateway.core();
        gateway.signIn(core, "alice", "secret1");
        // The core's controller; every request below except the raw log query goes through it or
        // the core's other control objects.
        control = core.mController;
        // One recorder serves every listener, so all events land in one ordered list.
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
        // The Manager and the three sub-controls take set…Listener, which suggests a single
        // listener each; Control's add… methods register alongside any others.
        core.Manager.setZigbeeConfigurationListener(recorder);
        core.Manager.setSafeLogResponseListener(recorder);
        core.mAirConditioningControl.setListener(recorder);
        core.mYodarControl.setListener(recorder);
        core.mIRApplianceControl.setListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // The core is stopped before the gateway it talks to.
        core.stop();
        gateway.stop();
    }

    /**
     * Returns the core's cached device, which pushes update; read after an await, it reflects the
     * pushed state.
     */
    private Device cached(int id) {
        return core.findDevice(id);
    }

    @Test
    public void ledColourAndColourTemperature() throws Exception {
        int led = gateway.device(core, "Strip", DeviceTypeEnum.LED.value(), "00124B0000000103");
        Device device = cached(led);
        device.setValue2(200);// the app sends each component as a signed byte: 200 travels as -56
        device.setValue3(10);
        device.setValue4(255);
        control.setLEDColor(device);
        // Recorder prints each component as an int, so seeing 200 and not -56 shows the push
        // carries the value back in 0..255.
        assertEquals("led " + led + " 200 10 255", gateway.await("led " + led));
        // Arguments 30 and 70 come back in onLightWarmChanged as white 30, warm 70.
        control.LightWarm(device, 30, 70);
        assertEquals("warm " + led + " 30 70", gateway.await("warm " + led));
    }

    @Test
    public void outletCurtainAndSwitch() throws Exception {
        int outlet = gateway.device(core, "Socket", DeviceTypeEnum.Outlet.value(), "00124B0000000104");
        int curtain = gateway.device(core, "Drape", DeviceTypeEnum.Curtain.value(), "00124B0000000105");
        int relay = gateway.device(core, "Relay", DeviceTypeEnum.Switch.value(), "00124B0000000106");
        control.OutletOpen(cached(outlet));
        // The pushed state line names the device and its new status.
        assertEquals("state " + outlet + " Open", gateway.await("state " + outlet));
        control.CurtainOpen(cached(curtain));
        assertEquals("state " + curtain + " Open", gateway.await("state " + curtain));
        control.CurtainPause(cached(curtain));
        // Pause is its own status, different from Close.
        assertEquals("state " + curtain + " Pause", gateway.await("state " + curtain));
        control.SwitchOpen(cached(relay));// no 32/7 decoder: the gateway answers 32/2/4
        assertEquals("state " + relay + " Open", gateway.await("state " + relay));
        control.SwitchClose(cached(relay));
        assertEquals("state " + relay + " Close", gateway.await("state " + relay));
    }

    @Test
    public void scenePanelRunsItsKeysLinkagesAndSceneNumbersGetNoAnswer() throws Exception {
        int panel = gateway.device(core, "Panel", DeviceTypeEnum.Scene.value(), "00124B000000010B");
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B000000010C");
        // TriggerMode is the last column, set to 1 here.
        gateway.insert(core, "SmartLinkage2", new String[]{"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"},
                new Object[]{panel, 0, lamp, DeviceTypeEnum.LightGeneral.value(), 0, 1, 0, 1});
        Scene bean = new Scene();
        bean.setId(panel);
        control.ScenePanelSet(bean);
        // The scene event prints only the status, so await("scene") matches any scene push.
        assertEquals("scene Set", gateway.await("scene"));
        control.setSceneNO(lamp, 5);// recorded by the gateway; no 32/5/6
        // No push follows, so only the gateway's log can show the request arrived.
        gateway.awaitLog("scene number 5 stores device " + lamp);
        control.ScenePanelOpen(bean);
        assertEquals("scene Execute", gateway.await("scene"));
        // The panel's cached status is already Execute when its scene push is seen.
        assertEquals(DeviceStatus.Execute, cached(panel).getStatus());
        // The lamp linked to the panel is switched on as part of the run.
        assertEquals("state " + lamp + " Open", gateway.await("state " + lamp));
        control.removeSceneNO(lamp, 5);
        gateway.awaitLog("scene number 5 drops device " + lamp);
        control.ScenePanelClear(bean);
        assertEquals("scene Clear", gateway.await("scene"));
    }

    @Test
    public void smartModeEnableIsWrittenByEveryApp() throws Exception {
        // The row starts disabled (Enable 0).
        int smart = gateway.insert(core, "SmartScene2", new String[]{"Name", "Enable", "Mode"}, new Object[]{"Night", 0, 1});
        SmartScene2 bean = new SmartScene2();
        bean.setId(smart);
        control.SmartScene2Enable(bean, true);
        assertEquals("smart " + smart + " true", gateway.await("smart"));
        // Read from the local database through SmartScene2BLL, so the enable flag must also be
        // stored there.
        assertTrue(new SmartScene2BLL(context).get(smart).isEnable());
        control.SmartScene2Enable(bean, false);
        assertEquals("smart " + smart + " false", gateway.await("smart"));
        assertFalse(new SmartScene2BLL(context).get(smart).isEnable());
    }

    @Test
    public void sensorAndEnvironmentReadings() throws Exception {
        int light = gateway.device(core, "Lux", DeviceTypeEnum.SensorGZ.value(), "00124B000000010D");
        int temperature = gateway.device(core, "Temp", DeviceTypeEnum.SensorWD.value(), "00124B000000010E");
        // gateway.event makes the gateway emit a device event; the value is printed as a double.
        gateway.event("sensor " + light + " 321.5");
        assertEquals("sensor " + light + " 321.5", gateway.await("sensor"));
        gateway.event("env 00124B000000010E 23 45 30 120");
        // Input is temperature 23, humidity 45, VOC 30 and PM2.5 120; the line gains VOC level 1
        // after 30 and PM2.5 level 2 after 120, in Recorder's field order.
        assertEquals("env 00124B000000010E 23 45 30 1 120 2", gateway.await("env"));
        assertEquals(23, (int) cached(temperature).getValue1());
        gateway.event("env 00124B000000010E 24 - - -");
        String none = " " + Integer.MIN_VALUE;// not measured
        // Each '-' becomes Integer.MIN_VALUE, and both level fields take that value too, five in
        // all after the temperature.
        assertEquals("env 00124B000000010E 24" + none + none + none + none + none, gateway.await("env"));
        gateway.event("fault " + light);
        assertEquals("fault " + light, gateway.await("fault"));
        gateway.event("battery " + light + " 15 2");
        assertEquals("battery " + light + " 15 2", gateway.await("battery"));
        // A battery event of 15 with level 2 marks the cached device as low on battery.
        assertTrue(cached(light).isLowBattery());
    }

    @Test
    public void irLearnSendAndValueSync() throws Exception {
        int partner = gateway.device(core, "IRBox", DeviceTypeEnum.IRPartner.value(), "00124B0000000110");
        // An appliance of type AirConditioning on the partner; cmd is an IRCmd row for it with
        // ActionID 1.
        int tv = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"Aircon", "AirConditioning", partner});
        int cmd = gateway.insert(core, "IRCmd", new String[]{"Name", "AppliancesID", "ActionID"}, new Object[]{"电源开", tv, 1});
        com.torvelin.bean.Appliance appliance = new com.torvelin.bean.Appliance();
        appliance.setId(tv);
        // Learning and sending draw no push, only gateway log lines naming the appliance, command
        // and command name.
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
        // The gateway pushes the synced value back, and Recorder prints power, mode, temperature
        // and wind speed.
        core.mIRApplianceControl.syncValue(value);
        assertEquals("ir " + tv + " true 制冷 25 高速", gateway.await("ir"));
    }

    @Test
    public void freshAirAndDaJinUnits() throws Exception {
        int fresh = gateway.device(core, "Fresh", DeviceTypeEnum.FreshAir.value(), "00124B0000000112");
        int dajin = gateway.device(core, "DaJin", DeviceTypeEnum.KT_DaJin.value(), "00124B0000000113");
        // findDeviceEx returns the typed object, here a FreshAir.
        FreshAir air = (FreshAir) core.findDeviceEx(fresh);
        control.FreshAirOpen(air);
        // The first status after opening shows on 1 and every other field at its default, with
        // speed 1.
        assertEquals("fresh " + fresh + " on 1 mode 0 anion 0 speed 1 open 0 close 0", gateway.await("fresh"));
        control.FreshAirWindSpeed(air, 3);
        assertEquals("fresh " + fresh + " on 1 mode 0 anion 0 speed 3 open 0 close 0", gateway.await("fresh"));
        control.FreshAirOpenTiming(air, 90);// sent /30, shown back ×30
        assertEquals("fresh " + fresh + " on 1 mode 0 anion 0 speed 3 open 90 close 0", gateway.await("fresh"));
        // The request body carries OpenTiming 3, which is 90 / 30.
        gateway.awaitLog("\"OpenTiming\":3");

        DaJin unit = (DaJin) core.findDeviceEx(dajin);
        control.DajinOpen(unit);
        // The trailing space keeps await from matching "dajinaddr" lines.
        assertEquals("dajin " + dajin + " ok on 1 mode 0 set 26 intake 27", gateway.await("dajin "));
        control.DajinSetTem(unit, 40);// above the unit's limit: refused
        // A refused setting still pushes a status, marked failed, with the set point left at 26.
        assertEquals("dajin " + dajin + " failed on 1 mode 0 set 26 intake 26", gateway.await("dajin "));
        control.DajinSetTem(unit, 22);
        assertEquals("dajin " + dajin + " ok on 1 mode 0 set 22 intake 25", gateway.await("dajin "));
        control.DajinSetAddr(unit, 4);
        assertEquals("dajinaddr " + dajin + " 4", gateway.await("dajinaddr"));
        // Querying returns the address set just before.
        control.DajinQueryAddr(unit);
        assertEquals("dajinaddr " + dajin + " 4", gateway.await("dajinaddr"));
        control.DajinSetWindLevel(unit, 2);// the swing, not the wind value
        // Only waits for the push; the getters below read this same unit object, so the push
        // updates it in place.
        gateway.await("dajin ");
        assertEquals(2, unit.getWindLevel());
        // The wind value stays 1 while the level becomes 2.
        assertEquals(1, unit.getWindValue());
    }

    @Test
    public void theLogQueryCarriesTheRequestersId() throws Exception {
        // Written raw to the client, so the requester ID 77 passed to ReqLog must come through
        // unchanged.
        core.client.Write(core.clientPro.ReqLog(77, 0, 10));
        gateway.awaitLog("48/6/1 not kept by this gateway: ");
        // Takes the text after the marker up to the end of that log line and parses it as JSON.
        String body = gateway.log().split("48/6/1 not kept by this gateway: ")[1].split("\n")[0];
        assertEquals(77, new JSONObject(body).getInt("id"));
    }

    @Test
    public void netClearWipesTheDevicesEverywhere() throws Exception {
        gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000114");
        gateway.device(core, "Builtin", DeviceTypeEnum.SensorWD.value(), "FFFFFFFFFFFFFFFF");
        // Clears the Zigbee network through the core, which reaches both the gateway and the local
        // data.
        core.ZigbeeNetClear();
        assertEquals("pushed delete Device 1 1", gateway.await("pushed delete"));
        // Reads the local database through DeviceBLL.
        List<Device> left = new DeviceBLL(context).GetDevices();
        assertEquals(1, left.size());// the gateway's own sensor stays, renamed as by the app's reset
        assertEquals("温度传感器", left.get(0).getName());
    }

    // ------------------------------------------------------------------ notices as events

    private class Recorder implements DeviceStatusListener, LightListener, LEDListener, SecurityListener, SceneListener, SensorListener,
            SmartSceneListener, FreshAirListener, DaJinContionListener, ZigbeeConfigurationListener, SafeLogResponseListener,
            AirConditioningListener, YodarListener, IRApplianceListener {

        /**
         * Appends to gateway.events, the list await reads.
         */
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
            // Each colour component is cast to int for printing.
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
            // A null scene is recorded as "scene null" instead of throwing.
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
            // Prints the highest ID and the count, then deviceId:alarmType:alarmTypeName for each
            // log.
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
            // Each listed cmd prints the Yodar fields this switch pairs with it; any other cmd
            // prints only its number.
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
            // isNull marks the last entry as "end"; otherwise "more" follows.
            String end = isNull ? "end" : "more";
            // cmd 18 records a directory; any other cmd records a song.
            if (cmd == 18) {
                add("dir " + y.getDirectoryNo() + " " + y.getDirectoryName() + " " + end);
            } else {
                add("song " + y.getSongNo() + " " + y.getSongName() + " " + end);
            }
        }

        @Override
        public void onIRApplianceValueChanged(Value_IR_Base value) {
            // Only air-conditioning values can be recorded; any other Value_IR_Base subclass
            // throws ClassCastException here.
            Value_IR_AirConditioning v = (Value_IR_AirConditioning) value;
            add("ir " + v.applianceID + " " + v.power + " " + v.mode + " " + v.temperature + " " + v.windSpeed);
        }
    }
}

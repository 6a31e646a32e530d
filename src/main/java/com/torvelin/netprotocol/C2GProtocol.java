/*
 * Translates between the gateway's binary command frames and the app's listener callbacks, in both
 * directions. Incoming frames enter through ResolveCommand, which routes on the three command
 * bytes to a Resolve method; that method parses the JSON body with UtilJson, fills a bean and
 * hands it to the listener registered through the matching set method, and mostly just logs when
 * that listener is null. Outgoing commands come from the public byte[] builders, which pass three
 * command bytes and a JSON body from UtilJson.getJsonFromArray to Command.Create. Most of those
 * bodies also carry getCommandID, gatewayNO and clientNO read from the shared ClientBLLCore.
 * Speaker frames are delegated to the YodarProtocol that the constructor creates.
 */
package com.torvelin.netprotocol;

import android.util.Log;

import com.torvelin.bean.AirConditioning;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.bean.DaJin;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Environment;
import com.torvelin.bean.EnvironmentData;
import com.torvelin.bean.FreshAir;
import com.torvelin.bean.LoginResult;
import com.torvelin.bean.SafeLog;
import com.torvelin.bean.Scene;
import com.torvelin.bean.SmartScene2;
import com.torvelin.bean.User;
import com.torvelin.bean.Value_IR_AirConditioning;
import com.torvelin.bean.Value_IR_Base;
import com.torvelin.bean.Yodar;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.AirConditioningListener;
import com.torvelin.interfaces.DaJinContionListener;
import com.torvelin.interfaces.DataSyncListener;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.EnvironmentDataListListener;
import com.torvelin.interfaces.FreshAirListener;
import com.torvelin.interfaces.GatewayDiscoverAnswerListener;
import com.torvelin.interfaces.HeartbeatListener;
import com.torvelin.interfaces.IRApplianceListener;
import com.torvelin.interfaces.LEDListener;
import com.torvelin.interfaces.LightListener;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.RegisteListener;
import com.torvelin.interfaces.ResponseListener;
import com.torvelin.interfaces.SafeLogResponseListener;
import com.torvelin.interfaces.SceneListener;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.interfaces.SensorListener;
import com.torvelin.interfaces.SmartSceneListener;
import com.torvelin.interfaces.UserLoginListener;
import com.torvelin.interfaces.YodarListener;
import com.torvelin.interfaces.ZigbeeConfigurationListener;
import com.torvelin.util.DataConvert;
import com.torvelin.util.UtilJson;
import com.torvelin.util.UtilLog;
import com.torvelin.util.UtilMD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class C2GProtocol implements INetworkProtocol {
	private static final String tag = "C2GProtocol";

	// 注册事件监听器
	private DeviceStatusListener deviceListener;

	/**
	 * Each listener field stays null until its setter is called. The Resolve methods test for
	 * null, either directly or through the method that calls them, before they invoke a listener.
	 * A frame whose listener is missing is therefore logged or dropped and does not throw.
	 */
	private LEDListener ledListener;

	private LightListener lightListener;

	private SceneListener sceneListener;

	private SecurityListener securityListener;

	private SensorListener sensorListener;

	private EnvironmentDataListListener environmentDataListListener;

	private HeartbeatListener heartbeatListener;

	private ResponseListener responseListener;

	private FreshAirListener freshAirListener = null;

	private SmartSceneListener smartSceneListener = null;

	private DaJinContionListener daJinContionListener = null;

	private AirConditioningListener mAirConditioningListener = null;

	private UserLoginListener loginListener = null;

	private RegisteListener mRegisteListener = null;

	private DataSyncListener dataSyncListener = null;

	private ManageRequestListener netRequestListener;

	private ManageResponseListener netResponseListener;

	private ZigbeeConfigurationListener netZigbeeConfigurationListener = null;

	private SafeLogResponseListener safeLogResponseListener = null;

	private GatewayDiscoverAnswerListener discoverListener = null;

	private IRApplianceListener mIRApplianceListener = null;

	/**
	 * Public, and built once in the constructor from the same ClientBLLCore. Control frames with
	 * cmd1 20 are handed to it, and setYodarListener relies on it being non-null.
	 */
	public YodarProtocol mYodarProtocol;

	public void setSafeLogResponseListener(
			SafeLogResponseListener safeLogResponseListener) {
		this.safeLogResponseListener = safeLogResponseListener;
	}

	public void setHeartbeatListener(HeartbeatListener heartbeatListener) {
		this.heartbeatListener = heartbeatListener;
	}

	public void setDeviceStatusListener(DeviceStatusListener deviceListener) {
		this.deviceListener = deviceListener;
	}

	public void setLEDListener(LEDListener ledListener) {
		this.ledListener = ledListener;
	}

	public void setLightListener(LightListener lightListener) {
		this.lightListener = lightListener;
	}

	public void setSceneListener(SceneListener sceneListener) {
		this.sceneListener = sceneListener;
	}

	public void setSecurityListener(SecurityListener securityListener) {
		this.securityListener = securityListener;
	}

	public void setSensorListener(SensorListener sensorListener) {
		this.sensorListener = sensorListener;
	}

	public void setUserLoginListener(UserLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setDataSyncListener(DataSyncListener dataSyncListener) {
		this.dataSyncListener = dataSyncListener;
	}

	public void setManageRequestListener(
			ManageRequestListener netRequestListener) {
		this.netRequestListener = netRequestListener;
	}

	public void setManageResponseListener(
			ManageResponseListener netResponseListener) {
		this.netResponseListener = netResponseListener;
	}

	public void setZigbeeConfigurationListener(
			ZigbeeConfigurationListener netZigbeeConfigurationListener) {
		this.netZigbeeConfigurationListener = netZigbeeConfigurationListener;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	public void setFreshAirListener(FreshAirListener freshAirListener) {
		this.freshAirListener = freshAirListener;
	}

	public void setSmartSceneListener(SmartSceneListener smartSceneListener) {
		this.smartSceneListener = smartSceneListener;
	}

	public void setDaJinListener(DaJinContionListener daJinContionListener) {
		this.daJinContionListener = daJinContionListener;
	}

	public void setAirConditioningListener(
			AirConditioningListener airConditioningListener) {
		this.mAirConditioningListener = airConditioningListener;
	}

	/**
	 * The listener is not kept in this class. It is stored in mYodarProtocol, which parses the
	 * speaker frames, so this call must come after construction has created that object.
	 */
	public void setYodarListener(YodarListener yodarListener) {
		mYodarProtocol.setYodarListener(yodarListener);
	}

	/**
	 * 注册服务器环境数据列表监听器
	 * 
	 * @param environmentDataListListener
	 */
	public void setEnvironmentDataListListener(
			EnvironmentDataListListener environmentDataListListener) {
		this.environmentDataListListener = environmentDataListListener;
	}

	public void setDiscoverListener(
			GatewayDiscoverAnswerListener discoverListener) {
		this.discoverListener = discoverListener;
	}

	/**
	 * Shared client core. It supplies getCommandID, gatewayNO and clientNO for the JSON bodies of
	 * outgoing commands, and gatewayNO for binary data-sync blocks that carry no gateway of their
	 * own. Builders read these values each time they run, so a changed gatewayNO shows up in the
	 * next command built.
	 */
	private ClientBLLCore clientCore;// 客户端接入核心业务逻辑层

	public C2GProtocol(ClientBLLCore clientCore) {
		this.clientCore = clientCore;
		// Created here so that setYodarListener and the cmd1 20 branch of ResolveControl never
		// meet a null speaker handler.
		mYodarProtocol = new YodarProtocol(clientCore);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.torvelin.netprotocol.INetworkProtocol#ResolveCommand(java.lang.Object,
	 * byte, byte, byte, byte[])
	 */
	@Override
	public void ResolveCommand(Object sender, byte cmd0, byte cmd1,
			byte cmd2, byte[] rspJson) {
		// Any exception thrown while parsing, or thrown by a listener, is caught below and only
		// logged, and it does not propagate to the caller. Examples are an unknown enum name in
		// ResolveCommonState, a non-numeric safety-log field, or an empty binary sync block.
		try {
			// The first byte picks the group. Each value handled here is 16 above the cmd0 that
			// this class's builders send for the same group: 48 for management arrives as 64, 16
			// for control arrives as 32, and 31 for ZigBee configuration arrives as 47.
			switch (cmd0) {
			case 64:
				ResolveManage(cmd1, cmd2, rspJson);
				break;
			case 32:
				ResolveControl(sender, cmd1, cmd2, rspJson);
				break;
			case 47:
				ResolveZigbeeConfiguration(cmd1, cmd2, rspJson);
				break;
			default:
				// An unknown group is only logged, with the command bytes shown in hex. No
				// listener is called for it.
				String errmsg = String.format("未解析的网关协议：0x%s 0x%s",
						DataConvert.Bytes2HexString(new byte[] { cmd0, cmd1 },
								false), DataConvert.Bytes2HexString(
								new byte[] { cmd2 }, false));
				Log.w(tag, errmsg);
				break;
			}
		} catch (Exception ex) {
			UtilLog.printException(tag, ex);
		}
	}

	/**
	 * 控制命令解析
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveControl(Object sender, byte cmd1, byte cmd2,
			byte[] rspJson) {
		// ＋＋＋＋＋＋＋＋＋＋＋＋＋用户界面响应＋＋＋＋＋＋
		if (this.responseListener != null) {
			// Every control frame, heartbeats included, first raises onResponse before its body is
			// parsed. The user interface therefore sees activity even for frames that no case
			// below handles.
			this.responseListener.onResponse();
		}
		// cmd1 selects the device family. A code without a case, such as the switch family 7 that
		// SwitchControl sends, is ignored after the onResponse call above.
		switch (cmd1) {
		case 0:
			if (this.heartbeatListener != null) {
				// The sender object from ResolveCommand is passed through unchanged. No other
				// handler in this class receives it.
				this.heartbeatListener.onHeartbeat(sender);
			}
			break;
		case 1:
			ResolveDeviceCreated(cmd2, rspJson);
			break;
		case 2:
			ResolveDeviceStatus(cmd2, rspJson);
			break;
		case 3:
			ResolveLightState(cmd2, rspJson);
			break;
		case 4:
			ResolveCurtainState(cmd2, rspJson);
			break;
		case 5:
			ResolveSceneState(cmd2, rspJson);
			break;
		case 6:
			ResolveSecurityState(cmd2, rspJson);
			break;
		case 8:
			ResolveOutletState(cmd2, rspJson);
			break;
		case 9:
			ResolveSensorValue(cmd2, rspJson);
			break;
		case 10:
			ResolveIRAppliance(cmd2, rspJson);
			break;
		case 12:
			ResolveDeviceSchedule(cmd2, rspJson);
			break;
		case 17:
			// 新风机
			ResolveFreshAirState(cmd2, rspJson);
			break;
		case 18:// 智能联动
			ResolveSmartSceneState(cmd2, rspJson);
			break;
		case 19:// 大金空调
			ResolveDaJinContion(cmd2, rspJson);
			break;
		case 20:// YoDar音响
			// Speaker frames are parsed by YodarProtocol, not here. Only cmd2 and the body bytes
			// are handed over.
			mYodarProtocol.resolve(cmd2, rspJson);
			break;
		case 24:// 空调
			ResolveAirConditioning(cmd2, rspJson);
			break;
		default:
			break;
		}
	}

	private void ResolveIRAppliance(byte cmd2, byte[] rspJson) {
		// Only cmd2 4 is handled, the same code that appliancesValueSync sends. Within it, only a
		// type key equal to AirConditioning, compared ignoring case, gives a callback. Any other
		// type or code produces nothing.
		switch (cmd2) {
		case 4:
			if (mIRApplianceListener != null) {
				UtilJson jsonUtil = new UtilJson(rspJson);
				String type = jsonUtil.getStrValue("type");
				if (type.equalsIgnoreCase("AirConditioning")) {
					Value_IR_AirConditioning value = new Value_IR_AirConditioning();
					// The keys read here mirror those that appliancesValueSync writes
					// (appliancesid, power, mode, temperature and windSpeed), so a value sent by
					// this client can be read back with the same layout.
					value.applianceID = jsonUtil.getIntValue("appliancesid");
					value.type = ApplianceTypeEnum.AirConditioning;
					value.power = jsonUtil.getBooleanValue("power");
					value.mode = jsonUtil.getStrValue("mode");
					value.temperature = jsonUtil.getIntValue("temperature");
					value.windSpeed = jsonUtil.getStrValue("windSpeed");
					mIRApplianceListener.onIRApplianceValueChanged(value);
				}
			}
			break;
		default:
			break;
		}
	}

	private void ResolveAirConditioning(byte cmd2, byte[] rspJson) {
		// cmd2 is not examined. Every cmd1 24 frame is read as a full state snapshot, using the
		// same deviceid and address keys that the airCondition builders send. The address is
		// therefore available on the bean when a later command targets the same unit.
		if (mAirConditioningListener != null) {
			UtilJson jsonUtil = new UtilJson(rspJson);
			AirConditioning air = new AirConditioning();
			air.setId(jsonUtil.getIntValue("deviceid"));
			air.setAddress(jsonUtil.getIntValue("address"));
			air.setOnOff(jsonUtil.getIntValue("onOff"));
			air.setMode(jsonUtil.getIntValue("mode"));
			air.setWindSpeed(jsonUtil.getIntValue("windSpeed"));
			air.setWindSweep(jsonUtil.getIntValue("windSweep"));
			air.setTemperature(jsonUtil.getIntValue("temperature"));
			mAirConditioningListener.onAirConditioningChanged(air);
		}
	}

	private void ResolveSmartSceneState(byte cmd2, byte[] rspJson) {
		if (smartSceneListener == null) {
			Log.e(tag, "smartSceneListener == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			SmartScene2 smart = new SmartScene2();
			smart.setId(jsonUtil.getIntValue("SmartID"));
			smart.setGateWay(jsonUtil.getStrValue("gateway"));
			// cmd2 1 enables and cmd2 2 disables, the same codes that SmartScene2Enable sends. For
			// any other code setEnable is not called, but the bean with its SmartID and gateway is
			// still delivered.
			switch (cmd2) {
			case 1:
				smart.setEnable(true);
				break;
			case 2:
				smart.setEnable(false);
				break;
			default:
				break;
			}
			smartSceneListener.onSmartScene2Changed(smart);
		}
	}

	// 大金空调
	private void ResolveDaJinContion(byte cmd2, byte[] rspJson) {
		if (daJinContionListener == null) {
			Log.e(tag, "daJinContionListener == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			DaJin dajin = new DaJin();
			dajin.setId(jsonUtil.getIntValue("deviceid"));
			dajin.setGateway(jsonUtil.getStrValue("gateway"));
			// Both branches start from a bean that already holds deviceid and gateway. cmd2 1
			// carries the full status together with a result flag, and cmd2 2 carries only the
			// address. Other codes build the bean but call no listener.
			switch (cmd2) {
			case 1:
				Boolean result = false;
				// result is an integer on the wire. Only 1 counts as success, so 0, 2 or any other
				// value gives false.
				if (jsonUtil.getIntValue("result") == 1) {
					result = true;
				}
				Log.e(tag, "接收到大金空调状态返回--result=" + result);
				dajin.setSuccess(result);
				dajin.setOnOff(jsonUtil.getIntValue("onOff"));
				dajin.setMode(jsonUtil.getIntValue("mode"));
				dajin.setWindValue(jsonUtil.getIntValue("windValue"));
				dajin.setWindLevel(jsonUtil.getIntValue("windLevel"));
				dajin.setTempurature(jsonUtil.getIntValue("setTemp"));
				dajin.setGetTemp(jsonUtil.getIntValue("getTemp"));
				dajin.setToColdUp(jsonUtil.getIntValue("toColdUp"));
				dajin.setToColdDown(jsonUtil.getIntValue("toColdDown"));
				dajin.setToHeatUp(jsonUtil.getIntValue("toHeatUp"));
				dajin.setToHeatDown(jsonUtil.getIntValue("toHeatDown"));
				Log.e(tag, "大金空调状态:设备ID=" + dajin.getId() + "-开关="
						+ dajin.getOnOff() + "-模式=" + dajin.getMode() + "-风量="
						+ dajin.getWindValue() + "-扫风级别=" + dajin.getWindLevel()
						+ "-温度=" + dajin.getTempurature() + "-吸入温度="
						+ dajin.getGetTemp() + "-制冷上限=" + dajin.getToColdUp()
						+ "-制冷下限=" + dajin.getToColdDown() + "-制热上限="
						+ dajin.getToHeatUp() + "-制热下限=" + dajin.getToHeatDown());
				daJinContionListener.onDaJinStatus(dajin);
				break;
			// The addr key read here is the same key that DaJinSetAddr writes.
			case 2:// 返回地址
				dajin.setAddr(jsonUtil.getIntValue("addr"));
				daJinContionListener.onDaJinAddr(dajin);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 新风机状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveFreshAirState(byte cmd2, byte[] rspJson) {
		if (freshAirListener == null) {
			Log.e(tag, "FreshAirListener == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			FreshAir bean = new FreshAir();
			bean.setId(jsonUtil.getIntValue("deviceid"));
			bean.setGateway(jsonUtil.getStrValue("gateway"));
			bean.setOnOff(jsonUtil.getIntValue("OnOff"));
			bean.setMode(jsonUtil.getIntValue("Mode"));
			bean.setAnion(jsonUtil.getIntValue("Anion"));
			bean.setWindSpeed(jsonUtil.getIntValue("WindSpeed"));
			// Timings arrive in units of 30 and are scaled up here, so OpenTiming 4 becomes 120.
			// FreshAirSet divides by 30 with integer division when sending, so a bean value of 125
			// goes out as 4 and the remainder 5 is lost on the round trip.
			bean.setOpenTiming(jsonUtil.getIntValue("OpenTiming") * 30);
			bean.setCloseTiming(jsonUtil.getIntValue("CloseTiming") * 30);
			freshAirListener.onFreshAirStateChanged(bean);
		}
	}

	/**
	 * 环境数据
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveSensorValue(byte cmd2, byte[] rspJson) {

		// sensorListener gates every sub-case, including the history lists that report through
		// environmentDataListListener. A history reply therefore reaches its listener only when
		// both listeners are registered.
		if (sensorListener == null) {
			Log.i(tag, "onSensorValueChanged事件未注册！");
		} else {
			// cmd2 matches the code given to QueryEnvironment: 1 is a single sensor device, 2 is
			// the current readings, and 3, 4, 6 and 8 are the temperature, humidity, VOC and PM25
			// history lists.
			switch (cmd2) {
			case 1:
				ResolveSensorDevice(rspJson);
				break;
			case 2:
				ResolveEnvironmentValue(rspJson);
				break;
			case 3:
				ResolveEnvironmentTempList(rspJson);
				break;
			case 4:
				ResolveEnvironmentHumiList(rspJson);
				break;
			case 6:
				ResolveEnvironmentVOCList(rspJson);
				break;
			case 8:
				ResolveEnvironmentPM25List(rspJson);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析VOC数据历史值列表
	 * 
	 * @param rspJson
	 */
	private void ResolveEnvironmentVOCList(byte[] rspJson) {
		if (environmentDataListListener == null) {
			Log.i(tag, "ResolveEnvironmentPM25List == null");
		} else {
			// The list type handed to the listener is not cmd2. VOC arrives as cmd2 6 and is
			// reported as type 3.
			ArrayList<EnvironmentData> list = EnvironmentData
					.resolveEnviromentDataList(rspJson);
			environmentDataListListener.onEnvironmentDataListCome(list, 3);
		}
	}

	/**
	 * 解析PM25数据历史值列表
	 * 
	 * @param rspJson
	 */
	private void ResolveEnvironmentPM25List(byte[] rspJson) {
		if (environmentDataListListener == null) {
			Log.i(tag, "ResolveEnvironmentPM25List == null");
		} else {
			// PM25 arrives as cmd2 8 and is reported as list type 4.
			ArrayList<EnvironmentData> list = EnvironmentData
					.resolveEnviromentDataList(rspJson);
			environmentDataListListener.onEnvironmentDataListCome(list, 4);
		}
	}

	/**
	 * 解析湿度数据历史值列表
	 * 
	 * @param rspJson
	 */
	private void ResolveEnvironmentHumiList(byte[] rspJson) {
		if (environmentDataListListener == null) {
			Log.i(tag, "ResolveEnvironmentPM25List == null");
		} else {
			// Humidity arrives as cmd2 4 and is reported as list type 2.
			ArrayList<EnvironmentData> list = EnvironmentData
					.resolveEnviromentDataList(rspJson);
			environmentDataListListener.onEnvironmentDataListCome(list, 2);
		}
	}

	/**
	 * 解析温度数据历史值列表
	 * 
	 * @param rspJson
	 */
	private void ResolveEnvironmentTempList(byte[] rspJson) {
		if (environmentDataListListener == null) {
			Log.i(tag, "ResolveEnvironmentPM25List == null");
		} else {
			// Temperature arrives as cmd2 3 and is reported as list type 1. The four list methods
			// differ only in this number, so a new list kind needs its own type number that the
			// listener understands.
			ArrayList<EnvironmentData> list = EnvironmentData
					.resolveEnviromentDataList(rspJson);
			environmentDataListListener.onEnvironmentDataListCome(list, 1);
		}
	}

	/**
	 * 解析当前环境数据
	 * 
	 * @param rspJson
	 */
	private void ResolveEnvironmentValue(byte[] rspJson) {

		// 声明环境数据Bean
		Environment environment = new Environment();

		// Json处理工具
		UtilJson jsonUtil = new UtilJson(rspJson);

		// 读取Mac地址
		environment.setMac(jsonUtil.getString("mac", ""));

		// 读取温度值
		if (jsonUtil.exist("temperature")) {
			// Each reading is set only when its key exists. One frame can therefore update the
			// temperature alone, and the fields for absent readings are left as the new bean holds
			// them.
			environment.setTemperature(jsonUtil.getIntValue("temperature"));
		}

		// 读取湿度值
		if (jsonUtil.exist("humidity")) {
			environment.setHumidity(jsonUtil.getIntValue("humidity"));
		}

		// 读取VOC值
		if (jsonUtil.exist("VOC")) {
			// 当前VOC值
			environment.setVoc(jsonUtil.getIntValue("VOC"));
			// VOC的等级
			environment.setVoclevel(jsonUtil.getIntValue("VOCLevel"));
		}

		// 读取PM25值
		if (jsonUtil.exist("PM25")) {
			// 当前PM25值
			environment.setPm25(jsonUtil.getIntValue("PM25"));
			// PM25的级别
			environment.setPm25level(jsonUtil.getIntValue("PM25Level"));
		}

		// VOCLevel and PM25Level are read only when VOC and PM25 are present. The bean always
		// reaches sensorListener, which ResolveSensorValue has already checked for null.
		sensorListener.onEnvironmentValueChanged(environment);

	}

	/**
	 * 解析传感器设备通知
	 * 
	 * @param rspJson
	 */
	private void ResolveSensorDevice(byte[] rspJson) {
		// Reached only through ResolveSensorValue after its null check on sensorListener. value1
		// is read as a double and stored on a plain Device together with its id and gateway.
		UtilJson jsonUtil = new UtilJson(rspJson);
		Device device = new Device();
		device.setId(jsonUtil.getIntValue("deviceid"));
		device.setGateway(jsonUtil.getStrValue("gateway"));
		device.setValue1(jsonUtil.getDoubleValue("value1"));
		sensorListener.onSensorValueChanged(device);
	}

	/**
	 * 设备状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveDeviceStatus(byte cmd2, byte[] rspJson) {
		// cmd2 1 is a fault, 2 is battery, 3 goes to ResolveDeviceBigPower, and 4 is a status
		// given by name. Other codes are ignored.
		switch (cmd2) {
		case 1:
			ResolveDeviceFault(rspJson);
			break;
		case 2:
			ResolveDeviceBattery(rspJson);
			break;
		case 3:
			ResolveDeviceBigPower(rspJson);
			break;
		case 4:
			ResolveCommonState(rspJson);
			break;
		default:
			break;
		}
	}

	private void ResolveCommonState(byte[] rspJson) {
		if (deviceListener != null) {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			String temp = jsonUtil.getStrValue("status");
			// valueOf needs the exact constant name, with case matching. An unknown name throws
			// IllegalArgumentException and a null name throws NullPointerException, and either one
			// drops the frame through the catch in ResolveCommand.
			DeviceStatus status = DeviceStatus.valueOf(temp);
			device.setStatus(status);
			deviceListener.DeviceStateChangedHandle(device);
		}
	}

	/**
	 * 数据管理
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveManage(byte cmd1, byte cmd2, byte[] rspJson) {
		// cmd1 1 is users, 2 is data sync, 3 insert, 4 update, 5 delete and 6 the safety log, the
		// same cmd1 values the builders send under cmd0 48. Unlike control and ZigBee frames,
		// management frames raise no onResponse.
		switch (cmd1) {
		case 1:// 用户管理
			ResolveUser(cmd2, rspJson);
			break;
		case 2:
			ResolveDataSync(cmd2, rspJson);
			break;
		case 3:// 插入命令
			ResolveInsert(cmd2, rspJson);
			break;
		case 4:// 更新命令
			ResolveUpdate(cmd2, rspJson);
			break;
		case 5:// 删除命令
			ResolveDelete(cmd2, rspJson);
			break;
		case 6:
			ResolveSafeLog(cmd2, rspJson);
			break;
		default:
			break;
		}
	}

	/**
	 * 网关配置相关命令解析
	 * 
	 * @param cmd1
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveZigbeeConfiguration(byte cmd1, byte cmd2, byte[] rspJson) {
		Log.i(tag, "接收到ZIGBEE配置响应");
		// ＋＋＋＋＋＋＋＋＋＋＋＋＋用户界面响应＋＋＋＋＋＋
		if (this.responseListener != null) {
			this.responseListener.onResponse();
		}
		// Only cmd2 is used and cmd1 is ignored. cmd2 1 matches OpenGatewayTimeWindowControl and
		// cmd2 6 matches QueryZigbeeGatewayVersion, both of which are sent with cmd0 31 and cmd1
		// 0.
		switch (cmd2) {
		case 1:
			ResolveRspGatewayTimeWindowConfiguration(cmd2, rspJson);
			break;

		case 6:
			ResolveZigbeeGatewayVersion(rspJson);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开网关时间窗口成功后，服务器的响应命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveRspGatewayTimeWindowConfiguration(byte cmd2,
			byte[] rspJson) {
		if (netZigbeeConfigurationListener == null) {
			Log.i(tag, "ResolveRspGatewayTimeWindowConfiguration事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			// id is read as a long, the same type that OpenGatewayTimeWindowControl takes for the
			// id it sends. result and reason are passed on as read.
			long id = jsonUtil.getLongValue("id");
			Boolean result = jsonUtil.getBooleanValue("result");
			String reason = jsonUtil.getStrValue("reason");
			Log.i(tag, "客户端接收到服务器打开网关时间窗口的响应：id：" + id + " result:" + result
					+ " reason:" + reason);
			netZigbeeConfigurationListener.RspOpenGatewayTimeWindHandle(id,
					result, reason);
		}
	}

	/**
	 * 解析网关版本信息
	 * 
	 * @param rspJson
	 */
	private void ResolveZigbeeGatewayVersion(byte[] rspJson) {
		if (netZigbeeConfigurationListener == null) {
			Log.i(tag, "ResolveZigbeeGatewayVersion事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			// The version text comes from the SoftVersion key and is passed on together with the
			// reply id.
			long id = jsonUtil.getLongValue("id");
			String version = jsonUtil.getStrValue("SoftVersion");
			Log.i(tag, "Zigbe网关版本：" + version);
			netZigbeeConfigurationListener.RspZigbeeGatewayVersionHandle(id,
					version);
		}

	}

	/**
	 * 解析设备创建通知
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveDeviceCreated(byte cmd2, byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveDeviceCreated事件未注册！");
		} else {
			// Only deviceid is read from the body before the Device reaches
			// DeviceCreatedNotifyHandle.
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			deviceListener.DeviceCreatedNotifyHandle(device);
		}
	}

	/**
	 * 设备故障通知
	 * 
	 * @param rspJson
	 */
	private void ResolveDeviceFault(byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveDeviceFault == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			// The status is fixed to Fault here and is not read from the body. The body
			// contributes only the device id.
			device.setStatus(DeviceStatus.Fault);
			deviceListener.DeviceFaultHandle(device);
		}
	}

	/**
	 * 解析设备电量通知
	 * 
	 * @param rspJson
	 */
	private void ResolveDeviceBigPower(byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "deviceListener == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			// ----------未完成
		}
	}

	/**
	 * 解析传感器设备电量状态
	 * 
	 * @param rspJson
	 */
	private void ResolveDeviceBattery(byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveDeviceBattery事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			// battery and level are passed as separate ints next to the Device and are not stored
			// on it.
			int battery = jsonUtil.getIntValue("battery");
			int level = jsonUtil.getIntValue("level");
			deviceListener.DeviceBatteryHandle(device, battery, level);
		}
	}

	/**
	 * 照明设备状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveLightState(byte cmd2, byte[] rspJson) {
		// Gated on deviceListener even for brightness, color and warmth, which report through
		// lightListener or ledListener. Those replies need deviceListener registered as well as
		// their own listener.
		if (deviceListener == null) {
			Log.i(tag, "ResolveLightState事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			// cmd2 1 and 2 are on and off through ResolveDeviceState, 3 is brightness, 6 is color,
			// 7 is theme, 10 is bind link and 11 is warmth. The Device passed on carries only the
			// id read above, plus whatever the chosen method adds.
			switch (cmd2) {
			case 1:
			case 2:
				ResolveDeviceState(device, cmd2);
				break;
			case 3:
				ResolveLightBrightness(device, rspJson);
				break;
			case 6:
				ResolveLedColor(device, rspJson);
				break;
			case 7:
				ResolveLedTheme(device, rspJson);
				break;
			case 10:
				ResolveBindLink(rspJson);// 绑定联动
				break;
			case 11:
				ResolveLightWarm(device, rspJson);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析电灯色温
	 * 
	 * @param device
	 * @param rspJson
	 */
	private void ResolveLightWarm(Device device, byte[] rspJson) {
		if (lightListener == null) {
			Log.i(tag, "ResolveLightWarm事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			// Reads the same white and warm keys that LightWarm writes and passes them as separate
			// ints.
			int white = jsonUtil.getIntValue("white");
			int warm = jsonUtil.getIntValue("warm");
			lightListener.onLightWarmChanged(device, white, warm);
		}
	}

	/**
	 * 解析灯泡亮度
	 * 
	 * @param device
	 * @param rspJson
	 */
	private void ResolveLightBrightness(Device device, byte[] rspJson) {
		if (lightListener == null) {
			Log.i(tag, "ResolveLightBrightness事件未注册！");
		} else {
			// Uses the static UtilJson reader straight on the raw bytes, because only the level
			// key is read.
			int level = UtilJson.getIntValue(rspJson, "level");
			lightListener.onLightBrightnessChanged(device, level);
		}
	}

	/**
	 * 窗帘设备状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveCurtainState(byte cmd2, byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveCurtainState事件未注册！");
		} else {
			// Curtain codes go straight to ResolveDeviceState: 1 open, 2 close, 3 pause. These are
			// the same cmd2 values that CurtainOpen, CurtainClose and CurtainPause send.
			Device device = new Device();
			UtilJson jsonUtil = new UtilJson(rspJson);
			device.setId(jsonUtil.getIntValue("deviceid"));
			ResolveDeviceState(device, cmd2);
		}
	}

	/**
	 * 统一设备状态监听处理
	 * 
	 * @param device
	 * @param cmd2
	 */
	private void ResolveDeviceState(Device device, byte cmd2) {
		// Shared by the light, curtain and outlet reports. -2 is the byte 0xFE read as a signed
		// value. An unlisted code is logged, and the device still goes to DeviceStateChangedHandle
		// below without this method setting a status.
		switch (cmd2) {
		case 1:
			device.setStatus(DeviceStatus.Open);
			break;
		case 2:
			device.setStatus(DeviceStatus.Close);
			break;
		case 3:
			device.setStatus(DeviceStatus.Pause);
			break;
		case -2:
			device.setStatus(DeviceStatus.Fault);
			break;
		default:
			Log.e(tag, "普通设备状态出现异常！--:" + cmd2);
			break;
		}
		// Every caller checks deviceListener before calling this method, so there is no null test
		// here.
		deviceListener.DeviceStateChangedHandle(device);
	}

	/**
	 * 解析LED颜色
	 * 
	 * @param device
	 * @param rspJson
	 */
	private void ResolveLedColor(Device device, byte[] rspJson) {
		if (ledListener == null) {
			Log.i(tag, "ResolveLedColor事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			// red, green and blue are stored in value2, value3 and value4, the same fields that
			// LEDColor reads when it builds its command.
			device.setValue2(jsonUtil.getDoubleValue("red"));
			device.setValue3(jsonUtil.getDoubleValue("green"));
			device.setValue4(jsonUtil.getDoubleValue("blue"));
			ledListener.LEDColorChangedHandle(device);
		}
	}

	/**
	 * 解析灯泡主题
	 * 
	 * @param device
	 * @param rspJson
	 */
	private void ResolveLedTheme(Device device, byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveLedTheme事件未注册！");
		}
	}

	/**
	 * 解析绑定联动
	 * 
	 * @param rspJson
	 */
	private void ResolveBindLink(byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveBindLink事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			// ----------------未完成
		}
	}

	/**
	 * 情景设备状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveSceneState(byte cmd2, byte[] rspJson) {
		if (sceneListener == null) {
			Log.i(tag, "ResolveSceneState事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Scene scene = new Scene();
			scene.setId(jsonUtil.getIntValue("sceneid"));
			scene.setGateway(jsonUtil.getStrValue("gateway"));
			// The codes follow the scene builders: 1 open, 2 close, 3 set, 4 execute, 5 clear and
			// 6 set again, so 3 and 6 both map to Set. An unknown code still delivers the scene
			// with its id and gateway.
			switch (cmd2) {
			case 1:
				scene.setStatus(DeviceStatus.Open);
				break;
			case 2:
				scene.setStatus(DeviceStatus.Close);
				break;
			case 3:
				scene.setStatus(DeviceStatus.Set);
				break;
			case 4:
				scene.setStatus(DeviceStatus.Execute);
				break;
			case 5:
				scene.setStatus(DeviceStatus.Clear);
				break;
			case 6:
				scene.setStatus(DeviceStatus.Set);
				break;
			default:
				break;
			}
			sceneListener.OnSceneStateChanged(scene);
		}
	}

	/**
	 * Builds the find-password request (48, 1, 1) from the user's name. FindPassword builds the
	 * same body from a bare name. The reply comes back under cmd0 64 and is parsed by
	 * ResolveFindPwd.
	 */
	public byte[] FindPWD(User user) {
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 1;
		String[] key = { "name", "id", "gateway", "client" };
		Object[] value = { user.getName(), clientCore.getCommandID(),
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		Log.e(tag, json);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	private void ResolveSecurityState(byte cmd2, byte[] rspJson) {
		UtilJson jsonUtil = new UtilJson(rspJson);
		Device device = new Device();
		// cmd2 5 is the only code for which deviceid is not read from the body.
		if (cmd2 != 5) {
			device.setId(jsonUtil.getIntValue("deviceid"));
		}

		// cmd2 1 and 2 set Open and Close and go to SecurityStateChangedHandle. cmd2 3 is an alarm
		// and passes the device with only its id. cmd2 -2, the byte 0xFE, only marks the local
		// Device as Fault. Every listener call is guarded by a null check on securityListener.
		switch (cmd2) {
		case -2:
			device.setStatus(DeviceStatus.Fault);
			break;
		case 2:
		case 1:
			if (this.securityListener != null) {
				switch (cmd2) {
				case 1:
					device.setStatus(DeviceStatus.Open);
					break;
				case 2:
					device.setStatus(DeviceStatus.Close);
					break;
				default:
					break;
				}
				this.securityListener.SecurityStateChangedHandle(device);
			}
			break;
		case 3:
			if (this.securityListener != null) {
				this.securityListener.SecurityAlarmHandle(device);
			}
			break;
		case 4:
			if (this.securityListener != null) {

			}
			break;
		default:
			Log.e(tag, "安防设备状态出现异常！--:" + cmd2);
			break;
		}
	}

	/**
	 * 插座设备状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveOutletState(byte cmd2, byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveOutletState事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			// Outlet reports use the shared on/off mapping. OutletOpen and OutletClose send the
			// matching cmd2 1 and 2.
			ResolveDeviceState(device, cmd2);
		}
	}

	/**
	 * 设备时程设置状态
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveDeviceSchedule(byte cmd2, byte[] rspJson) {
		if (deviceListener == null) {
			Log.i(tag, "ResolveDeviceSchedule事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			Device device = new Device();
			device.setId(jsonUtil.getIntValue("deviceid"));
			switch (cmd2) {

			default:
				break;
			}
		}
	}

	/**
	 * 解析用户管理相关命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveUser(byte cmd2, byte[] rspJson) {
		// The cmd2 values line up with the requests: 0 for Login, 1 for FindPWD or FindPassword, 4
		// for QueryGatewayType or gatewayTypeAsk, and 6 for reqRegister.
		switch (cmd2) {
		case 0:
			ResolveLogin(rspJson);
			break;
		case 1:
			ResolveFindPwd(rspJson);
			break;
		case 4:
			// No sender reaches this path, so null is passed. resolveGatewayType does not read it.
			resolveGatewayType(null, rspJson);
			break;
		case 6:
			resolveRspRegister(rspJson);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录响应处理
	 * 
	 * @param rspJson
	 */
	private void ResolveLogin(byte[] rspJson) {
		if (loginListener != null) {
			UtilJson jsonUtil = new UtilJson(rspJson);
			LoginResult bean = new LoginResult();
			bean.setResult(jsonUtil.getBooleanValue("result"));
			// The two branches read different keys. A failure carries reason and IsFreeze, and a
			// success carries IsPwdReset. gateway and dataVersion are read in both branches.
			if (bean.getResult() == false) {
				bean.setReason(jsonUtil.getStrValue("reason"));
				bean.setFreeze(jsonUtil.getBooleanValue("IsFreeze"));
				bean.setGateway(jsonUtil.getStrValue("gateway"));
				bean.setDataVersion(jsonUtil.getIntValue("dataVersion"));
			} else {
				bean.setPwdReset(jsonUtil.getBooleanValue("IsPwdReset"));
				bean.setGateway(jsonUtil.getStrValue("gateway"));
				bean.setDataVersion(jsonUtil.getIntValue("dataVersion"));
			}
			this.loginListener.OnRspLoginHandle(bean);
		}
	}

	/**
	 * 密码找回事件监听处理
	 * 
	 * @param rspJson
	 */
	private void ResolveFindPwd(byte[] rspJson) {
		if (this.loginListener != null) {
			UtilJson jsonUtil = new UtilJson(rspJson);
			boolean result = jsonUtil.getBooleanValue("result");
			// The argument that does not apply is passed as null: reason on success and email on
			// failure.
			if (result) {
				String email = jsonUtil.getStrValue("email");
				this.loginListener.OnRspFindPassword(true, null, email);
			} else {
				String reason = jsonUtil.getStrValue("reason");
				this.loginListener.OnRspFindPassword(false, reason, null);
			}
		}
	}

	/**
	 * 解析注册服务器端的返回
	 * 
	 * @param rspJson
	 */
	private void resolveRspRegister(byte[] rspJson) {
		if (mRegisteListener != null) {
			UtilJson jsonUtil = new UtilJson(rspJson);
			// 处理结果
			boolean result = jsonUtil.getBooleanValue("result");
			// 错误原因
			String reason = jsonUtil.getStrValue("reason");
			// reason is read whether or not result is true, and both are passed on as received.
			mRegisteListener.onRspRegiste(result, reason);
		}
	}

	/**
	 * 解析数据同步命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveDataSync(byte cmd2, byte[] rspJson) {
		// cmd2 1 announces a file name and length. cmd2 2 carries raw binary blocks. cmd2 5
		// carries hex-encoded blocks and is the same cmd2 that DataSync4Platform sends. Other
		// codes are ignored.
		switch (cmd2) {
		case 1:
			if (dataSyncListener != null) {
				UtilJson jsonData = new UtilJson(rspJson);
				int length = jsonData.getIntValue("length");
				String name = jsonData.getStrValue("name");
				String gateway = jsonData.getStrValue("gateway");
				Log.i(tag, "接收到数据库名：" + name + ",大小：" + length);
				this.dataSyncListener.OnRspDataSyncFileHandle(name, length,
						gateway);
			}
			break;
		case 2:
			if (null != dataSyncListener) {
				// This body is not JSON: byte 0 is the block number and the remaining bytes are
				// the payload. The byte is signed, so a first byte of 0x80 gives NO -128. An empty
				// body throws here and is caught in ResolveCommand.
				int NO = rspJson[0];
				byte[] value = new byte[rspJson.length - 1];
				System.arraycopy(rspJson, 1, value, 0, value.length);
				// The binary frame names no gateway, so the client's own gatewayNO is reported
				// with the block.
				this.dataSyncListener.OnRspDataSyncDataHandle(NO, value,
						clientCore.gatewayNO);
			}
			break;
		case 5:
			if (null != dataSyncListener) {
				UtilJson jsonData = new UtilJson(rspJson);
				int NO = jsonData.getIntValue("NO");
				String strData = jsonData.getStrValue("data");
				String gateway = jsonData.getStrValue("gateway");
				// Unlike cmd2 2, the block number and gateway come from JSON keys, and the payload
				// is rebuilt from the hex text in the data key.
				byte[] value = DataConvert.HexString2Bytes(strData);
				this.dataSyncListener.OnRspDataSyncDataHandle(NO, value,
						gateway);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 插入类管理命令解析
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveInsert(byte cmd2, byte[] rspJson) {
		// cmd2 1 is a request from the other side to insert a row and goes to netRequestListener.
		// Every other cmd2 is treated as the reply to this client's own ReqInsert.
		switch (cmd2) {
		case 1:
			ResolveReqInsert(cmd2, rspJson);
			break;
		default:
			ResolveRspInsert(cmd2, rspJson);
			break;
		}
	}

	/**
	 * 插入操作命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveReqInsert(byte cmd2, byte[] rspJson) {
		if (netRequestListener == null) {
			Log.i(tag, "ResolveReqInsert == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			long id = jsonUtil.getLongValue("id");
			String table = jsonUtil.getStrValue("table");
			String columns = jsonUtil.getStrValue("columns");
			if (columns != null) {
				// Reverses the joining done by ReqInsert: each '$' separator becomes a comma, so
				// name$room becomes name,room.
				columns = columns.replace('$', ',');
			}
			String values = jsonUtil.getStrValue("values");
			if (values != null) {
				// Values also lose every single quote, so a text value that contains an apostrophe
				// arrives without it.
				values = values.replace('$', ',').replace("'", "");
			}
			netRequestListener.OnReqInsert(null, id, table, columns, values);
		}
	}

	/**
	 * 服务器对插入操作的响应命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveRspInsert(byte cmd2, byte[] rspJson) {
		if (netResponseListener == null) {
			Log.i(tag, "ResolveRspInsert事件未注册！");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			long id = jsonUtil.getLongValue("id");
			boolean result = jsonUtil.getBooleanValue("result");
			String reason = jsonUtil.getStrValue("reason");
			// The sender argument is passed as null. id, result and reason come straight from the
			// body.
			this.netResponseListener.onRspInsert(null, id, result, reason);
		}
	}

	/**
	 * 更新类管理命令解析
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveUpdate(byte cmd2, byte[] rspJson) {
		// Same split as ResolveInsert: cmd2 1 is an incoming update request, and anything else is
		// the reply to ReqUpdate.
		switch (cmd2) {
		case 1:
			ResolveReqUpdate(cmd2, rspJson);
			break;
		default:
			ResolveRspUpdate(cmd2, rspJson);
			break;
		}
	}

	/**
	 * 更新操作命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveReqUpdate(byte cmd2, byte[] rspJson) {
		if (netRequestListener == null) {
			Log.i(tag, "ResolveReqUpdate == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			long id = jsonUtil.getLongValue("id");
			String table = jsonUtil.getStrValue("table");
			String columns = jsonUtil.getStrValue("columns");
			if (columns != null) {
				columns = columns.replace('$', ',');
			}
			String whereColumns = jsonUtil.getStrValue("wherecolumns");
			if (whereColumns != null) {
				whereColumns = whereColumns.replace('$', ',');
			}
			String values = jsonUtil.getStrValue("values");
			if (values != null) {
				values = values.replace('$', ',').replace("'", "");
			}
			String whereValues = jsonUtil.getStrValue("wherevalues");
			if (whereValues != null) {
				// replaceAll takes a regex as its first argument, but a single quote has no
				// special meaning in a regex, so the result is the same as with the replace calls
				// above.
				whereValues = whereValues.replace('$', ',')
						.replaceAll("'", "");
			}
			netRequestListener.OnReqUpdate(null, id, table, columns, values,
					whereColumns, whereValues);
		}
	}

	/**
	 * 服务器对更新操作的响应命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveRspUpdate(byte cmd2, byte[] rspJson) {
		if (netResponseListener == null) {
			Log.i(tag, "ResolveRspUpdate == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			long id = jsonUtil.getLongValue("id");
			boolean result = jsonUtil.getBooleanValue("result");
			String reason = jsonUtil.getStrValue("reason");
			this.netResponseListener.onRspUpdate(null, id, result, reason);
		}
	}

	/**
	 * 删除类管理命令解析
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveDelete(byte cmd2, byte[] rspJson) {
		// Same split as ResolveInsert: cmd2 1 is an incoming delete request, and anything else is
		// the reply to ReqDelete.
		switch (cmd2) {
		case 1:
			ResolveReqDelete(cmd2, rspJson);
			break;
		default:
			ResolveRspDelete(cmd2, rspJson);
			break;
		}
	}

	/**
	 * 删除操作命令
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveReqDelete(byte cmd2, byte[] rspJson) {
		if (netRequestListener == null) {
			Log.i(tag, "ResolveReqDelete == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			long id = jsonUtil.getLongValue("id");
			String table = jsonUtil.getStrValue("table");
			String whereColumns = jsonUtil.getStrValue("wherecolumns");
			String whereValues = jsonUtil.getStrValue("wherevalues");
			// The where strings get the same treatment as insert and update: '$' becomes a comma,
			// and single quotes are removed from the values.
			if (whereColumns != null) {
				whereColumns = whereColumns.replace('$', ',');
			}
			if (whereValues != null) {
				whereValues = whereValues.replace('$', ',').replace("'", "");
			}
			netRequestListener.OnReqDelete(null, id, table, whereColumns,
					whereValues);
		}
	}

	/**
	 * 删除操作响应
	 * 
	 * @param cmd2
	 * @param rspJson
	 */
	private void ResolveRspDelete(byte cmd2, byte[] rspJson) {
		if (netResponseListener == null) {
			Log.i(tag, "ResolveRspDelete = null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			long id = jsonUtil.getLongValue("id");
			boolean result = jsonUtil.getBooleanValue("result");
			String reason = jsonUtil.getStrValue("reason");
			this.netResponseListener.onRspDelete(null, id, result, reason);
		}
	}

	/**
	 * Builds the login request (48, 1, 0). The password goes out exactly as getPasswordMD5 returns
	 * it, with no hashing in this method. The reply is parsed by ResolveLogin.
	 */
	public byte[] Login(User user) {
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 0;
		String[] key = { "name", "password", "id", "gateway", "client" };
		Object[] value = { user.getName(), user.getPasswordMD5(),
				this.clientCore.getCommandID(), this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * The user's name is sent under the userid key. There is no password in this body.
	 */
	public byte[] Logout(User user) {
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 2;
		String[] key = { "userid", "id", "gateway", "client" };
		Object[] value = { user.getName(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * The codes and body are identical to FindPWD. Only the source of the name differs.
	 */
	public byte[] FindPassword(String userName) {
		// 改为FindPWD
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 1;
		String[] key = { "name", "id", "gateway", "client" };
		Object[] value = { userName, this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 用户注册
	 * 
	 * @param user
	 * @return
	 */
	public byte[] reqRegister(User user) {
		// The plain password is hashed here with UtilMD5, whereas Login sends the stored
		// getPasswordMD5 value. Keys are sent in the order listed.
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 6;
		String[] key = { "id", "gateway", "client", "name", "phone", "email",
				"password" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO, user.getName(), user.getPhone1(),
				user.geteMail(), UtilMD5.getMd5String(user.getPassword()) };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * Shared body for LightOpen and LightClose: cmd0 16 control, cmd1 3 light, and cmd2 chosen by
	 * the caller, with the device id plus the id, gateway and client values.
	 */
	private byte[] LightControl(Device device, byte cmd2) {
		byte cmd0 = 16;
		byte cmd1 = 3;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { device.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] LightOpen(Device device) {
		byte cmd2 = 1;
		return LightControl(device, cmd2);
	}

	public byte[] LightClose(Device device) {
		byte cmd2 = 2;
		return LightControl(device, cmd2);
	}

	/**
	 * cmd2 5 carries the level next to the device id. The level is sent as given, with no range
	 * check in this method.
	 */
	public byte[] LightBrightness(Device device, int level) {
		byte cmd0 = 16;
		byte cmd1 = 3;
		byte cmd2 = 5;
		String[] key = { "deviceid", "level", "id", "gateway", "client" };
		Object[] value = { device.getId(), level,
				this.clientCore.getCommandID(), this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 设置电灯色温及白度
	 * 
	 * @param device
	 * @param white
	 * @param warm
	 * @return
	 */
	public byte[] LightWarm(Device device, int white, int warm) {
		// cmd2 11 is the same code that ResolveLightState sends to ResolveLightWarm, and the white
		// and warm keys match on both sides.
		byte cmd0 = 16;
		byte cmd1 = 3;
		byte cmd2 = 11;
		String[] key = { "deviceid", "white", "warm", "id", "gateway", "client" };
		Object[] value = { device.getId(), white, warm,
				this.clientCore.getCommandID(), this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * cmd1 8 is the outlet family, the same value that ResolveControl routes to
	 * ResolveOutletState.
	 */
	private byte[] OutletControl(Device device, byte cmd2) {
		byte cmd0 = 16;
		byte cmd1 = 8;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { device.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] OutletOpen(Device device) {
		byte cmd2 = 1;
		return OutletControl(device, cmd2);
	}

	public byte[] OutletClose(Device device) {
		byte cmd2 = 2;
		return OutletControl(device, cmd2);
	}

	/**
	 * cmd1 4 is the curtain family. Open 1, close 2 and pause 3 match the codes that
	 * ResolveDeviceState maps back.
	 */
	private byte[] CurtainControl(Device device, byte cmd2) {
		byte cmd0 = 16;
		byte cmd1 = 4;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { device.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] CurtainOpen(Device device) {
		byte cmd2 = 1;
		return CurtainControl(device, cmd2);
	}

	public byte[] CurtainClose(Device device) {
		byte cmd2 = 2;
		return CurtainControl(device, cmd2);
	}

	public byte[] CurtainPause(Device device) {
		byte cmd2 = 3;
		return CurtainControl(device, cmd2);
	}

	/**
	 * cmd1 7 is the switch family, with cmd2 1 for on and 2 for off.
	 */
	private byte[] SwitchControl(Device device, byte cmd2) {
		byte cmd0 = 16;
		byte cmd1 = 7;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { device.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] SwitchOpen(Device device) {
		byte cmd2 = 1;
		return SwitchControl(device, cmd2);
	}

	public byte[] SwitchClose(Device device) {
		byte cmd2 = 2;
		return SwitchControl(device, cmd2);
	}

	/**
	 * cmd1 6 is the security family. Its cmd2 is chosen by the three wrappers below.
	 */
	private byte[] SecurityControl(Device device, byte cmd2) {
		byte cmd0 = 16;
		byte cmd1 = 6;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { device.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] SecurityOpen(Device device) {
		byte cmd2 = 1;
		return SecurityControl(device, cmd2);
	}

	/**
	 * Sends cmd2 4 with the same id-only body as SecurityOpen and SecurityClose.
	 */
	public byte[] SecurityXiaojing(Device device) {
		byte cmd2 = 4;
		return SecurityControl(device, cmd2);
	}

	public byte[] SecurityClose(Device device) {
		byte cmd2 = 2;
		return SecurityControl(device, cmd2);
	}

	/**
	 * cmd1 5 is the scene family. The body identifies the scene through sceneid and not deviceid.
	 */
	private byte[] SceneControl(Scene scene, byte cmd2) {
		byte cmd0 = 16;
		byte cmd1 = 5;
		String[] key = { "sceneid", "id", "gateway", "client" };
		Object[] value = { scene.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] SceneOpen(Scene scene) {
		byte cmd2 = 1;
		return SceneControl(scene, cmd2);
	}

	public byte[] ScenePanelSet(Scene scene) {
		byte cmd2 = 3;
		return SceneControl(scene, cmd2);
	}

	/**
	 * 设置情景中所有的设备<br/>
	 * 此命令执行后，情景中将只包含给定的设备
	 * 
	 * @return
	 */
	public byte[] ScenePanelSetDevice(Scene scene) {
		// Shares cmd2 6 with setSceneNO, but it sends the device numbers as a JSON array under the
		// devices key instead of a single deviceID.
		byte cmd0 = 16;
		byte cmd1 = 5;
		byte cmd2 = 6;

		// 用于设置到情景的设备NO列表
		int[] arrayDeviceId = new int[0];
		JSONArray array = new JSONArray();
		for (int ID : arrayDeviceId) {
			array.put(ID);
		}
		String[] key = { "sceneid", "id", "gateway", "client", "devices" };
		Object[] value = { scene.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, array };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * cmd2 4, which ResolveSceneState reports back as Execute.
	 */
	public byte[] ScenePanelOpen(Scene scene) {
		byte cmd2 = 4;
		return SceneControl(scene, cmd2);
	}

	public byte[] ScenePanelClear(Scene scene) {
		byte cmd2 = 5;
		return SceneControl(scene, cmd2);
	}

	/**
	 * Chooses a builder from the device type. LED and both light types share LightOpen, and the
	 * infrared and door sensors share SecurityOpen. Any other type is logged and returns null, so
	 * callers must check for null before sending.
	 */
	public byte[] UncertainOpen(Device device) {
		byte[] cmd;
		switch (device.getDevType()) {
		case LED:
		case LightGeneral:
		case LightDimmable:
			cmd = LightOpen(device);
			break;
		case Outlet:
			cmd = OutletOpen(device);
			break;
		case Curtain:
			cmd = CurtainOpen(device);
			break;
		case SecurityInfrared:
		case SecurityDoor:
			cmd = SecurityOpen(device);
			break;
		default:
			Log.e(tag, String.format("无法识别 %s 的设备类型", device.getName()));
			cmd = null;
		}
		return cmd;
	}

	/**
	 * The same type mapping as UncertainOpen, using the close builders, and the same null result
	 * for unrecognized types.
	 */
	public byte[] UncertainClose(Device device) {
		byte[] cmd;
		switch (device.getDevType()) {
		case LED:
		case LightGeneral:
		case LightDimmable:
			cmd = LightClose(device);
			break;
		case Outlet:
			cmd = OutletClose(device);
			break;
		case Curtain:
			cmd = CurtainClose(device);
			break;
		case SecurityInfrared:
		case SecurityDoor:
			cmd = SecurityClose(device);
			break;
		default:
			Log.e(tag, String.format("无法识别 %s 的设备类型", device.getName()));
			cmd = null;
		}
		return cmd;
	}

	/**
	 * 构建数据同步命令
	 * 
	 * @return
	 */
	public byte[] DataSync(int version) {
		// Starts a data sync (48, 2, 0). The file announcement comes back as cmd2 1 in
		// ResolveDataSync. RspDataSync builds the 48, 2, 2 frame that carries a block number, the
		// same kind of number that ResolveDataSync passes to the listener.
		byte cmd0 = 48;
		byte cmd1 = 2;
		byte cmd2 = 0;
		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建插入命令
	 * 
	 * @param id
	 * @param table
	 * @param columns
	 * @param values
	 * @return
	 */
	public byte[] ReqInsert(long id, String table, String[] columns,
			Object[] values) {
		// Joins columns and values with '$', which ResolveReqInsert turns back into commas. For
		// example, columns {name, room} and values {lamp, 3} give name$room and lamp$3. Both
		// arrays must be non-empty, because for an empty array the cut of the trailing separator
		// becomes substring(0, -1) and throws.
		byte cmd0 = 48;
		byte cmd1 = 3;
		byte cmd2 = 1;
		StringBuilder sb = new StringBuilder();
		for (String temp : columns) {
			sb.append(temp);
			sb.append("$");
		}
		String cols = sb.substring(0, sb.length() - 1);
		StringBuilder sb1 = new StringBuilder();
		for (Object temp : values) {
			// Strings and other objects give the same text either way, and a null element is
			// appended as the word null. Values are not quoted or escaped, so a '$' inside a value
			// is read back as a separator.
			if (temp instanceof String) {
				sb1.append((String) temp);
			} else {
				sb1.append(temp);
			}
			sb1.append("$");
		}
		String vals = sb1.substring(0, sb1.length() - 1);
		String[] key = { "id", "table", "columns", "values", "gateway",
				"client" };
		// Uses the id passed by the caller and not a new command id from clientCore.
		Object[] value = { id, table, cols, vals, clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		Log.i(tag, "客户端请求插入操作：" + json);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建更新命令
	 * 
	 * @param id
	 * @param table
	 * @param columns
	 * @param values
	 * @param whereColumns
	 * @param whereValues
	 * @return
	 */
	public byte[] ReqUpdate(long id, String table, String[] columns,
			Object[] values, String[] whereColumns, Object[] whereValues) {
		// Builds four '$'-joined strings: columns, values, where-columns and where-values. All
		// four arrays must be non-empty, for the same substring reason as in ReqInsert, and the
		// matching pairs should have equal lengths so that the receiver can pair them up.
		byte cmd0 = 48;
		byte cmd1 = 4;
		byte cmd2 = 1;
		StringBuilder sb = new StringBuilder();
		for (String temp : columns) {
			sb.append(temp);
			sb.append("$");
		}
		String cols = sb.substring(0, sb.length() - 1);
		StringBuilder sb1 = new StringBuilder();
		for (Object temp : values) {
			if (temp instanceof String) {
				sb1.append((String) temp);
			} else {
				sb1.append(temp);
			}
			sb1.append("$");
		}
		String vals = sb1.substring(0, sb1.length() - 1);
		StringBuilder sb2 = new StringBuilder();
		for (String temp : whereColumns) {
			sb2.append(temp);
			sb2.append("$");
		}
		String whereCols = sb2.substring(0, sb2.length() - 1);
		StringBuilder sb3 = new StringBuilder();
		for (Object temp : whereValues) {
			if (temp instanceof String) {
				sb3.append((String) temp);
			} else {
				sb3.append(temp);
			}
			sb3.append("$");
		}
		String whereVals = sb3.substring(0, sb3.length() - 1);

		String[] key = { "id", "table", "columns", "values", "wherecolumns",
				"wherevalues", "gateway", "client" };
		Object[] value = { id, table, cols, vals, whereCols, whereVals,
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		Log.i(tag, "客户端请求更新操作：" + json);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建删除命令
	 * 
	 * @param id
	 * @param table
	 * @param whereColumns
	 * @return
	 */
	public byte[] ReqDelete(long id, String table, String[] whereColumns,
			Object[] whereValues) {
		byte cmd0 = 48;
		byte cmd1 = 5;
		byte cmd2 = 1;
		StringBuilder sb = new StringBuilder();
		// When whereColumns is null, both where strings stay null and the shorter body below is
		// built.
		String whereCols = null;
		if (whereColumns != null) {
			for (String temp : whereColumns) {
				sb.append(temp);
				sb.append("$");
			}
			whereCols = sb.substring(0, sb.length() - 1);
		}
		StringBuilder sb1 = new StringBuilder();
		String whereVals = null;
		if (whereColumns != null) {
			for (Object temp : whereValues) {
				if (temp instanceof String) {
					sb1.append((String) temp);
				} else {
					sb1.append(temp);
				}
				sb1.append("$");
			}
			whereVals = sb1.substring(0, sb1.length() - 1);
		}
		byte[] result;
		// The where keys are included only when both joined strings are non-null. Otherwise only
		// id, table, gateway and client are sent.
		if (whereCols != null && whereVals != null) {
			String[] key = { "id", "table", "wherecolumns", "wherevalues",
					"gateway", "client" };
			Object[] value = { id, table, whereCols, whereVals,
					clientCore.gatewayNO, clientCore.clientNO };
			String json = UtilJson.getJsonFromArray(key, value);
			Log.i(tag, "客户端请求删除操作：\r\n" + json);
			result = Command.Create(cmd0, cmd1, cmd2, json);
		} else {
			String[] key = { "id", "table", "gateway", "client" };
			Object[] value = { id, table, clientCore.gatewayNO,
					clientCore.clientNO };
			String json = UtilJson.getJsonFromArray(key, value);
			Log.i(tag, "客户端请求删除操作：" + json);
			result = Command.Create(cmd0, cmd1, cmd2, json);
		}
		return result;
	}

	/**
	 * 构建查询所有设备状态的命令
	 * 
	 * @param devType
	 * @return
	 */
	public byte[] QueryDeviceStatus(DeviceTypeEnum devType) {
		byte cmd0 = 16;
		byte cmd1 = 14;
		byte cmd2;
		// All maps to 1, Light to 2, Outlet to 4 and Security to 5. Any other type returns null
		// before a body is built, so callers must handle null.
		switch (devType) {
		case All:
			cmd2 = 1;
			break;
		case Light:
			cmd2 = 2;
			break;
		case Outlet:
			cmd2 = 4;
			break;
		case Security:
			cmd2 = 5;
			break;
		default:
			return null;
		}
		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建查询所有情景状态的命令
	 * 
	 * @return
	 */
	public byte[] QuerySceneStatus() {
		byte cmd0 = 16;
		byte cmd1 = 15;
		byte cmd2 = 1;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建设置LED颜色的命令
	 * 
	 * @return
	 */
	public byte[] LEDColor(Device device) {
		byte cmd0 = 16;
		byte cmd1 = 3;
		byte cmd2 = 6;
		// Each channel is narrowed from double to byte. Values from 0 to 127 pass unchanged, but
		// higher values wrap, so 200.0 goes out as -56 and 255.0 as -1.
		byte val0 = (byte) device.getValue2();
		byte val1 = (byte) device.getValue3();
		byte val2 = (byte) device.getValue4();

		String[] key = { "deviceid", "red", "green", "blue", "id", "gateway",
				"client" };
		Object[] value = { device.getId(), val0, val1, val2,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		System.out.println("-----json" + json);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建时间窗口控制命令
	 * 
	 * @return
	 */
	private byte[] TimeWindowControl(long id, int time, byte cmd2) {
		// Uses the caller's id and the time value, with cmd0 31 for ZigBee configuration. The
		// reply with cmd2 1 is read by ResolveRspGatewayTimeWindowConfiguration.
		byte cmd0 = 31;
		byte cmd1 = 0;

		String[] key = { "id", "time", "gateway", "client" };
		Object[] value = { id, time, clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] OpenGatewayTimeWindowControl(long id, int time) {
		byte cmd2 = 1;
		return TimeWindowControl(id, time, cmd2);

	}

	/**
	 * 请求zigbee网关的版本号
	 * 
	 * @return
	 */
	public byte[] QueryZigbeeGatewayVersion() {
		// The reply arrives as cmd0 47 with cmd2 6 and is parsed by ResolveZigbeeGatewayVersion,
		// which reads the SoftVersion key.
		byte cmd0 = 31;
		byte cmd1 = 0;
		byte cmd2 = 6;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 网关调试模式，查询USB状态
	 * 
	 * @return
	 */
	public byte[] GatewayQueryUSB() {
		// cmd1 8 groups the gateway setting commands: 2 sets the time, 3 queries the environment,
		// 4 sets the environment, 5 queries USB, 8 is PPPoE, 9 is WiFi and 13 queries the network
		// state.
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 5;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] ZigbeeNetClear() {
		// Same ZigBee configuration group as the time window, with cmd2 4 and only the id, gateway
		// and client values.
		byte cmd0 = 31;
		byte cmd1 = 0;
		byte cmd2 = 4;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 向服务器发送心跳包
	 * 
	 * @return
	 */
	public byte[] Hearbeat() {
		// cmd0 16, cmd1 0, cmd2 0. An incoming control frame with cmd1 0 reaches heartbeatListener
		// through ResolveControl.
		byte cmd0 = 16;
		byte cmd1 = 0;
		byte cmd2 = 0;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建查询日志的命令
	 * 
	 * @return
	 */
	public byte[] ReqLog(long id, int currentID, int rows) {
		// currentID goes out under autoid and rows under count, the same keys that ResolveSafeLog
		// reads back. ReqSafeLog differs only in cmd2 2.
		byte cmd0 = 48;
		byte cmd1 = 6;
		byte cmd2 = 1;

		String[] key = { "id", "autoid", "count", "gateway", "client" };
		Object[] value = { id, currentID, rows,
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] ReqSafeLog(long id, int autoid, int count) {
		byte cmd0 = 48;
		byte cmd1 = 6;
		byte cmd2 = 2;

		String[] key = { "id", "autoid", "count", "gateway", "client" };
		Object[] value = { id, autoid, count, clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	private void ResolveSafeLog(byte cmd2, byte[] rspJson) {
		if (safeLogResponseListener == null) {
			Log.i(tag, "safeLogResponseListener == null");
		} else {
			UtilJson jsonUtil = new UtilJson(rspJson);
			// The body holds count rows under the keys row0, row1 and so on. Each row has three
			// '$'-separated fields: device id, time text and alarm type. For count 2 the keys read
			// are row0 and row1.
			int id = jsonUtil.getIntValue("id");
			int autoID = jsonUtil.getIntValue("autoid");
			int length = jsonUtil.getIntValue("count");
			ArrayList<SafeLog> safeLogs = new ArrayList<SafeLog>();
			for (int i = 0; i < length; i++) {
				String temp = jsonUtil.getStrValue("row" + i);
				// Each '$' becomes ';' before splitting, so a ';' already inside a field also
				// splits it. For example, 12$t$3 gives device 12, time t and alarm type 3. A
				// non-numeric id or type throws, and the whole batch is lost through the catch in
				// ResolveCommand.
				String[] values = temp.replace('$', ';').split(";");
				SafeLog safeLog = new SafeLog();
				safeLog.setDeviceId(Integer.parseInt(values[0]));
				safeLog.setTime(values[1]);
				safeLog.setAlarmType(Integer.parseInt(values[2]));
				Log.d(tag, safeLog.getDeviceId() + "," + safeLog.getTime()
						+ "," + safeLog.getAlarmType());
				safeLogs.add(safeLog);
			}
			// length is the count key from the body, which equals safeLogs.size() whenever count
			// is zero or more. The sender argument is null.
			safeLogResponseListener.OnRspSafeLog(null, id, autoID, length,
					safeLogs);
		}
	}

	/**
	 * 延时开灯
	 * 
	 * @param device
	 * @param duration
	 * @return
	 */
	public byte[] setLightOpenDelay(Device device, int duration) {
		return setLightDelay(device, true, duration);
	}

	/**
	 * 延时关灯
	 * 
	 * @param device
	 * @param duration
	 * @return
	 */
	public byte[] setLightCloseDelay(Device device, int duration) {
		return setLightDelay(device, false, duration);
	}

	/**
	 * ison is true for setLightOpenDelay and false for setLightCloseDelay. The duration is sent
	 * unchanged under cmd2 8 of the light family.
	 */
	private byte[] setLightDelay(Device device, Boolean ison, int duration) {
		byte cmd0 = 16;
		byte cmd1 = 3;
		byte cmd2 = 8;

		String[] key = { "deviceid", "ison", "duration", "id", "gateway",
				"client" };
		Object[] value = { device.getId(), ison, duration,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 家电控制指令
	 * 
	 * @param appliance
	 * @param ircmdid
	 * @return
	 */
	public byte[] appliancesControl(Appliance appliance, int ircmdid) {
		// Sends ircmdid with cmd2 2. appliancesStudy uses the identical body under cmd2 1, so only
		// cmd2 tells the two apart.
		byte cmd0 = 16;
		byte cmd1 = 10;
		byte cmd2 = 2;

		String[] key = { "appliancesid", "ircmdid", "id", "gateway", "client" };
		Object[] value = { appliance.getId(), ircmdid,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] appliancesStudy(Appliance appliance, int ircmdid) {
		byte cmd0 = 16;
		byte cmd1 = 10;
		byte cmd2 = 1;

		String[] key = { "appliancesid", "ircmdid", "id", "gateway", "client" };
		Object[] value = { appliance.getId(), ircmdid,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] appliancesValueSync(Value_IR_Base value) {
		byte cmd0 = 16;
		byte cmd1 = 10;
		byte cmd2 = 4;

		byte[] command;
		// Only air-conditioning values have a body layout. Any other Value_IR_Base yields an empty
		// array and not null, so a caller sees length 0.
		if (value instanceof Value_IR_AirConditioning) {
			Value_IR_AirConditioning airCond = (Value_IR_AirConditioning) value;

			String[] key = { "appliancesid", "type", "power", "mode",
					"temperature", "windSpeed", "id", "gateway", "client" };
			Object[] values = { airCond.applianceID, airCond.type,
					airCond.power, airCond.mode, airCond.temperature,
					airCond.windSpeed, clientCore.getCommandID(),
					clientCore.gatewayNO, clientCore.clientNO };
			String json = UtilJson.getJsonFromArray(key, values);
			command = Command.Create(cmd0, cmd1, cmd2, json);
		} else {
			command = new byte[0];
		}
		return command;
	}

	public byte[] RspDataSync(int NO) {
		// NO is the only value taken from the caller. The id, gateway and client values come from
		// clientCore as usual.
		byte cmd0 = 48;
		byte cmd1 = 2;
		byte cmd2 = 2;
		String[] key = { "NO", "id", "gateway", "client" };
		Object[] value = { NO, clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 新风机控制
	 * 
	 * @param bean
	 * @param cmd2
	 * @return
	 */
	private byte[] FreshAirControl(FreshAir bean, byte cmd2) {
		// cmd1 17 is the fresh air family. Open 1, close 2 and query 3 share this id-only body,
		// while FreshAirSet uses cmd2 4 and sends every setting.
		byte cmd0 = 16;
		byte cmd1 = 17;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] FreshAirOpen(FreshAir bean) {
		byte cmd2 = 1;
		return FreshAirControl(bean, cmd2);
	}

	public byte[] FreshAirClose(FreshAir bean) {
		byte cmd2 = 2;
		return FreshAirControl(bean, cmd2);
	}

	// 请求新风机状态
	public byte[] FreshAirQuery(FreshAir bean) {
		return FreshAirControl(bean, (byte) 3);
	}

	/**
	 * 大金空调控制
	 * 
	 * @param bean
	 * @param cmd2
	 * @return
	 */
	private byte[] DaJinControl(DaJin bean, byte cmd2) {
		// cmd1 19 is the DaJin family. Open 1, close 2, query 7 and query address 9 share this
		// id-only body, and the set builders below each add one value.
		byte cmd0 = 16;
		byte cmd1 = 19;
		String[] key = { "deviceid", "id", "gateway", "client" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] DaJinOpen(DaJin bean) {
		byte cmd2 = 1;
		return DaJinControl(bean, cmd2);
	}

	public byte[] DaJinClose(DaJin bean) {
		byte cmd2 = 2;
		return DaJinControl(bean, cmd2);
	}

	// 查询大金空调值
	public byte[] DaJinQuery(DaJin bean) {
		byte cmd2 = 7;
		return DaJinControl(bean, cmd2);
	}

	// 查询大金空调地址值
	public byte[] DaJinQueryAddr(DaJin bean) {
		byte cmd2 = 9;
		return DaJinControl(bean, cmd2);
	}

	// 设置模式
	public byte[] DaJinSetMode(DaJin bean, int mode) {
		byte cmd0 = 16;
		byte cmd1 = 19;
		byte cmd2 = 3;

		// Unlike DaJinControl, this body has no id key. Only deviceid, the mode, gateway and
		// client are sent.
		String[] key = { "deviceid", "mode", "gateway", "client" };
		Object[] value = { bean.getId(), mode, this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 设置温度
	public byte[] DaJinSetTem(DaJin bean, int temperature) {
		byte cmd0 = 16;
		byte cmd1 = 19;
		byte cmd2 = 4;

		// The literal key text tempurature is part of the wire format, so changing it on this side
		// alone would stop the value from being matched.
		String[] key = { "deviceid", "tempurature", "gateway", "client" };
		Object[] value = { bean.getId(), temperature, this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 设置风量
	public byte[] DaJinSetWindValue(DaJin bean, int windValue) {
		byte cmd0 = 16;
		byte cmd1 = 19;
		byte cmd2 = 5;

		String[] key = { "deviceid", "windValue", "gateway", "client" };
		Object[] value = { bean.getId(), windValue, this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 设置扫风
	public byte[] DaJinSetWindLevel(DaJin bean, int windLevel) {
		byte cmd0 = 16;
		byte cmd1 = 19;
		byte cmd2 = 6;

		String[] key = { "deviceid", "windLevel", "gateway", "client" };
		Object[] value = { bean.getId(), windLevel, this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 设置地址
	public byte[] DaJinSetAddr(DaJin bean, int index) {
		byte cmd0 = 16;
		byte cmd1 = 19;
		byte cmd2 = 8;

		// addr comes last in the key list, and this body also has no id key.
		String[] key = { "deviceid", "gateway", "client", "addr" };
		Object[] value = { bean.getId(), this.clientCore.gatewayNO,
				this.clientCore.clientNO, index };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * YoDar音乐控制
	 * 
	 * @param bean
	 * @param cmd2
	 * @return
	 */
	private byte[] YoDarControl(Yodar bean, byte cmd2) {
		// cmd1 20 commands always target channel 0. cmd2 picks the action, for example 1 open, 16
		// pause or play, and 33 query.
		byte cmd0 = 16;
		byte cmd1 = 20;
		String[] key = { "deviceid", "id", "gateway", "client", "channel" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, 0 };

		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	public byte[] YoDarOpen(Yodar bean) {
		byte cmd2 = 1;
		return YoDarControl(bean, cmd2);
	}

	public byte[] YoDarClose(Yodar bean) {
		byte cmd2 = 2;
		return YoDarControl(bean, cmd2);
	}

	public byte[] YoDarSongUp(Yodar bean) {
		byte cmd2 = 6;
		return YoDarControl(bean, cmd2);
	}

	public byte[] YoDarSongDown(Yodar bean) {
		byte cmd2 = 7;
		return YoDarControl(bean, cmd2);
	}

	public byte[] YoDarAlumUp(Yodar bean) {
		byte cmd2 = 8;
		return YoDarControl(bean, cmd2);
	}

	public byte[] YoDarAlumDown(Yodar bean) {
		byte cmd2 = 9;
		return YoDarControl(bean, cmd2);
	}

	public byte[] YoDarPausePlay(Yodar bean) {
		byte cmd2 = 16;
		return YoDarControl(bean, cmd2);
	}

	// 检测是否无声音
	public byte[] YoDarIsNoVoice(Yodar bean) {
		byte cmd2 = 17;
		return YoDarControl(bean, cmd2);
	}

	// 获取目录列表
	public byte[] YoDarGetDirList(Yodar bean) {
		byte cmd2 = 18;
		return YoDarControl(bean, cmd2);
	}

	// 目录列表上翻页
	public byte[] YoDarGetDirListUp(Yodar bean) {
		byte cmd2 = 19;
		return YoDarControl(bean, cmd2);
	}

	// 目录列表下翻页
	public byte[] YoDarGetDirListDown(Yodar bean) {
		byte cmd2 = 20;
		return YoDarControl(bean, cmd2);
	}

	// 退出歌曲列表
	public byte[] YoDarSongListExit(Yodar bean) {
		byte cmd2 = 21;
		return YoDarControl(bean, cmd2);
	}

	// 返回歌曲列表
	public byte[] YoDarBackToSongList(Yodar bean) {
		byte cmd2 = 37;
		return YoDarControl(bean, cmd2);
	}

	// 翻页上翻
	public byte[] YoDarSongListUp(Yodar bean) {
		byte cmd2 = 23;
		return YoDarControl(bean, cmd2);
	}

	// 翻页下翻
	public byte[] YoDarSongListDown(Yodar bean) {
		byte cmd2 = 24;
		return YoDarControl(bean, cmd2);
	}

	// 返回目录列表
	public byte[] YoDarBackToDir(Yodar bean) {
		byte cmd2 = 25;
		return YoDarControl(bean, cmd2);
	}

	// 查询Yodar状态
	public byte[] YoDarQuery(Yodar bean) {
		byte cmd2 = 33;
		return YoDarControl(bean, cmd2);
	}

	// 选择歌曲
	public byte[] YoDarSongSelect(Yodar bean, int index) {
		byte cmd0 = 16;
		byte cmd1 = 20;
		byte cmd2 = 32;

		// Same body as YoDarControl with index added, under cmd2 32. YoDarDirSelect uses the same
		// layout under cmd2 22.
		String[] key = { "deviceid", "id", "gateway", "client", "channel",
				"index" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, 0, index };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 选择目录
	public byte[] YoDarDirSelect(Yodar bean, int index) {
		byte cmd0 = 16;
		byte cmd1 = 20;
		byte cmd2 = 22;

		String[] key = { "deviceid", "id", "gateway", "client", "channel",
				"index" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, 0, index };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 选择音源
	public byte[] YoDarSelectSoundSource(Yodar bean, int index) {
		byte cmd0 = 16;
		byte cmd1 = 20;
		byte cmd2 = 3;

		// The index goes under the soundSource key here. YoDarSetVoice sends its value under the
		// voice key with cmd2 4.
		String[] key = { "deviceid", "id", "gateway", "client", "channel",
				"soundSource" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, 0, index };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	// 设置音量
	public byte[] YoDarSetVoice(Yodar bean, int index) {
		byte cmd0 = 16;
		byte cmd1 = 20;
		byte cmd2 = 4;

		String[] key = { "deviceid", "id", "gateway", "client", "channel",
				"voice" };
		Object[] value = { bean.getId(), this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, 0, index };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 新风机设置
	 * 
	 * @param bean
	 * @return
	 */
	public byte[] FreshAirSet(FreshAir bean) {
		byte cmd0 = 16;
		byte cmd1 = 17;
		byte cmd2 = 4;

		String[] key = { "deviceid", "OnOff", "Mode", "Anion", "WindSpeed",
				"OpenTiming", "CloseTiming", "id", "gateway", "client" };
		// The timings are divided by 30 to undo the scaling in ResolveFreshAirState, and integer
		// division drops any remainder.
		Object[] value = { bean.getId(), bean.getOnOff(), bean.getMode(),
				bean.getAnion(), bean.getWindSpeed(),
				bean.getOpenTiming() / 30, bean.getCloseTiming() / 30,
				this.clientCore.getCommandID(), this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 控制智能联动开关
	 * 
	 * @param enable
	 * @return
	 */
	public byte[] SmartScene2Enable(SmartScene2 bean, boolean enable) {
		byte cmd0 = 16;
		byte cmd1 = 18;
		byte cmd2 = 1;
		// enable true gives cmd2 1 and false gives cmd2 2, the codes that ResolveSmartSceneState
		// maps back. The tablename value is the fixed text SmartScene2.
		if (!enable) {
			cmd2 = 2;
		}
		String[] key = { "SmartID", "tablename", "id", "gateway", "client" };
		Object[] value = { bean.getId(), "SmartScene2",
				this.clientCore.getCommandID(), this.clientCore.gatewayNO,
				this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 网关连接云平台的方法，使用PppoeDial拨号上网方式,使用帐号密码方式登录
	 * 
	 * @param user
	 * @return
	 */
	public byte[] GatewayPPOE(User user) {
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 8;

		// The name and the getPassword value are sent under the capitalized User and Password
		// keys, after the usual id, gateway and client values.
		String[] key = { "id", "gateway", "client", "User", "Password" };
		Object[] value = { this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO,
				user.getName(), user.getPassword() };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 网关连接云平台的方法，使用WiFiDial拨号上网方式
	 * 
	 * @return
	 */
	public byte[] GatewayWifi() {
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 9;

		// The body carries only a command id, with no gateway or client numbers.
		String[] key = { "id" };
		Object[] value = { this.clientCore.getCommandID() };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 构建云平台数据同步命令
	 * 
	 * @return
	 */
	public byte[] DataSync4Platform() {
		// cmd2 5 is the same code under which ResolveDataSync reads hex-encoded blocks together
		// with their gateway.
		byte cmd0 = 48;
		byte cmd1 = 2;
		byte cmd2 = 5;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 为网关提供时间校准的功能
	 * 
	 * @return
	 */

	public byte[] GatewaySetTime() {
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 2;

		// The current local time is formatted as yyyy-MM-dd HH:mm:ss on a 24-hour clock.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String time = sDateFormat.format(new Date());
		System.out.println("-----------------------------------------------时间："
				+ time);
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		String[] key = { "id", "gateway", "client", "time", "weekday" };
		Object[] value = { this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO, time,
				weekday };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 查询当前环境数据
	 * 
	 * @return
	 */
	public byte[] QueryEnvironmentValue() {
		System.out.println("--------------C2GProtocol:QueryEnvironmentValue");
		byte cmd2 = 2;
		return QueryEnvironment(cmd2);
	}

	/**
	 * 查询环境数据列表
	 * 
	 * @param cmd2
	 * @return
	 */
	public byte[] QueryEnvironment(byte cmd2) {
		// Public, so that any list code can be requested directly: 2 current values, 3
		// temperature, 4 humidity, 6 VOC and 8 PM25. Each reply is handled by the matching case of
		// ResolveSensorValue.
		byte cmd0 = 16;
		byte cmd1 = 9;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 查询网关网络状态
	 * 
	 * @return
	 */
	public byte[] QueryGatewayNetState() {
		// The body carries only a command id, like GatewayWifi and QueryGatewayType.
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 13;

		String[] key = { "id" };
		Object[] value = { this.clientCore.getCommandID() };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 查询PM25数据列表
	 * 
	 * @return
	 */
	public byte[] QueryEnvironmentPM25List() {
		System.out.println("--------------C2GProtocol:QueryEnvironmentPM25List");
		byte cmd2 = 8;
		return QueryEnvironment(cmd2);
	}

	public byte[] GatewaySetEnvironment(Environment environment) {
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 4;

		// voice and LED take the booleans returned by isVoiceOn and isLEDOn. The other readings on
		// the Environment bean are not sent.
		String[] key = { "id", "gateway", "client", "voice", "LED" };
		Object[] value = { this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO,
				environment.isVoiceOn(), environment.isLEDOn() };
		String json = UtilJson.getJsonFromArray(key, value);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 查询湿度数据列表
	 * 
	 * @return
	 */
	public byte[] QueryEnvironmentHumiList() {
		System.out.println("--------------C2GProtocol:QueryEnvironmentHumiList");
		byte cmd2 = 4;
		return QueryEnvironment(cmd2);
	}

	/**
	 * 查询VOC数据列表
	 * 
	 * @return
	 */
	public byte[] QueryEnvironmentVOCList() {
		System.out.println("--------------C2GProtocol:QueryEnvironmentVOCList");
		byte cmd2 = 6;
		return QueryEnvironment(cmd2);
	}

	/**
	 * 查询网关环境状态
	 * 
	 * @return
	 */
	public byte[] GatewayQueryEnvironment() {
		byte cmd0 = 48;
		byte cmd1 = 8;
		byte cmd2 = 3;

		String[] key = { "id", "gateway", "client" };
		Object[] value = { this.clientCore.getCommandID(),
				this.clientCore.gatewayNO, this.clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 查询温度数据列表
	 * 
	 * @return
	 */
	public byte[] QueryEnvironmentTempList() {
		System.out.println("--------------C2GProtocol:QueryEnvironmentTempList");
		byte cmd2 = 3;
		return QueryEnvironment(cmd2);
	}

	/**
	 * 查询网关类型
	 * 
	 * @return
	 */
	public byte[] QueryGatewayType() {
		// Same codes as gatewayTypeAsk (48, 1, 4), but with only a command id. Replies to either
		// reach resolveGatewayType through ResolveUser.
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 4;

		String[] key = { "id" };
		Object[] value = { this.clientCore.getCommandID() };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 服务器反馈网关类型
	 */
	private void resolveGatewayType(Object sender, byte[] rspJson) {
		// sender is not read. gateway, type and IP are passed to discoverListener as strings.
		if (null != discoverListener) {
			UtilJson jsonUtil = new UtilJson(rspJson);
			String gateway = jsonUtil.getStrValue("gateway");
			String type = jsonUtil.getStrValue("type");
			String IP = jsonUtil.getStrValue("IP");
			discoverListener.onDiscovered(gateway, type, IP);
		}
	}

	/**
	 * 请求网关类型
	 * 
	 * @param expectType
	 * @return
	 */
	public byte[] gatewayTypeAsk(String expectType, String IP) {
		byte cmd0 = 48;
		byte cmd1 = 1;
		byte cmd2 = 4;
		// The body has no command id and no gateway or client numbers, only ExpectType and IP.
		String[] key = { "ExpectType", "IP" };
		Object[] value = { expectType, IP };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 发送V-air识别指令
	 * 
	 * @param vairMAC
	 * @return
	 */
	public byte[] vairRecognize(String vairMAC) {
		byte cmd0 = 48;
		byte cmd1 = 9;
		byte cmd2 = 3;

		// The MAC is sent under the v-air key, with flicker fixed to 1.
		String[] key = { "v-air", "flicker" };
		Object[] value = { vairMAC, 1 };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 注册注册监听器
	 * 
	 * @param registeListener
	 */
	public void setRegisteListener(RegisteListener registeListener) {
		this.mRegisteListener = registeListener;
	}

	/**
	 * 将设备添加进情景
	 * 
	 * @param devID
	 * @param sceneNO
	 * @return
	 */
	public byte[] setSceneNO(int devID, int sceneNO) {
		Log.d(tag, "把设备添加到情景里");
		byte cmd0 = 16;
		byte cmd1 = 5;
		// cmd2 6 adds one device to a scene, and removeSceneNO uses cmd2 7. The device key here is
		// deviceID, not the deviceid used by the device builders.
		byte cmd2 = 6;

		String[] keys = { "sceneid", "deviceID", "id", "gateway", "client" };
		Object[] values = { sceneNO, devID, clientCore.getCommandID(),
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 将设备移除情景
	 * 
	 * @param devID
	 * @param sceneNO
	 * @return
	 */
	public byte[] removeSceneNO(int devID, int sceneNO) {
		Log.d(tag, "把设备移出情景");
		byte cmd0 = 16;
		byte cmd1 = 5;
		// Same body as setSceneNO. Only cmd2 differs.
		byte cmd2 = 7;

		String keys[] = { "sceneid", "deviceID", "id", "gateway", "client" };
		Object[] values = { sceneNO, devID, clientCore.getCommandID(),
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调开
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionOpen(AirConditioning air) {
		// cmd1 24 is the air conditioning family: cmd2 1 on, 2 off, 3 mode, 4 temperature, 5 wind
		// speed, 6 sweep and 7 query. Every body carries deviceid and address, the keys that
		// ResolveAirConditioning stores.
		byte cmd0 = 16;
		byte cmd1 = 24;
		byte cmd2 = 1;

		String keys[] = { "deviceid", "address", "id", "gateway", "client" };
		Object[] values = { air.getId(), air.getAddress(),
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调关
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionClose(AirConditioning air) {
		byte cmd0 = 16;
		byte cmd1 = 24;
		byte cmd2 = 2;

		String keys[] = { "deviceid", "address", "id", "gateway", "client" };
		Object[] values = { air.getId(), air.getAddress(),
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调模式
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionMode(AirConditioning air, int mode) {
		byte cmd0 = 16;
		byte cmd1 = 24;
		byte cmd2 = 3;

		String keys[] = { "deviceid", "address", "mode", "id", "gateway",
				"client" };
		Object[] values = { air.getId(), air.getAddress(), mode,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调温度
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionTemperature(AirConditioning air, int temperature) {
		byte cmd0 = 16;
		byte cmd1 = 24;
		byte cmd2 = 4;

		String keys[] = { "deviceid", "address", "temperature", "id",
				"gateway", "client" };
		Object[] values = { air.getId(), air.getAddress(), temperature,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调风量
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionWindSpeed(AirConditioning air, int speed) {
		byte cmd0 = 16;
		byte cmd1 = 24;
		byte cmd2 = 5;

		String keys[] = { "deviceid", "address", "windSpeed", "id", "gateway",
				"client" };
		Object[] values = { air.getId(), air.getAddress(), speed,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调扫风
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionWindSweep(AirConditioning air, int sweep) {
		byte cmd0 = 16;
		byte cmd1 = 24;
		byte cmd2 = 6;

		String keys[] = { "deviceid", "address", "windSweep", "id", "gateway",
				"client" };
		Object[] values = { air.getId(), air.getAddress(), sweep,
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 空调状态
	 * 
	 * @param air
	 * @return
	 */
	public byte[] airConditionQueryState(AirConditioning air) {
		byte cmd0 = 16;
		byte cmd1 = 24;
		// A query with the same id-and-address body as open and close. Any state reply with cmd1
		// 24 is parsed by ResolveAirConditioning.
		byte cmd2 = 7;

		String keys[] = { "deviceid", "address", "id", "gateway", "client" };
		Object[] values = { air.getId(), air.getAddress(),
				clientCore.getCommandID(), clientCore.gatewayNO,
				clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(keys, values);

		return Command.Create(cmd0, cmd1, cmd2, json);
	}

	/**
	 * 设置IR控制信息返回监听器
	 * 
	 * @param listener
	 */
	public void setIRApplianceListener(IRApplianceListener listener) {
		// Read only by ResolveIRAppliance for cmd2 4. Passing null turns those replies off.
		mIRApplianceListener = listener;
	}

}

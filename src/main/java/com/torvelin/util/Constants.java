package com.torvelin.util;

/**
 * Shared keys and codes. FLAG_DEVICE to FLAG_MANAGE are distinct powers of ten, from 1000 to
 * 10000000. isAddCamera, isAddCameraSuc and the PUSH_ fields are mutable statics shared across the
 * process, and the PUSH_ values stay "noset" until assigned.
 */
public class Constants
{
	/** 电器回调广播 GroupBLLCore */
	static public final int FLAG_GROUP = 1000000;

	/** 电器回调广播 ApplianceBLLCore */
	static public final int FLAG_APPLIANCES = 100000;

	/** 场景回调广播 SceneBLLCore */
	static public final int FLAG_SCENE = 10000;

	/** 设备回调广播 DeviceBLLCore */
	static public final int FLAG_DEVICE = 1000;
	/** 设备ID后三位为999，为添加了相机的灯或场景 */
	public static final int FLAG_DEVICE_EXTRA_VAIR = 999;
	/** 版本管理广播 */
	static public final int FLAG_MANAGE = 10000000;

	/** 开关状态 OnOffBLLCore */
	static public final int HANDLER_STATE = 1;

	/** 颜色状态 ColorBLLCore */
	static public final int HANDLER_COLOR = 2;

	/** 故障码状态 FaultBLLCore */
	static public final int HANDLER_FAULT = 3;

	/** 电池状态 LowBatteryBLLCore */
	static public final int HANDLER_BATTERY = 4;

	/** 报警状态 AlarmBLLCore */
	static public final int HANDLER_ALARM = 5;
	
	/** 传感器查询状态 SensorBLLCore */
	static public final int HANDLER_Environment=7;
	
	/**传感器上报状态 SensorBLLCore*/
	static public final int HANDLER_SENSOR=6;
	
	/** 调光状态 OnOffBLLCore */
	static public final int HANDLER_Brightness = 8;
	
	/** 使开关页面重新加载 在重命名的时候传给开关页面 */
	static public final int HANDLER_RELOAD=999;
	
	/** 需要调用TOAST */
	static public final int HANDLER_TOAST = 1000;

	/**
	 * HANDLER_Create, HANDLER_RELOAD and HANDLER_TOAST use 998, 999 and 1000, apart from the state
	 * codes 1 to 8. New codes must not reuse any of these.
	 */
	static public final int HANDLER_Create = 998;
	/** 网关标志 */
	static public final String GATEWAY_IP = "gateway_ip";

	static public final String GATEWAY_NO = "gateway_no";

	/** 平台地址 */
	static public final String PLATFORM_IP = "platform.smarthome.example";
	static public final int PLATFORM_PORT = 10085;
	static public final String URL_PLATFORM = "http://platform.smarthome.example:10009/api/platform";

	/**是否添加相机*/
	public static  boolean isAddCamera=false;
	/**实用场景添加相机是否成功，连接成功后变成true*/
	public static boolean isAddCameraSuc=false;
	
	/** 推送服务的clientID */
	static public String PUSH_CLIENTID = "noset";
	/** 推送服务的appID */
	static public String PUSH_APPID = "noset";

}

/*
 * Gives every device type a numeric code and resolves codes back to constants. Parent groups use
 * large codes (1000, 2000, 3000) that lie outside the range of the device codes. valueOf(int)
 * returns Other for any code it does not know. getParent folds a fixed set of lights, security
 * sensors and environment sensors into their group, and leaves every other constant as it is.
 */
package com.torvelin.bean;

/**
 * 设备类型枚举
 *
 */
public enum DeviceTypeEnum {
    /**
     * 灯-父
     */
    Light(1000),
    /**
     * LightGeneral
     */
    LightGeneral(0x01),
    /**
     * 可调光系列
     */
    LightDimmable(0x0b),
    /**
     * LED
     */
    LED(0x22),
    /**
     * 窗帘
     */
    Curtain(0x02),
    /**
     * 开关
     */
    Switch(0x07),
    /**
     * 插座
     */
    Outlet(0x21),
    /**
     * 场景
     */
    Scene(0x0a),
    /**
     * IR伙伴
     */
    IRPartner(0x08),
    /**
     * 安防-父
     */
    Security(2000),
    /**
     * 烟感
     */
    SecuritySmoke(0x04),
    /**
     * 燃气感
     */
    SecurityGas(0x06),
    /**
     * 门磁
     */
    SecurityDoor(0x05),
    /**
     * 红外
     */
    SecurityInfrared(0x03),
    /**
     * 一键报警
     */
    SecurityOneKeyAlarm(0x19),
    /**
     * AlarmDevice has no case in getParent, so it is returned as itself rather than grouped under
     * Security.
     */
    AlarmDevice(28),
    /**
     * 传感器
     */
    Sensor(3000),
    /**
     * 温湿感
     */
    SensorWSD(0x0c),
    /**
     * 空气质量
     */
    SensorKQZL(0x0d),
    /**
     * 煤气警
     */
    SensorJQ(0x0e),
    /**
     * 二氧化碳、焓值、湿度传感器
     */
    SensorEYHT(0x0f),
    /**
     * 光照感
     */
    SensorGZ(0x10),
    /**
     * 温度
     */
    SensorWD(0x23),
    /**
     * 湿度
     */
    SensorSD(0x24),
    /**
     * PM25
     */
    SensorPM25(0x2f),
    /**
     * 大金空调
     */
    KT_DaJin(26),
    /**
     * 大金桃花芯
     */
    KT_DaJin_2(49),

    /**
     * 风光控制器
     */
    WindRain(27),

    /**
     * GSM报警器
     */
    GSMAlarm(29),

    /**
     * 232路由模块
     */
    RS232Router(30),

    /**
     * 温控器
     */
    TempController(31),

    /**
     * 单双控继电器
     */
    SingleDoubleControl(32),

    /**
     * IPCamera
     */
    IPCamera(37),

    /**
     * DVR
     */
    DVR(38),

    /**
     * 背景音乐主机
     */
    BGM_Yodar(40),
    /**
     * 分体式热水器
     */
    WaterHeaterSeparate(41),
    /**
     * 一体式热水器(+地热)
     */
    WaterHeaterIntegrate(42),
    /**
     * 新风
     */
    FreshAir(43),
    /**
     * 新风HiMin系列
     */
    FreshAir_HiMin(44),
    /**
     * 窗帘
     */
    WindowCover(45),
    /**
     * 中义云
     */
    ZhongYiYun(46),

    /**
     * 联动开关
     */
    LinkSwtich(100),

    /**
     * Other carries code 0 and is also what valueOf(int) falls back to, so code 0 and any unknown
     * code resolve to the same constant.
     */
    Other(0x00),
    All(10000);

    private final int devType;

    private DeviceTypeEnum(int devType) {
        this.devType = devType;
    }

    /**
     * 根据类型id获取类型枚举
     */
    public static DeviceTypeEnum valueOf(int devType) {
        for (DeviceTypeEnum dte : DeviceTypeEnum.values()) {
            if (dte.devType == devType) {
                return dte;
            }
        }
        return Other;
    }

    public int value() {
        return this.devType;
    }

    /**
     * 获取设备的父类型
     */
    public DeviceTypeEnum getParent() {
        DeviceTypeEnum deviceType = this;
        // There is no default branch, so any constant not listed keeps its own value, including
        // the parent constants themselves.
        switch (deviceType) {
            case LED:
            case LightGeneral:
            case LightDimmable:
                deviceType = DeviceTypeEnum.Light;
                break;

            case SecurityGas:
            case SecurityDoor:
            case SecuritySmoke:
            case SecurityInfrared:
            case SecurityOneKeyAlarm:
                deviceType = DeviceTypeEnum.Security;
                break;

            case SensorWD:
            case SensorSD:
            case SensorKQZL:
            case SensorPM25:
            case SensorEYHT:
                deviceType = DeviceTypeEnum.Sensor;
                break;
        }

        return deviceType;
    }

}

/*
 * A small tile that shows a device or an appliance as a scene action, with one image chosen by
 * type and the name and id of its source. The constructor fixes the small size before any bean is
 * bound. Devices and appliances get different id offsets.
 */
package com.client.view;

import android.content.Context;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.client.R;

public class ViewItemForSceneAction extends ViewBase {
    public ViewItemForSceneAction(Context context) {
        super(context, R.layout.view_item);
        // A negative size type makes the grid layout use the small tile dimensions.
        setSizeType(-1);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        // Stored before the type check, so getBean returns it whatever it is.
        this.bean = bean;
        if (bean instanceof Device) {
            Device device = (Device) bean;
            // The same 1000 offset as the device tiles, so a device keeps one id in both views.
            setId(1000 + device.getId());
            setName(device.getName());

            int resID;
            switch (device.getDevType()) {
                case Outlet:
                    // Only one image is set, and for outlets and curtains it is the closed
                    // artwork.
                    setImgResource_Open(R.mipmap.outlet_close);
                    break;

                case LED:
                case LightGeneral:
                case LightDimmable:
                    // Lights use the state-1 icon; when none is found, the light_2 default is
                    // used.
                    resID = getIconResource(device.getIconPath(), 1);
                    if (resID == 0) resID = R.mipmap.light_2;
                    setImgResource_Open(resID);
                    break;
                case Curtain:
                    setImgResource_Open(R.mipmap.curtain_close);
                    break;

                case SecurityInfrared://人体探测器
                    setImgResource_Open(R.mipmap.security_infrared_close);
                    break;
                case SecurityDoor://门磁
                    setImgResource_Open(R.mipmap.security_door_close);
                    break;
                case SecurityGas://气感
                    setImgResource_Open(R.mipmap.security_gas);
                    break;
                case SecuritySmoke://智能烟感
                    setImgResource_Open(R.mipmap.security_smoke);
                    break;
                case SecurityOneKeyAlarm://一键告警
                    setImgResource_Open(R.mipmap.security_onekey_alarm);
                    break;
                case SensorWD://温度
                    setImgResource_Open(R.mipmap.sensor_temprature);
                    break;
                case SensorSD://湿度
                    setImgResource_Open(R.mipmap.sensor_humidity);
                    break;
                case SensorEYHT://二氧化碳浓度
                    setImgResource_Open(R.mipmap.sensor_co2);
                    break;
                case SensorKQZL://空气质量
                    setImgResource_Open(R.mipmap.sensor_voc);
                    break;
                case SensorPM25://PM2.5
                    // PM2.5 reuses the air-quality icon.
                    setImgResource_Open(R.mipmap.sensor_voc);
                    break;

                default:
                    // Other device types keep the layout's default image.
                    break;
            }
        } else {
            // Any bean that is not a Device must be an Appliance, or the cast throws
            // ClassCastException; a null bean gets past the cast and fails at getId.
            Appliance appliance = (Appliance) bean;
            // Appliance ids are offset by 100000; for example, appliance 7 becomes 100007, while
            // device 7 becomes 1007.
            setId(100000 + appliance.getId());
            setName(appliance.getName());

            // Only TVs and air conditioners get an icon; other appliance types keep the default.
            switch (appliance.getAppliancesType()) {
                case TV://电视
                    setImgResource_Open(R.mipmap.icon_tv);
                    break;
                case AirConditioning://空调
                    setImgResource_Open(R.mipmap.icon_condition);
                    break;

                default:
                    break;
            }
        }
    }
}

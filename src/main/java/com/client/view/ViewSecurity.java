/*
 * A tile for security devices. setBean sets the id, name and icons by type. Door and motion
 * sensors show their real open or closed state with two images. One-key alarm, gas and smoke
 * sensors have one image and are always shown as open. The fault flag follows the device's real
 * status for every type.
 */
package com.client.view;

import android.content.Context;

import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.client.R;

public class ViewSecurity extends ViewBase {
    public ViewSecurity(Context context) {
        super(context, R.layout.view_device);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        // Non-device beans are ignored and the bean field is left unchanged.
        if (bean instanceof Device) {
            this.bean = bean;
            Device device = (Device) bean;
            setId(1000 + device.getId());
            setName(device.getName());

            switch (device.getDevType()) {
                case SecurityInfrared://人体探测器
                    setImgResource_Open(R.mipmap.security_infrared_open);
                    setImgResource_Close(R.mipmap.security_infrared_close);
                    setStatus(device.getStatus());
                    break;
                case SecurityDoor://门磁
                    setImgResource_Open(R.mipmap.security_door_open);
                    setImgResource_Close(R.mipmap.security_door_close);
                    setStatus(device.getStatus());
                    break;
                case SecurityOneKeyAlarm://一键告警
                    setImgResource_Open(R.mipmap.security_onekey_alarm);
                    // Forced to Open, so the single open image is shown whatever status the device
                    // reports.
                    setStatus(DeviceStatus.Open);
                    break;
                case SecurityGas://气感
                    setImgResource_Open(R.mipmap.security_gas);
                    setStatus(DeviceStatus.Open);
                    break;
                case SecuritySmoke://智能烟感
                    setImgResource_Open(R.mipmap.security_smoke);
                    setStatus(DeviceStatus.Open);
                    break;
                // Other types get only the id, name and fault flag, with no images or status.
                default:
                    break;
            }

            // The fault check reads the real status, even for types whose shown status was forced
            // to Open.
            setFaultStatus(device.getStatus() == DeviceStatus.Fault);
        }
    }
}

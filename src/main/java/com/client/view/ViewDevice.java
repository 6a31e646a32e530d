/*
 * The default device tile. setBean gives it an id, a name, open and closed icons chosen by device
 * type, and the device's status and fault flag. Subclasses reuse the layout-taking constructor to
 * keep this binding with a different layout.
 */
package com.client.view;

import android.content.Context;

import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.client.R;

public class ViewDevice extends ViewBase {
    public ViewDevice(Context context) {
        super(context, R.layout.view_device);
    }

    public ViewDevice(Context context, int layoutID) {
        super(context, layoutID);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        // Non-device beans are ignored completely; the bean field keeps its old value.
        if (bean instanceof Device) {
            this.bean = bean;
            Device device = (Device) bean;
            // Device tiles use ids of 1000 plus the device id; for example, device 12 becomes
            // 1012.
            setId(1000 + device.getId());
            setName(device.getName());

            int resID;
            switch (device.getDevType()) {
                case Outlet:
                    setImgResource_Open(R.mipmap.outlet_open);
                    setImgResource_Close(R.mipmap.outlet_close);
                    break;

                case LED:
                case Scene:
                case LightGeneral:
                case LightDimmable:
                case BGM_Yodar:
                    // Icon state 2 is the open image and state 1 the closed one; a result of 0
                    // means no icon was found, so the default light image is used.
                    resID = getIconResource(device.getIconPath(), 2);
                    if (resID == 0) resID = R.mipmap.light_2;
                    setImgResource_Open(resID);
                    resID = getIconResource(device.getIconPath(), 1);
                    if (resID == 0) resID = R.mipmap.light_1;
                    setImgResource_Close(resID);
                    break;
                // Curtains also get a pause image besides open and closed.
                case Curtain:
                    setImgResource_Open(R.mipmap.curtain_open);
                    setImgResource_Close(R.mipmap.curtain_close);
                    setImgResource_Pause(R.mipmap.curtain_pause);
                    break;

                default:
                    // Other types get one icon, looked up without a state, and only the open image
                    // is set.
                    resID = getIconResource(device.getIconPath());
                    if (resID == 0) resID = R.mipmap.light_1;
                    setImgResource_Open(resID);
                    break;
            }

            // Status is applied after the images, so the matching icon can be shown.
            setStatus(device.getStatus());
            setFaultStatus(device.getStatus() == DeviceStatus.Fault);
        }
    }
}

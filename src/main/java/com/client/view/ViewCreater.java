/*
 * Picks the tile view that shows a bean. create builds the view and binds the bean, and getClass
 * returns the class that create would build for the same bean without building it. Both methods
 * repeat the same decision, so a change to one must be mirrored in the other. Devices are split by
 * type, and Scene, Appliance and SmartScene2 beans get their own views. Anything else gets a
 * ViewItem.
 */
package com.client.view;

import android.content.Context;

import com.client.activity.App;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.Scene;
import com.torvelin.bean.SmartScene2;

public class ViewCreater {
    public static ViewBase create(Context context, Object bean) {
        ViewBase view;
        // Devices are split by type; non-device beans are tested in order after this block.
        if (bean instanceof Device) {
            Device dev = (Device) bean;
            switch (dev.getDevType()) {
                case LightDimmable:
                    // When AppType is 3, dimmable lights get the plain device tile instead of the
                    // brightness slider.
                    if (App.AppType == 3)
                        view = new ViewDevice(context);
                    else
                        view = new ViewBrightness(context);
                    break;

                // All five environment sensor types share one sensor tile.
                case SensorWD:
                case SensorSD:
                case SensorKQZL:
                case SensorEYHT:
                case SensorPM25:
                    view = new ViewSensor(context);
                    break;

                // All five security types share one security tile, which picks icons per type
                // itself.
                case SecurityDoor:
                case SecurityGas:
                case SecuritySmoke:
                case SecurityInfrared:
                case SecurityOneKeyAlarm:
                    view = new ViewSecurity(context);
                    break;

                // Any other device type, such as outlets and curtains, uses the generic device
                // tile.
                default:
                    view = new ViewDevice(context);
                    break;
            }
        } else if (bean instanceof Scene)
            view = new ViewScene(context);
        else if (bean instanceof Appliance)
            view = new ViewAppliances(context);
        else if (bean instanceof SmartScene2)
            view = new ViewSmart(context);
        else
            view = new ViewItem(context);
        // The bean is bound only after construction, so each subclass's setBean sets its id, name
        // and icons.
        view.setBean(bean);
        return view;
    }

    /**
     * The result must match the class that create returns for the same bean, so callers can check
     * whether an existing view fits before building one.
     */
    public static Class getClass(Object bean) {
        Class c;
        if (bean instanceof Device) {
            Device dev = (Device) bean;
            switch (dev.getDevType()) {
                case LightDimmable:
                    // The same AppType 3 rule as in create.
                    if (App.AppType == 3)
                        c = ViewDevice.class;
                    else
                        c = ViewBrightness.class;
                    break;

                case SensorWD:
                case SensorSD:
                case SensorKQZL:
                case SensorEYHT:
                case SensorPM25:
                    c = ViewSensor.class;
                    break;

                case SecurityDoor:
                case SecurityGas:
                case SecuritySmoke:
                case SecurityInfrared:
                case SecurityOneKeyAlarm:
                    c = ViewSecurity.class;
                    break;

                default:
                    c = ViewDevice.class;
                    break;
            }
        } else if (bean instanceof Scene)
            c = ViewScene.class;
        else if (bean instanceof Appliance)
            c = ViewAppliances.class;
        else if (bean instanceof SmartScene2)
            c = ViewSmart.class;
        else
            c = ViewItem.class;
        return c;
    }
}

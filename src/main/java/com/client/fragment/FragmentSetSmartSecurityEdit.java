/*
 * Configures a smart security scene: scene mode 1, with Alarming linkages in the first list and
 * Disarming linkages in the second. The sensor carries no editable value, so both sensor-value
 * hooks do nothing.
 */
package com.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.LinkageActionType;
import com.torvelin.bean.SmartSensor2;
import com.torvelin.client.R;

/**
 * 设置智能安防
 */
public class FragmentSetSmartSecurityEdit extends FragmentSetSmartBase {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutResource = R.layout.fragment_set_smart_security_edit;
        sceneMode = 1;
        actionType1 = LinkageActionType.Alarming;
        actionType2 = LinkageActionType.Disarming;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void loadSensorValue() {}

    @Override
    protected void loadLinkages() {
        // The alarm linkage list is always loaded, whatever the sensor is.
        loadLinkages(actionType1, R.id.id_lay_content_1);
        // With no sensor chosen, the second section's visibility is left as the layout defines it.
        if (sensorBean != null) {
            Device device = clientCore.findDevice(sensorBean.getDeviceID());
            // A sensor that is not found in the device cache, or is of any other type, hides the
            // disarm section and loads no disarm linkages.
            if (device != null && (device.getDevType() == DeviceTypeEnum.SecurityDoor
                    || device.getDevType() == DeviceTypeEnum.SecurityInfrared)) {
                // 门磁、红外设备才显示撤防联动
                rootView.findViewById(R.id.id_lay_title_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.id_lay_content_2).setVisibility(View.VISIBLE);
                loadLinkages(actionType2, R.id.id_lay_content_2);
            } else {
                rootView.findViewById(R.id.id_lay_title_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.id_lay_content_2).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initSensorValue(SmartSensor2 smartSensor, Device sensor) {}
}

/*
 * Shows one category of controls chosen by a type ID passed in the fragment arguments, and fills a
 * scroll view with either appliances or a filtered slice of the shared device list. loadData
 * clears the previous rows, selects the data source, and then asks the controller for the status
 * of all devices. isShow is the single filter for which device types belong to each type ID. It is
 * used both for the initial load and for devices that arrive later through addNewDevice.
 */
package com.client.fragment;

import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.view.ViewGroupLayout;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Yodar;
import com.torvelin.client.R;
import com.torvelin.managebll.ApplianceBLL;

import java.util.ArrayList;

/**
 * Description: 设备详细列表
 */
public class FragmentMainTypeSingle extends FragmentDevice {
    /**
     * Argument keys the caller puts in the fragment's Bundle. TypeName only sets the title; TypeID
     * selects both the data source and the isShow filter.
     */
    public static final String args_TypeName = "TypeName";
    public static final String args_TypeID = "TypeID";
    private ScrollView scrollView;
    private int typeID;

    @Override
    public void loadData() {
        // A missing TypeID gives 0, which isShow maps to the LightGeneral, LightDimmable, LED,
        // Curtain, Outlet and BGM_Yodar group.
        typeID = getArguments().getInt(args_TypeID, 0);
        String typeName = getArguments().getString(args_TypeName, "控制设备");

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(typeName);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Both the view container and viewTable are cleared before rows are added again, so
        // calling loadData a second time does not show duplicate rows.
        scrollView.removeAllViews();
        viewTable.clear();
        // The static bgIndex is set before any row is added, and every ViewGroupLayout shares it.
        ViewGroupLayout.bgIndex = typeID;
        // With an empty device list nothing is added, not even appliances, and no status query is
        // sent.
        if (clientCore.deviceList.size() != 0) {
            // Type ID 3 takes its rows from ApplianceBLL, not from the device list, so the case 3
            // branch of isShow is not used in this path.
            if (typeID == 3) {
                loadData_Appliance();
            } else {
                loadData_Device();
            }
            requestFocusToFirst(scrollView);
            Log.i(this.getClass().getName(), "查询全部设备状态");
            clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
        }
    }


    private void loadData_Device() {
        for (Device device : clientCore.deviceList) {
            if (isShow(device)) {
                addBean(device, scrollView);
                // Yodar music devices also get a query through mYodarControl, but only when
                // findDeviceEx returns a Yodar record for the same ID.
                if (device.getDevType() == DeviceTypeEnum.BGM_Yodar) {
                    Yodar yodar = clientCore.findDeviceEx(device.getId(), Yodar.class);
                    if (yodar != null)
                        clientCore.mYodarControl.query(yodar);
                }
            }
        }
        Log.i(tag, "查询全部设备状态");
        clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
    }

    private void loadData_Appliance() {
        ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
        // Appliances are added as returned, with no isShow filtering.
        ArrayList<Appliance> appliances = applianceBLL.getAppliances();
        for (Appliance appliance : appliances) {
            addBean(appliance, scrollView);
        }
    }

    /**
     * Maps typeID to the device types it accepts: 0 is the light, curtain, outlet and Yodar group,
     * 1 is sensors, 2 is security devices, and 3 is IPCamera and DVR.
     */
    private boolean isShow(Device device) {
        boolean show = true;
        switch (typeID) {
            case 0:
                switch (device.getDevType()) {
                    case LightGeneral:
                    case LightDimmable:
                    case LED:
                    case Curtain:
                    case Outlet:
                    case BGM_Yodar:
                        show = true;
                        break;
                    default:
                        show = false;
                        break;
                }
                break;
            case 1:
                switch (device.getDevType()) {
                    case SensorWD:
                    case SensorSD:
                    case SensorKQZL:
                    case SensorPM25:
                    case SensorEYHT:
                        show = true;
                        break;
                    default:
                        show = false;
                        break;
                }
                break;
            case 2:
                switch (device.getDevType()) {
                    case SecurityGas:
                    case SecurityDoor:
                    case SecuritySmoke:
                    case SecurityInfrared:
                    case SecurityOneKeyAlarm:
                        show = true;
                        break;
                    default:
                        show = false;
                        break;
                }
                break;
            case 3:
                switch (device.getDevType()) {
                    case IPCamera:
                    case DVR:
                        show = true;
                        break;
                    default:
                        show = false;
                        break;
                }
                break;
            // A type ID outside 0 to 3 hides every device.
            default:
                show = false;
                break;
        }
        return show;
    }


    @Override
    protected void addNewDevice(Object bean) {
        // Beans that are not a Device are ignored. With typeID 3, an IPCamera or DVR added later
        // appears next to the appliances loaded at startup.
        if (bean instanceof Device) {
            Device device = (Device) bean;
            if (isShow(device))
                addBean(bean, (ScrollView) rootView.findViewById(R.id.scrollView));
        }
    }

}

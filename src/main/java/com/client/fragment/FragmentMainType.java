/*
 * Groups all known devices and stored appliances by type into five sections in the scroll view.
 * loadData refreshes the core's device list and shows only a "类型" title if it is empty. Otherwise
 * it gives each appliance its IR partner's status, creates the group headers and places each
 * device by getGroupID. Every appliance goes into the appliance group, then the first view gets
 * focus and the status of all devices is queried. addNewDevice places a bean that arrives later by
 * the same rules.
 */
package com.client.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.view.ViewGroupLayout;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.managebll.ApplianceBLL;

import java.util.ArrayList;

/**
 * 类型 界面
 */
public class FragmentMainType extends FragmentDevice {

    /**
     * Group IDs are indexes into this array; getGroupID and applianceIndex rely on this order, and
     * the last entry collects unlisted types.
     */
    private final String groups[] = {"控制设备", "传感设备", "安防设备", "家电", "其他"};    //index 3 is Appliance
    private final int applianceIndex = 3;

    @Override
    public void loadData() {

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.removeAllViews();
        viewTable.clear();

        clientCore.refreshDeviceList();
        ArrayList<Device> list = clientCore.deviceList;
        // With no devices, appliances are not shown either, even if some are stored.
        if (list == null || list.size() == 0) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText("类型");

        } else {

            //家电
            ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
            ArrayList<Appliance> listAppliance = applianceBLL.getAppliances();
            for (Appliance appliance : listAppliance) {
                Device dev = clientCore.findDevice(appliance.getIrPartnerID());
                // Appliances whose partner is not found keep their stored status but are still
                // listed below.
                if (dev != null) {
                    //更新设备状态
                    appliance.setStatus(dev.getStatus());
                }
            }

            txtTitle.setVisibility(View.GONE);

            //分组
            for (int i = 0; i < groups.length; i++) {
                // A header is added for every non-empty name, whether or not any bean ends up in
                // that group.
                if (!TextUtils.isEmpty(groups[i]))
                    ViewGroupLayout.addGroup(getActivity(), i, groups[i], scrollView);
            }

            for (Device dev:list) {
                int groupID = getGroupID(dev.getDevType());
                if (groupID == -1) continue;
                addBean(dev,groupID,groups[groupID],scrollView);
            }

            //家电
            for (Appliance appliance:listAppliance) {
                addBean(appliance,applianceIndex,groups[applianceIndex],scrollView);
            }

            requestFocusToFirst(scrollView);

            //query
            Log.i(this.getClass().getName(),"查询全部设备状态");
            clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
        }
    }

    @Override
    protected void addNewDevice(Object bean) {
        View txtTitle = rootView.findViewById(R.id.txtTitle);
        // A first bean that arrives while the list was empty hides the placeholder title.
        if (txtTitle.getVisibility() != View.GONE) txtTitle.setVisibility(View.GONE);

        if (bean instanceof Device) {
            Device dev = (Device) bean;
            int groupID = getGroupID(dev.getDevType());
            if (groupID != -1) addBean(bean,groupID,groups[groupID],(ScrollView)rootView.findViewById(R.id.scrollView));
        } else {
            // Any bean that is not a Device is placed in the appliance group.
            addBean(bean,applianceIndex,groups[applianceIndex],(ScrollView)rootView.findViewById(R.id.scrollView));
        }
    }

    private int getGroupID(DeviceTypeEnum deviceTypeEnum) {
        int groupID = -1;

        // Scene, IRPartner, IPCamera and DVR return -1 and are not shown; any type not listed here
        // goes to index 4, "其他".
        switch (deviceTypeEnum) {
            case Scene:
            case IRPartner:
            case IPCamera:
            case DVR:
                groupID = -1;
                break;
            case LED:
            case LightGeneral:
            case LightDimmable:
            case Curtain:
            case Outlet:
            case BGM_Yodar:
                groupID = 0;
                break;
            case SensorWD:
            case SensorSD:
            case SensorKQZL:
            case SensorPM25:
            case SensorEYHT:
                groupID = 1;
                break;
            case SecurityGas:
            case SecurityDoor:
            case SecuritySmoke:
            case SecurityInfrared:
            case SecurityOneKeyAlarm:
                groupID = 2;
                break;
            default:
                groupID = groups.length - 1;
                break;
        }

        return groupID;
    }
}

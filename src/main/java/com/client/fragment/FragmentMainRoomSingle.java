/*
 * Shows the devices of one room as views in a scroll view. The room ID and name come from the
 * fragment arguments. loadData clears earlier views and adds every device in that room except
 * scene, IR partner, camera and DVR types. It then adds stored appliances whose IR partner device
 * is in the room, focuses the first view and asks the controller for the status of all devices.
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
 * 房间单设备界面
 */
public class FragmentMainRoomSingle extends FragmentDevice {
    /**
     * "RoomID" int
     */
    public static final String args_RoomID="RoomID";
    /**
     * "RoomName" String
     */
    public static final String args_RoomName="RoomName";
    private int roomID;
    private String roomName;

    @Override
    public void loadData() {
        // If the argument is missing the room is 0, and addNewDevice only adds new beans while
        // roomID is 0.
        roomID=getArguments().getInt(args_RoomID,0);
        roomName=getArguments().getString(args_RoomName,"未分配");

        TextView txtTitle=(TextView)rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(roomName);

        ScrollView scrollView=(ScrollView)rootView.findViewById(R.id.scrollView);
        scrollView.removeAllViews();
        viewTable.clear();

        // The room ID is also used as the background image index for views added after this point.
        ViewGroupLayout.bgIndex=roomID;

        // With no devices loaded, nothing is added, not even appliances, and no status query is
        // sent, so the scroll view stays empty after the clear above.
        if (clientCore.deviceList.size()!=0) {
            for (Device dev:clientCore.deviceList) {
                //过滤设备
                if (dev.getRoomID()!=roomID || dev.getDevType()==DeviceTypeEnum.Scene ||
                        dev.getDevType()==DeviceTypeEnum.IRPartner ||
                        dev.getDevType()==DeviceTypeEnum.IPCamera ||
                        dev.getDevType()==DeviceTypeEnum.DVR ) continue;

                addBean(dev,scrollView);
                // Each music device shown also gets its own state query, but only when the core
                // finds its extended Yodar object.
                if (dev.getDevType()==DeviceTypeEnum.BGM_Yodar){
                    Yodar yodar=clientCore.findDeviceEx(dev.getId(),Yodar.class);
                    if (yodar!=null) clientCore.mYodarControl.query(yodar);
                }
            }

            //加家电
            ApplianceBLL applianceBLL=new ApplianceBLL(getActivity());
            ArrayList<Appliance> list=applianceBLL.getAppliances();
            for (Appliance appliance:list) {
                // An appliance is placed by the room of its IR partner device, so appliances whose
                // partner is not found are left out.
                Device dev=clientCore.findDevice(appliance.getIrPartnerID());
                if (dev!=null && dev.getRoomID()==roomID){
                    //更新设备状态
                    appliance.setStatus(dev.getStatus());

                    addBean(appliance,scrollView);
                }
            }

            requestFocusToFirst(scrollView);

            //query
            Log.i(this.getClass().getName(),"查询全部设备状态");
            clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
        }
    }

    @Override
    protected void addNewDevice(Object bean) {
        //只允许添加无房间的
        if (roomID==0) {
            // New beans are not checked for room here, so in room 0 any new device or appliance is
            // appended.
            addBean(bean,(ScrollView)rootView.findViewById(R.id.scrollView));
        }
    }
}

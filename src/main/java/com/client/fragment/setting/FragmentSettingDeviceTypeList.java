/*
 * Shows one settings row per device type, each with the number of such devices, and rebuilds the
 * list on every resume. Counts come from the client core's device list, except for cameras, whose
 * count is a stored config value. Tapping a row opens FragmentSettingDeviceList through
 * ActivityFrame with the chosen type in the bundle. The add button opens a selection dialog that
 * either swaps in the device registration fragment or starts the camera settings screen.
 */
package com.client.fragment.setting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogSelectStringItem;
import com.client.fragment.BaseFragment;
import com.client.fragment.FragmentDeviceRegisterStep1;
import com.client.fragment.FragmentSetCamera;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组件设备列表
 */
public class FragmentSettingDeviceTypeList extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView and filled by loadData, so loadData may only run once the view
     * exists; onResume follows onCreateView, which guarantees this.
     */
    private ListView listView;
    //名称
    private String[] names = {"普通灯光", "可调灯光", "LED", "窗帘", "插座", "温度传感器", "湿度传感器", "空气质量", "二氧化碳", "PM2.5", "红外探测器", "燃气探测器", "烟雾探测器",
            "门磁探测器", "一键报警", "红外伴侣", "背景音乐", "硬盘录像机", "摄像机"};
    /**
     * Parallel to names: types[i] is the type shown in row i. Both arrays must keep the same
     * length and order, because loadData walks names.length and onItemClick indexes types by row
     * position.
     */
    //类型
    private DeviceTypeEnum[] types = {DeviceTypeEnum.LightGeneral, DeviceTypeEnum.LightDimmable, DeviceTypeEnum.LED, DeviceTypeEnum.Curtain, DeviceTypeEnum.Outlet,
            DeviceTypeEnum.SensorWD, DeviceTypeEnum.SensorSD, DeviceTypeEnum.SensorKQZL, DeviceTypeEnum.SensorEYHT, DeviceTypeEnum.SensorPM25,
            DeviceTypeEnum.SecurityInfrared, DeviceTypeEnum.SecurityGas, DeviceTypeEnum.SecuritySmoke, DeviceTypeEnum.SecurityDoor, DeviceTypeEnum.SecurityOneKeyAlarm, DeviceTypeEnum.IRPartner,
            DeviceTypeEnum.BGM_Yodar, DeviceTypeEnum.DVR, DeviceTypeEnum.IPCamera};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_listview_add, container, false);

        ((TextView) rootView.findViewById(R.id.txtTitle)).setText("组件设备");

        View btnBack = rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        TextView btnAdd = (TextView) rootView.findViewById(R.id.btnAdd);
        btnAdd.setText("+ 添加设备");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here, not in onCreateView, refreshes the counts each time the user comes back
        // from a screen started from this list.
        loadData();
    }

    private void loadData() {
        List<Map<String, String>> list = new ArrayList<>();
        // Walks names, not types, so any extra entry in names would throw ArrayIndexOutOfBounds at
        // types[i].
        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            Map<String, String> map = new HashMap<>(2);
            map.put("name", name);

            int count = getTypeCount(types[i]);
            // Zero is shown as an empty string, so the count cell stays blank; three matching
            // devices show "3".
            map.put("count", count > 0 ? String.valueOf(count) : "");

            list.add(map);
        }

        // The "name" and "count" keys map in order onto txtName and txtCount of each row layout.
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                list,
                R.layout.item_text_line_count,
                new String[]{"name", "count"},
                new int[]{R.id.txtName, R.id.txtCount}
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private int getTypeCount(DeviceTypeEnum type) {
        int count;
        // Cameras are not counted from the device list; the "cameraCount" config value is used
        // instead, defaulting to 0 when unset.
        if (type == DeviceTypeEnum.IPCamera) {
            count = Config.getInt(getActivity(), "cameraCount", 0);
        }
        else {
            App app = (App) getActivity().getApplication();
            ClientBLLCore bllCore = app.getClientCore();
            count = 0;
            // This linear scan runs once per row, so one loadData walks the whole device list for
            // each of the 18 non-camera types.
            for (Device device : bllCore.deviceList) {
                if (device.getDevType() == type) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes types directly, which relies on the adapter rows being built in
        // the same order as the arrays.
        DeviceTypeEnum type = types[position];
        Bundle bundle = new Bundle(1);
        // The type travels as its enum constant name, so the receiving fragment gets a string
        // rather than the enum.
        bundle.putString("deviceType", type.name());
        ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingDeviceList.class, bundle);
    }

    private void showAddDialog() {
        DialogSelectStringItem dialog = new DialogSelectStringItem();
        Bundle bundle = new Bundle(3);
        bundle.putString("Title", "请选择类型：");

        ArrayList<String> displayList = new ArrayList<>(2);
        displayList.add("智能设备");
        displayList.add("硬盘录像机");
        bundle.putStringArrayList("Display", displayList);

        ArrayList<Integer> idList = new ArrayList<>(3);
        idList.add(0);
        idList.add(1);
        idList.add(2);
        bundle.putIntegerArrayList("ID", idList);

        dialog.setArguments(bundle);
        dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int id, String display, int position) {
                // Only ids 0 and 1 have actions; selecting any other id does nothing.
                switch (id) {
                    case 0:
                        Fragment fragment = new FragmentDeviceRegisterStep1();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // Replacing the content of fragment_container and adding the transaction
                        // to the back stack lets Back return to this list.
                        transaction.replace(R.id.fragment_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                    case 1:
                        Bundle b = new Bundle(1);
                        b.putInt("deviceID", -1);
                        ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, "大华NVR", FragmentSetCamera.class, b);
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

}

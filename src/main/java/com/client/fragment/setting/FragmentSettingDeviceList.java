/*
 * Lists the devices of the one type passed in the "deviceType" argument and lets the user open
 * each one's settings or delete it. IP cameras are read from local Config entries, and each is
 * turned into a Device whose MAC field holds the camera serial; every other type is read through
 * DeviceBLL. A click picks the edit fragment from the device's type and passes either the camera
 * serial or the device ID. Deleting a camera only edits the local serial set and reloads at once,
 * while other devices go through a delete request whose response, matched by command ID, comes
 * back through the handler.
 */
package com.client.fragment.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.fragment.BaseFragment;
import com.client.fragment.FragmentSetCamera;
import com.client.fragment.FragmentSetName_Room;
import com.client.fragment.FragmentSetName_Room_Icon_Schedule;
import com.client.fragment.FragmentSetName_Room_Schedule;
import com.client.fragment.FragmentSetSecurity_AlwayOpen;
import com.client.fragment.FragmentSetSecurity_CanClose;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.DeviceTypeBLL;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 设备列表界面
public class FragmentSettingDeviceList extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ManageResponseListener {
    private ClientBLLCore clientCore = null;// 客户端核心类
    /**
     * Set once in onCreateView from the arguments and used by loadData, the click handler and the
     * delete dialog.
     */
    private DeviceTypeEnum devType;
    /**
     * Rebuilt by each loadData; its indexes match the list rows used by the click handlers.
     */
    private List<Device> deviceList;
    /**
     * Command ID of the last delete request; only a response carrying this ID is handled.
     */
    private int deleteSessionID;
    private ListView listView;

    // 消息
    private static final int MSG_DELETE_RESULT = 0; // 数据库操作返回

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Hidden for every message, so a failed delete also clears the progress indicator.
                hideProgress();

                switch (msg.what) {
                    case MSG_DELETE_RESULT:
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "删除失败",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        String type = bundle.getString("deviceType");
        // valueOf needs the exact enum constant name: a null string throws NullPointerException
        // and an unknown name throws IllegalArgumentException.
        devType = DeviceTypeEnum.valueOf(type);

        View view = inflater.inflate(R.layout.fragment_setting_listview,
                container, false);

        // 根据设备类型获取标题
        DeviceTypeBLL bll = new DeviceTypeBLL(getActivity());
        // The screen title comes from the type's description, not from a fixed string.
        String typeName = bll.getDesc(devType);

        // 显示标题
        TextView textView = (TextView) view.findViewById(R.id.txtTitle);
        textView.setText(typeName);

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // 取得核心类，添加事件监听
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();

        if (clientCore != null) {
            // Paired with removal in onDestroy so the manager stops calling back after this
            // fragment is destroyed.
            clientCore.Manager.addManageResponseListener(this);
        }

        listView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the edit activities started from this
        // list.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
        }
    }

    /**
     * 加载设备列表
     */
    private void loadData() {
        // Cameras are not read through DeviceBLL; getIPCamera fills deviceList from Config
        // instead.
        if (devType == DeviceTypeEnum.IPCamera) {
            getIPCamera();
        } else {
            DeviceBLL bll = new DeviceBLL(
                    getActivity());
            deviceList = bll.getDevicesByType(devType);
        }

        List<Map<String, String>> list = new ArrayList<>();
        // deviceList must be set by one branch above before this loop.
        for (Device device : deviceList) {
            Map<String, String> map = new HashMap<>(1);
            map.put("name", device.getName());
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
                R.layout.item_text_line, new String[]{"name"},
                new int[]{R.id.txt});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void getIPCamera() {
        // A missing set gives null and an empty list; each serial in the set becomes one row, in
        // the set's iteration order.
        Set<String> set = Config.getStringSet(getActivity(), "cameraSet", null);

        if (set == null) {
            deviceList = new ArrayList<>(0);
        } else {
            deviceList = new ArrayList<>(set.size());

            for (String sn : set) {
                Device device = new Device();
                // The display name is stored under the serial plus "_name"; when it is absent the
                // default camera name is used.
                device.setName(Config.getString(getActivity(), sn + "_name",
                        "摄像机"));
                // The serial goes into the MAC field because these Device objects have no database
                // ID; clicks and deletes read it back from there.
                device.setMac(sn);
                device.setDevType(devType);

                deviceList.add(device);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Device device = deviceList.get(position);

        Class<?> fragment;
        // Each group of types opens its own settings fragment; any type not listed, IP cameras
        // included, falls to the name and room fragment.
        switch (device.getDevType()) {
            case LED:
            case LightGeneral:
            case LightDimmable:
                fragment = FragmentSetName_Room_Icon_Schedule.class;
                break;

            case Outlet:
            case Curtain:
                fragment = FragmentSetName_Room_Schedule.class;
                break;

            case SecurityGas:
            case SecuritySmoke:
            case SecurityOneKeyAlarm:
                fragment = FragmentSetSecurity_AlwayOpen.class;
                break;

            case SecurityDoor:
            case SecurityInfrared:
                fragment = FragmentSetSecurity_CanClose.class;
                break;

            case DVR:
                fragment = FragmentSetCamera.class;
                break;

            default:
                fragment = FragmentSetName_Room.class;
                break;
        }

        Bundle bundle = new Bundle(1);
        // Cameras are identified by serial under "cameraSerial"; every other device by its
        // database ID under "deviceID".
        if (devType == DeviceTypeEnum.IPCamera) {
            bundle.putString("cameraSerial", device.getMac());
        } else {
            bundle.putInt("deviceID", device.getId());
        }

        ActivityFrame.startActivity(getActivity(),
                ActivitySettingEditBase.class, device.getName(), fragment,
                bundle);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Device device = deviceList.get(position);
        if (device != null) {
            showDeleteDialog(device);
        }

        // Returning true consumes the long press so no click follows it.
        return true;
    }

    /**
     * 删除确认对话框
     *
     * @param device 删除目标对象
     */
    private void showDeleteDialog(final Device device) {
        DialogConfirm dialog = new DialogConfirm();

        Bundle bundle = new Bundle(1);
        // IR partners get a longer warning that their related appliances are deleted with them.
        if (device.getDevType() == DeviceTypeEnum.IRPartner) {
            bundle.putString("Title", "确定要删除吗？\n删除红外伴侣会同时删除相关的家电!!!");
        } else {
            bundle.putString("Title", "确定要删除吗？");
        }

        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A camera has no Device row: its serial is taken out of "cameraSet" here.
                if (devType == DeviceTypeEnum.IPCamera) {
                    Set<String> set = Config.getStringSet(getActivity(), "cameraSet", null);
                    if (set != null && set.remove(device.getMac())) {
                        Config.putStringSet(getActivity(), "cameraSet", set);
                    }
                    // The list is reloaded at once because this branch sends no request and so
                    // gets no response message.
                    loadData();
                    return;
                }
                // Without a core no request can be sent, so the failure toast is shown and no
                // progress is started.
                if (clientCore == null) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                    return;
                }
                showProgress();

                // Stored before sending so onRspDelete can tell this response from any other
                // delete response.
                deleteSessionID = clientCore.getCommandID();

                // 删除数据
                final String table = "Device";
                final String[] whereCols = new String[]{"ID"};
                final Object[] whereVals = new Object[]{device.getId()};
                clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols,
                        whereVals);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    //====================================================
    // 通信接口
    //====================================================
    @Override
    public void onRspInsert(Object sender, long commandID, boolean success,
                            String errorInfo) {

    }

    @Override
    public void onRspUpdate(Object sender, long commandID, boolean success,
                            String errorInfo) {

    }

    @Override
    public void onRspDelete(Object sender, long commandID_, boolean success,
                            String errorInfo) {
        // A matching success reloads the list through the handler; a matching failure shows the
        // long failure toast.
        if (commandID_ == deleteSessionID) {
            Message msg = new Message();
            msg.what = MSG_DELETE_RESULT;
            msg.obj = success;
            handler.sendMessage(msg);
        }
    }
}

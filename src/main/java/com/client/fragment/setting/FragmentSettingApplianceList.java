/*
 * Shows one settings list that merges the air conditioners held in the client core's device list
 * with the other home appliances read through ApplianceBLL, and lets the user open, delete or add
 * them. Each resume rebuilds both the merged object list and the name rows from it, so a row's
 * position always picks the same object. A long press opens a confirm dialog that sends a delete
 * request through the core's manager and stores its command ID. The matching response callback
 * posts a message to the handler, which hides the progress indicator and reloads on success or
 * shows a toast on failure. Adding first asks the user to choose an IR partner device, then opens
 * the edit screen in add mode.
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
import com.client.dialog.DialogSelectStringItem;
import com.client.fragment.BaseFragment;
import com.client.fragment.FragmentSetAppliancesEdit;
import com.client.fragment.FragmentSetName_Room;
import com.torvelin.bean.AirConditioning;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSettingApplianceList extends BaseFragment implements
        AdapterView.OnItemClickListener, ManageResponseListener,
        AdapterView.OnItemLongClickListener {
    private ClientBLLCore clientCore = null;// 客户端核心类
    private ListView listView;
    /**
     * Command IDs of the last requests sent; a response is acted on only when its command ID
     * equals the stored value, so a newer delete replaces the older one being waited for.
     */
    private int addSessionID, updateSessionID, deleteSessionID;
    /**
     * Holds AirConditioning objects first and then Appliance objects; index i is the object shown
     * at list position i, and the click handlers rely on that.
     */
    private List<Object> applianceList;

    // 消息
    private static final int MSG_ADD_RESULT = 0, // 数据库操作返回
            MSG_DELETE_RESULT = 1,
            MSG_UPDATE_RESULT = 2;

    /**
     * Response callbacks do not touch the views themselves: they post a message here, and the
     * result is handled in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Runs before the switch, so the progress shown when the request was sent is
                // hidden for every message code, success or failure.
                hideProgress();

                switch (msg.what) {
                    case MSG_ADD_RESULT:
                        // msg.obj is the boxed success flag set in the matching onRsp callback; a
                        // cast failure would be caught below and only logged.
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "添加失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case MSG_DELETE_RESULT:
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "删除失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case MSG_UPDATE_RESULT:
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "更新失败",
                                    Toast.LENGTH_SHORT).show();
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
        // The inflated view below is returned instead of anything the base class builds.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_listview_add, container,
                false);

        TextView textView = (TextView) view.findViewById(R.id.txtTitle);
        textView.setText("家用电器");

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        TextView btnAdd = (TextView) view.findViewById(R.id.btnAdd);
        btnAdd.setText("+ 新建家电");
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addAppliance();
            }

        });

        listView = (ListView) view.findViewById(R.id.listView);

        // 取得核心类，添加事件监听
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();

        if (clientCore != null) {
            // Registration is undone in onDestroy; without it the manager would keep calling this
            // fragment after it is gone.
            clientCore.Manager.addManageResponseListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows edits, additions or deletions made in the activities
        // this screen starts.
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
     * 加载家电列表
     */
    private void loadData() {
        // 汇总家电
        applianceList = new ArrayList<>();
        // 添加空调
        if (clientCore != null) {
            // Only AirConditioning entries are taken from the core's device list; all other device
            // objects there are skipped.
            for (Object obj : clientCore.deviceListEx) {
                if (obj instanceof AirConditioning) {
                    applianceList.add(obj);
                }
            }
        }
        // 添加其他家电
        ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
        // Appliances come after the air conditioners; for example, 2 air conditioners and 3
        // appliances put the first appliance at position 2.
        applianceList.addAll(applianceBLL.getAppliances());

        List<Map<String, String>> list = new ArrayList<>();

        for (Object obj : applianceList) {
            // Each row map carries just the "name" key, matching the single from/to pair in the
            // adapter below.
            Map<String, String> map = new HashMap<>(1);
            // 获取名字
            if (obj instanceof Appliance) {
                map.put("name", ((Appliance) obj).getName());
            } else if (obj instanceof AirConditioning) {
                map.put("name", ((AirConditioning) obj).getName());
            }
            list.add(map);
        }

        // A new adapter is built on each load, so the rows and applianceList are replaced
        // together.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
                R.layout.item_text_line, new String[]{"name"},
                new int[]{R.id.txt});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Uses the index directly because applianceList was built in the same order as the adapter
        // rows.
        Object obj = applianceList.get(position);
        if (obj instanceof Appliance) {
            Appliance appliance = (Appliance) obj;
            Bundle bundle = new Bundle(2);
            // An appliance opens the appliance edit fragment keyed by "applianceID", while an air
            // conditioner opens the name and room fragment keyed by "deviceID".
            bundle.putInt("applianceID", appliance.getId());

            ActivityFrame.startActivity(getActivity(),
                    ActivitySettingEditBase.class, appliance.getName(),
                    FragmentSetAppliancesEdit.class, bundle);
        } else if (obj instanceof AirConditioning) {
            AirConditioning airConditioning = (AirConditioning) obj;
            Bundle bundle = new Bundle(2);
            bundle.putInt("deviceID", airConditioning.getId());

            ActivityFrame.startActivity(getActivity(),
                    ActivitySettingEditBase.class, airConditioning.getName(),
                    FragmentSetName_Room.class, bundle);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Object obj = applianceList.get(position);
        if (obj instanceof Appliance) {
            Appliance appliance = (Appliance) obj;
            showDeleteDialog(appliance);
        } else if (obj instanceof AirConditioning) {
            AirConditioning airConditioning = (AirConditioning) obj;
            // The air conditioner is wrapped in a new Device carrying only its ID, so the Device
            // overload is chosen and the row is deleted from the "Device" table, not "Appliances".
            Device device = new Device();
            device.setId(airConditioning.getId());
            showDeleteDialog(device);
        }

        // Returning true consumes the long press, so the normal item click is not also fired.
        return true;
    }

    /**
     * 删除确认对话框
     *
     * @param appliance 删除目标对象
     */
    private void showDeleteDialog(final Appliance appliance) {
        DialogConfirm dialog = new DialogConfirm();

        Bundle bundle = new Bundle(1);
        bundle.putString("Title", "确定要删除吗？");

        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no core there is no way to send the request, so the failure toast is shown
                // without showing progress.
                if (clientCore == null) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();

                // The ID is saved before the request goes out so onRspDelete can match the
                // response to it.
                deleteSessionID = clientCore.getCommandID();

                // 删除数据
                final String table = "Appliances";
                final String[] whereCols = new String[]{"ID"};
                // Deletes only the row whose "ID" column equals the appliance's ID.
                final Object[] whereVals = new Object[]{appliance.getId()};
                clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols,
                        whereVals);
            }

        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 删除确认对话框
     *
     * @param device 删除目标对象
     */
    private void showDeleteDialog(final Device device) {
        DialogConfirm dialog = new DialogConfirm();

        Bundle bundle = new Bundle(1);
        bundle.putString("Title", "确定要删除吗？");

        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clientCore == null) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();

                // Shares deleteSessionID with the appliance overload; whichever delete was sent
                // last is the only one whose response is handled.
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

    /**
     * 添加家用电器
     */
    private void addAppliance() {
        // Appliances can only be added through an IR partner device, so the choice is limited to
        // devices of that type.
        DeviceBLL bll = new DeviceBLL(getActivity());
        ArrayList<Device> contentList = bll.getDevicesByType(DeviceTypeEnum.IRPartner);

        // A null or empty result stops the flow with a long toast and no dialog.
        if (contentList == null || contentList.size() == 0) {
            Toast.makeText(getActivity(), "未发现红外伴侣设备！", Toast.LENGTH_LONG).show();
        } else {
            ArrayList<String> displayList = new ArrayList<>(contentList.size());
            ArrayList<Integer> idList = new ArrayList<>(contentList.size());
            RoomBLL rBLL = new RoomBLL(getActivity());

            for (Device device : contentList) {
                // A positive room ID puts the room name in front, e.g. room "Kitchen" and device
                // "IR 1" give "Kitchen IR 1"; zero or less shows the device name alone.
                if (device.getRoomID() > 0) {
                    Room room = rBLL.getModel(device.getRoomID());
                    displayList.add(room.getName() + " " + device.getName());
                } else {
                    displayList.add(device.getName());
                }
                // idList is filled in step with displayList, so the same index gives a label and
                // its device ID.
                idList.add(device.getId());
            }

            // 显示选择列表对话框
            DialogSelectStringItem dialog = new DialogSelectStringItem();

            Bundle bundle = new Bundle(3);
            bundle.putString("Title", "请选择要使用的红外伴侣");
            bundle.putStringArrayList("Display", displayList);
            bundle.putIntegerArrayList("ID", idList);

            dialog.setArguments(bundle);
            dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int id, String display, int pos) {
                    Bundle bundle = new Bundle(2);
                    // "isAdd" tells the edit fragment to create a new appliance, and "deviceID"
                    // carries the ID of the chosen IR partner.
                    bundle.putBoolean("isAdd", true);
                    bundle.putInt("deviceID", id);

                    ActivityFrame.startActivity(getActivity(),
                            ActivitySettingEditBase.class, "新建家电",
                            FragmentSetAppliancesEdit.class, bundle);
                }
            });

            dialog.show(getFragmentManager(), null);
        }
    }

    //====================================================
    // 通信接口
    //====================================================
    @Override
    public void onRspInsert(Object sender, long commandID_, boolean success,
                            String errorInfo) {
        // The command ID is widened from int to long for the comparison, so a match needs the
        // exact stored value.
        if (commandID_ == addSessionID) {
            Message msg = new Message();
            msg.what = MSG_ADD_RESULT;
            msg.obj = success;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspUpdate(Object sender, long commandID_, boolean success,
                            String errorInfo) {
        if (commandID_ == updateSessionID) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_RESULT;
            msg.obj = success;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspDelete(Object sender, long commandID_, boolean success,
                            String errorInfo) {
        // Responses to other clients' or other screens' deletes have different command IDs and are
        // ignored here.
        if (commandID_ == deleteSessionID) {
            Message msg = new Message();
            msg.what = MSG_DELETE_RESULT;
            msg.obj = success;
            handler.sendMessage(msg);
        }
    }

}

/*
 * Lists scene settings in one ListView, with saved scenes first and scene-type devices after them,
 * and opens the matching edit screen when a row is tapped. A long press asks for confirmation,
 * then sends a delete request through the client core's manager and remembers its command id. When
 * onRspDelete receives a response carrying that id, it posts the result to the handler, which
 * hides the progress indicator and then reloads the list or shows a failure toast. The listener is
 * registered in onCreateView and removed in onDestroy, and loadData runs on every onResume.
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
import com.client.fragment.FragmentSetSceneEdit;
import com.client.fragment.FragmentSetScenePanelEdit;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Scene;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.SceneBLL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSettingSceneList extends BaseFragment implements AdapterView.OnItemClickListener, ManageResponseListener, AdapterView.OnItemLongClickListener {
    /**
     * Message code for a delete result, whose Boolean success flag travels in msg.obj.
     */
    private static final int MSG_DELETE_RESULT = 0;

    private ListView listView;
    /**
     * Row order depends on these two lists: positions 0 to sceneList.size()-1 are scenes and the
     * rest are devices, and loadData replaces both lists each time.
     */
    private List<Scene> sceneList;
    private List<Device> deviceList;
    private ClientBLLCore clientCore = null;

    /**
     * Command id of the latest delete request; only one is tracked, so a second delete sent before
     * the first reply overwrites it.
     */
    private int deleteSessionID;

    /**
     * Delete results arrive here from onRspDelete as messages, so hiding progress, reloading and
     * toasts all run through this handler rather than inside the listener callback.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Runs before the switch so every delete reply ends the progress that the OK click
                // started.
                hideProgress();

                switch (msg.what) {
                    case MSG_DELETE_RESULT:
                        // Unboxes the Boolean that onRspDelete stored from its success argument.
                        if ((boolean) msg.obj) {
                            // Reloading rebuilds the adapter from storage, so the deleted row
                            // disappears.
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            } catch (Exception ex) {
                // Any exception is printed and dropped, and the message still counts as handled.
                ex.printStackTrace();
            }

            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_listview_add, container, false);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText("情景模式");

        //返回按钮
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //增加按钮
        TextView btnAdd = (TextView) view.findViewById(R.id.btnAdd);
        btnAdd.setText("+ 新建情景模式");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle(1);
                // Passes a null Bean where onItemClick passes the selected Scene.
                bundle.putSerializable("Bean", null);
                ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, "新建情景模式", FragmentSetSceneEdit.class, bundle);
            }
        });

        // clientCore may be null, and then no listener is registered; every later use checks it.
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        if (clientCore != null) {
            clientCore.Manager.addManageResponseListener(this);
        }

        listView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume shows changes made in the edit activities this screen starts.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (clientCore != null) {
            // Matches the registration in onCreateView, so responses stop reaching this fragment
            // once it is destroyed.
            clientCore.Manager.removeManageResponseListener(this);
        }
    }

    /**
     * Builds one "name" map per row, bound to R.id.txt, with scenes first and then devices. For
     * example, 3 scenes and 2 devices give rows 0–2 for the scenes and rows 3–4 for the devices.
     */
    private void loadData() {
        SceneBLL bll = new SceneBLL(getActivity());
        sceneList = bll.getScenes();

        List<Map<String, String>> listMap = new ArrayList<>();
        for (Scene scene : sceneList) {
            Map<String, String> map = new HashMap<>(1);
            map.put("name", scene.getName());
            listMap.add(map);
        }

        //情景类型设备，排在情景之后
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        // Only devices of type Scene are appended, after all scenes.
        deviceList = deviceBLL.getDevicesByType(DeviceTypeEnum.Scene);
        for (Device device : deviceList) {
            Map<String, String> map = new HashMap<>(1);
            map.put("name", device.getName());
            listMap.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), listMap, R.layout.item_text_line,
                new String[]{"name"}, new int[]{R.id.txt});

        listView.setAdapter(adapter);

        // Listeners are set again on every reload, which replaces the earlier ones with the same
        // fragment.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击查看或修改
        if (position < sceneList.size()) {
            // Positions below sceneList.size() are scenes; the selected Scene goes to the edit
            // fragment as "Bean".
            Scene scene = sceneList.get(position);
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("Bean", scene);
            ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, scene.getName(), FragmentSetSceneEdit.class, bundle);
        } else {
            //情景类型设备
            Device device = deviceList.get(position - sceneList.size());
            // Subtracts the scene count to index into deviceList; with 3 scenes, position 4 gives
            // device 1. Only the device id is passed, not the bean.
            Bundle bundle = new Bundle(1);
            bundle.putInt("deviceID", device.getId());
            ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, device.getName(), FragmentSetScenePanelEdit.class, bundle);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        //长按删除
        if (position < sceneList.size()) {
            // Scene rows are deleted from the "Scene" table; default scenes are refused with a
            // short toast and no dialog.
            final Scene scene = sceneList.get(position);
            if (scene.isDefault()) {
                Toast.makeText(getActivity(), "默认情景不可删除", Toast.LENGTH_SHORT).show();
            } else {
                DialogConfirm dialog = new DialogConfirm();
                Bundle bundle = new Bundle(1);
                bundle.putString("Title", "确定要删除吗？");
                dialog.setArguments(bundle);
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a client core nothing can be sent.
                        if (clientCore == null) {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Progress stays up until the handler receives the matching delete reply.
                        showProgress();
                        // A fresh id is stored before the request is sent so that onRspDelete can
                        // recognise the reply.
                        deleteSessionID = clientCore.getCommandID();
                        String table = "Scene";
                        String[] whereCols = {"ID"};
                        Object[] whereVals = {scene.getId()};
                        // Deletes the row where ID equals this scene's id.
                        clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols, whereVals);
                    }
                });
                dialog.show(this.getFragmentManager(), null);
            }
        } else {
            //情景类型设备
            final Device device = deviceList.get(position - sceneList.size());
            // Device rows follow the same confirm-and-delete path, but against the "Device" table.
            DialogConfirm dialog = new DialogConfirm();
            Bundle bundle = new Bundle(1);
            bundle.putString("Title", "确定要删除吗？");
            dialog.setArguments(bundle);
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clientCore == null) {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    showProgress();
                    deleteSessionID = clientCore.getCommandID();
                    String table = "Device";
                    String[] whereCols = {"ID"};
                    Object[] whereVals = {device.getId()};
                    clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols, whereVals);
                }
            });
            dialog.show(this.getFragmentManager(), null);
        }

        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    /**
     * Insert and update responses are not used by this screen.
     */
    @Override
    public void onRspInsert(Object sender, long sessionID, boolean success, String reason) {

    }

    @Override
    public void onRspUpdate(Object sender, long sessionID, boolean success, String reason) {

    }

    @Override
    public void onRspDelete(Object sender, long sessionID, boolean success, String reason) {
        // Replies to other requests, including ones from other screens, are ignored.
        if (sessionID == deleteSessionID) {
            Message msg = new Message();
            msg.what = MSG_DELETE_RESULT;
            msg.obj = success;
            handler.sendMessage(msg);
        }
    }
}

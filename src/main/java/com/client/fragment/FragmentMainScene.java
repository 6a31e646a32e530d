/*
 * Lists scenes and scene-type devices as clickable views and runs the chosen one through the
 * controller. loadData reads stored scenes and Scene-type devices, wraps each device in a Scene
 * bean flagged as a device, and lays them all out in the scroll view. Clicking a plain scene calls
 * SceneOpen, and clicking a wrapped device calls ScenePanelOpen. While the fragment is alive it is
 * registered as a manage-request listener. Any insert, update or delete on the Scene or Device
 * table posts a message whose handling reruns loadData.
 */
package com.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.WeakHandler;
import com.client.view.ViewBase;
import com.client.view.ViewCreater;
import com.client.view.ViewGroupLayout;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Scene;
import com.torvelin.client.R;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.SceneBLL;

import java.util.ArrayList;

/**
 * 情景 界面
 */
public class FragmentMainScene extends FragmentMain implements ManageRequestListener {
    private View rootView;
    /**
     * Every message, whatever its what value, simply reruns loadData; the listener callbacks only
     * post message 0.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loadData();
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText("情景模式");

        // The first list is read directly here, before the listener is registered, so it does not
        // wait for a table change.
        loadData();

        clientCore.Manager.addManageRequestListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops table changes from triggering reloads of this fragment once it
        // is being destroyed.
        clientCore.Manager.removeManageRequestListener(this);
        super.onDestroy();
    }

    private void loadData() {
        //取情景
        SceneBLL sceneBLL = new SceneBLL(getActivity());
        ArrayList<Scene> scenes = sceneBLL.getScenes();

        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> devices = deviceBLL.getDevicesByType(DeviceTypeEnum.Scene);
        // The scroll view is cleared on every load, so views from an earlier load never stay
        // shown when both lists are now empty.
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.removeAllViews();
        if (scenes.size() != 0 || devices.size() != 0) {

            // Scenes always use background image index 1, unlike the room screens, which use the
            // room ID.
            ViewGroupLayout.bgIndex = 1;    //图片索引

            //场景
            for (Scene scene : scenes) {
                // Each view keeps its Scene as its bean, and the click handler reads it back from
                // the clicked view instead of capturing the loop variable.
                ViewBase view = ViewCreater.create(getActivity(), scene);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewBase view = (ViewBase) v;
                        Scene scene = (Scene) view.getBean();
                        //执行
                        clientCore.mController.SceneOpen(scene);
                    }
                });

                ViewGroupLayout.add(getActivity(), view, scrollView);
            }

            //场景, 转成一个设备
            for (Device device : devices) {

                // The wrapped Scene copies only the device's id, name and icon path, and the
                // device flag marks it as built from a device rather than a stored scene.
                Scene scene = new Scene();
                scene.setId(device.getId());
                scene.setName(device.getName());
                scene.setIconPath(device.getIconPath());
                scene.setDevice(true);  //设备

                ViewBase view = ViewCreater.create(getActivity(), scene);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewBase view = (ViewBase) v;
                        Scene scene = (Scene) view.getBean();
                        //执行
                        clientCore.mController.ScenePanelOpen(scene);

                    }
                });

                ViewGroupLayout.add(getActivity(), view, scrollView);
            }

            // Focus goes to the first view only when at least one scene or scene device was added.
            requestFocusToFirst(scrollView);
        }
    }

    @Override
    public void OnReqInsert(Object sender, long id, String table, String columns, String values) {
        sendMessageReloadData(table);
    }

    @Override
    public void OnReqUpdate(Object sender, long id, String table, String columns, String values, String wherecolumns, String wherevalues) {
        sendMessageReloadData(table);
    }

    @Override
    public void OnReqDelete(Object sender, long id, String table, String wherecolumns, String wherevalues) {
        sendMessageReloadData(table);
    }

    private void sendMessageReloadData(String table) {
        // Changes to other tables are ignored; both of these tables feed the list, because
        // scene-type devices come from the Device table.
        if (TextUtils.equals(table, "Scene") || TextUtils.equals(table, "Device")) {
            handler.sendEmptyMessage(0);
        }
    }
}

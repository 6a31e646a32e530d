/*
 * Builds the scene tab by loading every scene and every scene-type device. It groups them under
 * the rooms that hold at least one of them, then feeds the adapter a title row per room followed
 * by that room's tiles in pairs. Scene devices are wrapped as Scene objects flagged as devices so
 * they render like scenes.
 */
package com.client.fragment;

import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.bean.Scene;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.managebll.SceneBLL;

import java.util.ArrayList;

public class FragmentTabScene extends FragmentControl {
    // <editor-fold desc="系统函数">
    public FragmentTabScene() {
        showType = 3;
    }

    @Override
    protected void loadData() {
        viewTable.clear();
        mAdapter.clear();

        SceneBLL sceneBLL = new SceneBLL(getActivity());
        ArrayList<Scene> scenes = sceneBLL.getScenes();
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> devices = deviceBLL.getDevicesByType(DeviceTypeEnum.Scene);
        // With neither scenes nor scene devices, no rows are added at all, not even the ungrouped
        // title.
        if (scenes.size() != 0 || devices.size() != 0) {
            RoomBLL roomBLL = new RoomBLL(getActivity());
            ArrayList<Room> temp = roomBLL.getSceneUsed();
            // Room 0 is appended last as the ungrouped bucket, so items with room ID 0 appear
            // after all named rooms.
            Room defaultRoom = new Room();
            defaultRoom.setId(0);
            defaultRoom.setName("未分组");
            temp.add(defaultRoom);
            ArrayList<Room> rooms = new ArrayList<>(temp.size());
            // Keeps the rooms' order but only those with at least one scene or scene device. The
            // contains check stops a room already added for a scene from being added again. An
            // item whose room ID matches none of these rooms gets no row.
            for (Room room : temp) {
                for (Scene scene : scenes) {
                    if (scene.getRoomID() == room.getId()) {
                        rooms.add(room);
                        break;
                    }
                }
                if (!rooms.contains(room)) {
                    for (Device device : devices) {
                        if (device.getRoomID() == room.getId()) {
                            rooms.add(room);
                            break;
                        }
                    }
                }
            }

            for (Room room : rooms) {
                // A title row flushes any half-filled pair, so tiles never share a row across
                // rooms.
                mAdapter.addItem(room.getName());
                for (Scene scene : scenes) {
                    if (scene.getRoomID() == room.getId()) {
                        mAdapter.addItem_Multi(scene);
                    }
                }

                for (Device device : devices) {
                    if (device.getRoomID() == room.getId()) {
                        Scene scene = new Scene();
                        scene.setId(device.getId());
                        scene.setName(device.getName());
                        scene.setIconPath(device.getIconPath());
                        scene.setDevice(true);
                        mAdapter.addItem_Multi(scene);
                    }
                }
            }

            mAdapter.addOver();
        }
        // Also after an empty reload, so the list drops the rows it still shows.
        mAdapter.notifyDataSetChanged();
    }
    // </editor-fold>
}

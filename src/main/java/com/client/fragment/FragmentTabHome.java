/*
 * Builds the home tab from the current user's favorites and lets a long press remove one. loadData
 * resolves each favorite record to a device, appliance or scene. It then adds camera favorites
 * kept in local config under "cameraFavorites" and feeds everything to the adapter, as paired
 * tiles or single rows. onLongClick maps the pressed tile back to a favorite ID and type. Once the
 * user confirms, it either edits the local camera set and reloads at once, or sends a delete
 * request; it stores that request's session ID so onRspDelete can recognise the answer.
 */
package com.client.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.client.dialog.DialogConfirm;
import com.client.view.ViewBase;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Favorite;
import com.torvelin.bean.Scene;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.FavoriteBLL;
import com.torvelin.managebll.SceneBLL;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.Set;

public class FragmentTabHome extends FragmentControl {
    // <editor-fold desc="系统函数">
    public FragmentTabHome() {
        showType = 0;
    }

    @Override
    public void loadData() {
        // Both are emptied before rebuilding, so repeated calls (such as after each successful
        // delete) do not stack duplicate rows.
        viewTable.clear();
        mAdapter.clear();

        FavoriteBLL bll = new FavoriteBLL(getActivity());
        ArrayList<Favorite> list = bll.getFavorites(app.userID);
        for (Favorite item : list) {
            switch (item.getContentType()) {
                case Device:
                    Device device = clientCore.findDevice(item.getContentID());
                    if (device != null) {
                        // A scene stored as a device is wrapped in a Scene with isDevice set. It
                        // renders as a scene tile, while onLongClick still maps it back to a
                        // Device favorite.
                        if (device.getDevType() == DeviceTypeEnum.Scene) {
                            Scene scene = new Scene();
                            scene.setId(device.getId());
                            scene.setName(device.getName());
                            scene.setIconPath(device.getIconPath());
                            scene.setDevice(true);
                            mAdapter.addItem_Multi(scene);
                        } else if (device.getDevType() == DeviceTypeEnum.LightDimmable) {
                            // A dimmable light takes a whole row through addItem. That call also
                            // flushes any half-filled pair, so the tile before it ends up alone in
                            // its row.
                            mAdapter.addItem(device);
                        } else {
                            mAdapter.addItem_Multi(device);
                        }
                    }
                    break;
                // Appliances and scenes are looked up by content ID; a favorite whose target is
                // not found is skipped without any message.
                case Appliances:
                    ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
                    Appliance appliance = applianceBLL.getApplianceByID(item.getContentID());
                    if (appliance != null) {
                        mAdapter.addItem_Multi(appliance);
                    }
                    break;
                case Scene:
                    SceneBLL sceneBLL = new SceneBLL(getActivity());
                    Scene scene = sceneBLL.getSceneByID(item.getContentID());
                    if (scene != null) {
                        mAdapter.addItem_Multi(scene);
                    }
                    break;
            }
        }

        Set<String> set = Config.getStringSet(getActivity(), "cameraFavorites", null);
        if (set != null) {
            // Camera favorites have no device record, so each gets a synthetic ID counting up past
            // the device array's length. With 10 devices, the cameras get 11, 12 and so on, in the
            // set's iteration order.
            int maxDeviceID = clientCore.DeviceArray.length;
            Device device = null;
            for (String serial : set) {
                device = new Device();
                device.setId(++maxDeviceID);
                // Name and room come from config keys built from the serial. For serial S, it
                // reads "S_name" and "S_roomID", with defaults 摄像机 and room 0.
                device.setName(Config.getString(getActivity(), serial + "_name", "摄像机"));
                // The serial is kept in the MAC field; onLongClick reads it back from there to
                // remove this camera.
                device.setMac(serial);
                device.setRoomID(Config.getInt(getActivity(), serial + "_roomID", 0));
                device.setDevType(DeviceTypeEnum.IPCamera);
                device.setStatus(DeviceStatus.Close);// the tile draws a status; a camera has none stored
                mAdapter.addItem_Multi(device);
            }
        }

        // Flushes a trailing half-filled pair: three multi tiles give one full row and one row
        // with only its first slot.
        mAdapter.addOver();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        ViewBase viewBase = (ViewBase) v;
        Object bean = viewBase.getBean();
        int contentID = 0;
        Favorite.FavoriteType contentType;
        // Cleared first, so a camera pressed earlier does not send this press down the camera path.
        mCurrentCamera = null;
        if (bean instanceof Device) {
            Device device = (Device) bean;
            contentID = device.getId();
            contentType = Favorite.FavoriteType.Device;

            if (device.getDevType() == DeviceTypeEnum.IPCamera) {
                mCurrentCamera = device.getMac();
            }
        } else if (bean instanceof Appliance) {
            Appliance appliance = (Appliance) bean;
            contentID = appliance.getId();
            contentType = Favorite.FavoriteType.Appliances;
        } else if (bean instanceof Scene) {
            Scene scene = (Scene) bean;
            contentID = scene.getId();
            // A wrapped device scene (see loadData) was saved as a Device favorite, so it has to
            // be deleted under that type.
            if (scene.isDevice()) {
                contentType = Favorite.FavoriteType.Device;
            } else {
                contentType = Favorite.FavoriteType.Scene;
            }
        } else {
            // Any other bean is not a favorite tile; returning false leaves the long press
            // unconsumed.
            return false;
        }

        final DialogConfirm dialog = new DialogConfirm();
        Bundle bundle = new Bundle(2);
        bundle.putString(dialog.Title, "确认取消收藏？");
        bundle.putBoolean(dialog.HideCancel, false);
        dialog.setArguments(bundle);

        // Copied into finals for the anonymous listener, whereas mCurrentCamera is a field that is
        // read only when OK is pressed.
        final int id = contentID;
        final Favorite.FavoriteType type = contentType;
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cameras live only in local config. They are removed there and the list is
                // reloaded straight away, with no server request or response.
                if (mCurrentCamera != null) {
                    Set<String> set = Config.getStringSet(getActivity(), "cameraFavorites", null);
                    if (set != null && set.contains(mCurrentCamera)) {
                        set.remove(mCurrentCamera);
                        Config.putStringSet(getActivity(), "cameraFavorites", set);
                        loadData();
                    }
                } else {
                    // The command ID is kept so onRspDelete can tell this delete's response from
                    // others that reach this fragment.
                    deleteSessionID = clientCore.getCommandID();

                    String table = "Favorite";
                    String[] whereCols = {"ContentID", "ContentType"};
                    // Rows are matched on both columns, with the favorite type passed in its
                    // string form.
                    Object[] whereVals = {id, type.toString()};
                    clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols, whereVals);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
        return true;
    }
    // </editor-fold>

    // <editor-fold desc="网络函数">
    @Override
    public void onRspDelete(Object sender, long RspSessionID, boolean success, String explain) {
        // Responses carrying any other session ID go to the parent class unchanged.
        if (RspSessionID == deleteSessionID) {
            // The adapter is not touched here; the reload is posted through the handler as message
            // 999.
            if (success) {
                // 重新加载数据
                handler.sendEmptyMessage(999);
            } else {
                Message msg = handler.obtainMessage();
                // 显示提示
                msg.what = MSG_TOAST;
                // The server's explain text is not used; the user sees this fixed failure message.
                msg.obj = "取消收藏失败";
                handler.sendMessage(msg);
            }
        } else {
            super.onRspDelete(sender, RspSessionID, success, explain);
        }
    }
    // </editor-fold>
}

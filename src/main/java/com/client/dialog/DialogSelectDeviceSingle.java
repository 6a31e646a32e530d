/*
 * Shows the same device and appliance grid as the multi-select dialog but picks a single bean. The
 * first tile clicked goes to the listener and the dialog closes. onCreateView reads the mode and a
 * device id to exclude from the arguments, then runs one loader that fills the scroll view through
 * addBean. The exclusion is tested only against devices; appliances are added without any id
 * check.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.view.ViewBase;
import com.client.view.ViewGroupLayout;
import com.client.view.ViewItemForSceneAction;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.util.UtilDimension;

import java.util.ArrayList;

public class DialogSelectDeviceSingle extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private OnItemSelectedListener onItemSelectedListener;
    private int columnCount;//每行列数
    public final String args_Type = "Type";
    public final String args_Exclude = "Exclude";//排除的ID
    private int type;
    /**
     * Device id left out of every list; -1 when the argument is absent.
     */
    private int exclude;


    public DialogSelectDeviceSingle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_select_scrollview, container, false);
        context = getActivity();
        columnCount = getResources().getInteger(R.integer.column_count_dialog);
        // Only the title is set up here; a choice is completed by clicking a tile.
        initViews();
        type = getArguments().getInt(args_Type, 0);
        // type and exclude are set before the loaders because loadData_Type reads type and every
        // loader compares device ids with exclude. For example, Exclude 12 hides the device with
        // id 12, while an appliance with id 12 still shows.
        exclude = getArguments().getInt(args_Exclude, -1);
        if (type == 1)//温湿度
        {
            loadData_Type(DeviceTypeEnum.Sensor);
        } else if (type == 2 || type == 3)//布防
        {
            // Type 3 also takes this branch; loadData_Type then lists induction devices instead.
            loadData_Type(DeviceTypeEnum.Security);
        } else//所有
        {
            loadData_Controllable();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置显示尺寸
        float width = getResources().getDimension(R.dimen.dialog_width);
        float height = getResources().getDimension(R.dimen.dialog_height);
        // A zero dialog_width keeps the default window size; otherwise both sizes pass through
        // UtilDimension.dip2px.
        if (width != 0) {
            getDialog().getWindow().setLayout(UtilDimension.dip2px(getActivity(), width), UtilDimension.dip2px(getActivity(), height));
        }
    }

    private void initViews() {
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText("选择设备");
    }

    /**
     * 第一个元素有焦点
     */
    private void requestFocusToFirst(ScrollView scrollView) {
        // Focus goes to the first child of the scroll view's container; nothing happens when
        // either level is empty.
        if (scrollView.getChildCount() == 0) return;
        ViewGroup parent = (ViewGroup) scrollView.getChildAt(0);
        if (parent.getChildCount() == 0) return;
        View view = parent.getChildAt(0);
        view.requestFocus();
    }

    /**
     * Fills the grid with one device category, or with induction devices when type is 3, skipping
     * the excluded id. A null or empty result leaves the list empty without focusing.
     */
    private void loadData_Type(DeviceTypeEnum devType)//DeviceTypeEnum温湿度烟感
    {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.removeAllViews();
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> list = null;
        if (type == 3)
            list = deviceBLL.getDevicesInduction();
        else
            list = deviceBLL.getDevicesByType(devType);
        if (list == null || list.size() == 0) return;

        RoomBLL roomBLL = new RoomBLL(getActivity());
        ArrayList<Room> devGroups = roomBLL.GetDeviceUsedRooms();
        // No rooms in use means a flat list. Otherwise only devices whose room id matches a
        // returned room appear, and a null room name gets a fixed fallback title.
        if (devGroups.size() == 0) {
            for (Device device : list) {
                if (device.getId() != exclude) {
                    device.setStatus(DeviceStatus.Close);
                    addBean(device, scrollView);
                }
            }
        } else {
            for (Room room : devGroups) {
                int groupID = room.getId();
                String groupName = room.getName() == null ? "未分配" : room.getName();
                for (Device device : list) {
                    if (device.getRoomID() == groupID && device.getId() != exclude) {
                        // Each shown Device is set to Close before its tile is built.
                        device.setStatus(DeviceStatus.Close);
                        addBean(device, groupID, groupName, scrollView);
                    }
                }
            }
        }
        requestFocusToFirst(scrollView);
    }

    /**
     * Lists controllable devices minus the excluded one, plus every appliance; a null device list
     * returns before appliances are fetched.
     */
    private void loadData_Controllable() {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.removeAllViews();
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> devices = deviceBLL.GetDevicesControllable();
        // Without a database nothing is listed; with no controllable devices the appliances still are.
        if (devices == null) return;
        ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
        ArrayList<Appliance> appliances = applianceBLL.getAppliances();
        RoomBLL roomBLL = new RoomBLL(getActivity());
        ArrayList<Room> devGroups = roomBLL.GetDeviceUsedRooms();
        if (devGroups.size() == 0)//未使用分组
        {
            for (Device device : devices) {
                if (device.getId() != exclude) {
                    device.setStatus(DeviceStatus.Close);
                    addBean(device, scrollView);
                }
            }
            for (Appliance appliance : appliances) {
                addBean(appliance, scrollView);
            }
        } else {
            for (Room room : devGroups) {
                int groupID = room.getId();
                String groupName = room.getName() == null ? "未分配" : room.getName();
                for (Device device : devices) {
                    if (device.getRoomID() == groupID && device.getId() != exclude) {
                        device.setStatus(DeviceStatus.Close);
                        addBean(device, groupID, groupName, scrollView);
                    }
                }
                // Within each room, its devices are added before its appliances.
                for (Appliance appliance : appliances) {
                    if (appliance.getRoomID() == groupID) {
                        addBean(appliance, groupID, groupName, scrollView);
                    }
                }
            }
        }
        requestFocusToFirst(scrollView);
    }

    /**
     * Every tile sends its clicks to onClick, which ends the dialog.
     */
    private ViewItemForSceneAction createView(Object bean) {
        ViewItemForSceneAction view = new ViewItemForSceneAction(context);
        view.setBean(bean);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Flat placement; tiles here carry no selection state.
     */
    private void addBean(Object bean, ScrollView scrollView) {
        ViewBase view = createView(bean);
        ViewGroupLayout.add(getActivity(), view, scrollView, columnCount);
    }

    /**
     * Places the tile under groupID with groupTitle.
     */
    private void addBean(Object bean, int groupID, String groupTitle, ScrollView scrollView) {
        ViewBase view = createView(bean);
        ViewGroupLayout.add(getActivity(), view, groupID, groupTitle, scrollView, columnCount);
    }

    @Override
    public void onClick(View v) {
        // Reports the clicked tile's bean, a Device or an Appliance; with no listener set, the
        // click only closes the dialog.
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(((ViewBase) v).getBean());
        dismiss();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Receives one Device or Appliance bean.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(Object bean);
    }
}

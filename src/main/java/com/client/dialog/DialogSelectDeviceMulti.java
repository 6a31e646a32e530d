/*
 * Shows a multi-select grid of devices, plus appliances in the default mode, and reports the
 * checked beans when OK is pressed. onCreateView inflates the layout and wires the buttons. It
 * then reads the mode and the pre-selected device ids from the arguments and runs one loader,
 * which fills the scroll view through addBean. addBean shows a tile as selected when its device id
 * is in the pre-selected list and seeds items with that bean. Tile clicks then add or remove
 * beans, and the OK handler hands that same items list to the listener before dismissing.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.List;

public class DialogSelectDeviceMulti extends DialogFragment implements View.OnClickListener {
    /**
     * When true, every seeding, toggle and confirm step is logged at error level under tag.
     */
    private static final boolean DEBUG = true;
    public final static String tag = "DialogSelectDeviceMulti";
    private View rootView;
    private Context context;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Currently checked beans, Device or Appliance, in the order they were seeded or clicked;
     * handed as-is to the listener on OK.
     */
    private List<Object> items = new ArrayList<>();
    private int columnCount;//每行列数

    /**
     * The argument keys are instance fields, so a caller reads them from a created dialog before
     * filling its Bundle.
     */
    public final String args_Type = "Type";
    public final String args_SelectedDevice = "SelectedDevice";
    /**
     * Ids of devices to show as already checked. Both addBean callers test it with contains, so it
     * must be in the arguments whenever any device is listed.
     */
    private List<Integer> selectedDevice;
    private int type;

    public DialogSelectDeviceMulti() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_select_scrollview_button, container, false);
        context = getActivity();
        // Read before any loader runs because both addBean overloads pass it to
        // ViewGroupLayout.add.
        columnCount = getResources().getInteger(R.integer.column_count_dialog);
        initViews();
        // type and selectedDevice must be set before the loader call: loadData_Type reads the type
        // field to pick its query, and every addBean caller checks selectedDevice. A missing Type
        // reads as 0, which falls to the controllable branch.
        type = getArguments().getInt(args_Type, 0);
        selectedDevice = getArguments().getIntegerArrayList(args_SelectedDevice);
        if (type == 1)//温湿度
        {
            loadData_Type(DeviceTypeEnum.Sensor);
        } else if (type == 2 || type == 3)//布防
        {
            // Types 2 and 3 share Security here; loadData_Type switches to the induction query
            // when the field is 3.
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
        // A zero dialog_width leaves the window at its default size; otherwise both dimensions go
        // through UtilDimension.dip2px.
        if (width != 0) {
            getDialog().getWindow().setLayout(UtilDimension.dip2px(getActivity(), width), UtilDimension.dip2px(getActivity(), height));
        }
    }

    /**
     * The view lookups need rootView, so this runs only after inflation.
     */
    private void initViews() {
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText("选择设备");
        Button btnOK = (Button) rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    for (Object item : items) {
                        if (item instanceof Device) {
                            Device device = (Device) item;
                            Log.e(tag, "最终选中的设备：" + device.getName());
                        } else {
                            Appliance appliance = (Appliance) item;
                            Log.e(tag, "最终选中的家电：" + appliance.getName());
                        }
                    }
                }
                // Precondition: setOnItemSelectedListener must have been called before OK is
                // pressed, because the listener is called without a null check. The list passed is
                // this dialog's own items field.
                onItemSelectedListener.onItemSelected(items);
                dismiss();
            }
        });
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 第一个元素有焦点
     */
    private void requestFocusToFirst(ScrollView scrollView) {
        // Expects the scroll view's child to be a ViewGroup holding the tiles or group sections;
        // with no child or an empty container, nothing is focused.
        if (scrollView.getChildCount() == 0) return;
        ViewGroup parent = (ViewGroup) scrollView.getChildAt(0);
        if (parent.getChildCount() == 0) return;
        View view = parent.getChildAt(0);
        view.requestFocus();
    }

    /**
     * Fills the grid with devices of one category; when the type field is 3, induction devices are
     * listed and devType is ignored. A null or empty result leaves the cleared scroll view empty
     * and skips focusing.
     */
    private void loadData_Type(DeviceTypeEnum devType)//DeviceTypeEnum温湿度烟感
    {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Clearing first keeps a reload from stacking tiles on top of earlier ones.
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
        // With no rooms in use the devices are added flat; otherwise they are grouped per room.
        if (devGroups.size() == 0) {
            for (Device device : list) {
                // Each Device bean is set to Close before its tile is built, which changes the
                // object returned by DeviceBLL.
                device.setStatus(DeviceStatus.Close);
                addBean(device, scrollView, selectedDevice.contains(device.getId()));
            }
        } else {
            // Only devices whose room id equals a returned room's id are shown. For example, with
            // devices in rooms 1 and 4 and rooms [1, 2] returned, only the room-1 device appears,
            // under room 1's title. A room with a null name gets a fixed fallback title.
            for (Room room : devGroups) {
                int groupID = room.getId();
                String groupName = room.getName() == null ? "未分配" : room.getName();
                for (Device device : list) {
                    if (device.getRoomID() == groupID) {
                        device.setStatus(DeviceStatus.Close);
                        addBean(device, groupID, groupName, scrollView, selectedDevice.contains(device.getId()));
                    }
                }
            }
        }
        requestFocusToFirst(scrollView);
    }

    /**
     * Lists controllable devices and every appliance; a null device list returns before appliances
     * are fetched.
     */
    private void loadData_Controllable() {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.removeAllViews();
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> devices = deviceBLL.GetDevicesControllable();
        // Without a database nothing is shown; with no controllable devices the appliances still are.
        if (devices == null) return;
        ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
        ArrayList<Appliance> appliances = applianceBLL.getAppliances();
        RoomBLL roomBLL = new RoomBLL(getActivity());
        ArrayList<Room> devGroups = roomBLL.GetDeviceUsedRooms();
        if (devGroups.size() == 0)//未使用分组
        {
            for (Device device : devices) {
                device.setStatus(DeviceStatus.Close);
                addBean(device, scrollView, selectedDevice.contains(device.getId()));
            }
            // Appliances are never pre-selected here; they can only be checked by clicking.
            for (Appliance appliance : appliances) {
                addBean(appliance, scrollView, false);
            }
        } else {
            for (Room room : devGroups) {
                int groupID = room.getId();
                String groupName = room.getName() == null ? "未分配" : room.getName();
                for (Device device : devices) {
                    if (device.getRoomID() == groupID) {
                        device.setStatus(DeviceStatus.Close);
                        addBean(device, groupID, groupName, scrollView, selectedDevice.contains(device.getId()));
                    }
                }
                // Within each room its devices come before its appliances, so tiles and seeded
                // items follow room order, then devices, then appliances.
                for (Appliance appliance : appliances) {
                    if (appliance.getRoomID() == groupID) {
                        addBean(appliance, groupID, groupName, scrollView, false);
                    }
                }
            }
        }
        requestFocusToFirst(scrollView);
    }

    /**
     * Every tile routes its clicks to this dialog's onClick, which toggles selection.
     */
    private ViewItemForSceneAction createView(Object bean) {
        ViewItemForSceneAction view = new ViewItemForSceneAction(context);
        view.setBean(bean);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Flat variant: builds the tile, applies the initial selection and adds it to the scroll view.
     * A selected bean is seeded into items, so pressing OK without any click still reports it.
     */
    private void addBean(Object bean, ScrollView scrollView, boolean isSelected) {
        ViewBase view = createView(bean);
        view.setSelected(isSelected);
        ViewGroupLayout.add(getActivity(), view, scrollView, columnCount);
        //放在选中项集合里
        if(isSelected)
        {
            items.add(bean);
            if (DEBUG) {
                if (bean instanceof Device) {
                    Device device = (Device) bean;
                    Log.e(tag, "本就选中的设备：" + device.getName());
                } else {
                    Appliance appliance = (Appliance) bean;
                    Log.e(tag, "本就选中的家电：" + appliance.getName());
                }
            }
        }
    }

    /**
     * Grouped variant with the same seeding, but the tile is placed under groupID with groupTitle.
     */
    private void addBean(Object bean, int groupID, String groupTitle, ScrollView scrollView, boolean isSelected) {
        ViewBase view = createView(bean);
        view.setSelected(isSelected);
        ViewGroupLayout.add(getActivity(), view, groupID, groupTitle, scrollView, columnCount);
        //放在选中项集合里
        if(isSelected)
        {
            items.add(bean);
            if (DEBUG) {
                if (bean instanceof Device) {
                    Device device = (Device) bean;
                    Log.e(tag, "本就选中的设备：" + device.getName());
                } else {
                    Appliance appliance = (Appliance) bean;
                    Log.e(tag, "本就选中的家电：" + appliance.getName());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only tiles built by createView carry this listener, so the cast to ViewBase holds.
        ViewBase viewBase = (ViewBase) v;
        // Toggle first, then mirror into items: checking appends the bean, and unchecking removes
        // the first equal element via List.remove(Object).
        viewBase.setSelected(!viewBase.isSelected());
        if (viewBase.isSelected())
            items.add(viewBase.getBean());
        else
            items.remove(viewBase.getBean());
        if(DEBUG) {
            Object bean = viewBase.getBean();
            boolean checked = viewBase.isSelected();
            // Non-Device beans are logged as Appliance, the only other type the loaders add.
            if (bean instanceof Device) {
                Device device = (Device) bean;
                if (checked)
                    Log.e(tag, "新选中的设备：" + device.getName());
                else
                    Log.e(tag, "新删除的设备：" + device.getName());
            } else {
                Appliance appliance = (Appliance) bean;
                if (checked)
                    Log.e(tag, "新选中的家电：" + appliance.getName());
                else
                    Log.e(tag, "新删除的家电：" + appliance.getName());
            }
        }
    }

    /**
     * Must be called before the dialog's OK button is used.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Receives the checked Device and Appliance beans; the receiver tells them apart by type.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(List<Object> beans);
    }
}

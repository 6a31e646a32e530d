/*
 * Shows one settings category as a scrolling list of tiles, picked by the integer "Type" argument,
 * and sends taps and long presses on those tiles to edit screens, pickers or delete prompts.
 * loadData rebuilds the list from the local BLL classes, or from the core's cached device list for
 * cameras, and always adds an add tile with id 10000001, which each click handler checks first.
 * Room add and rename, and every delete, go through clientCore.Manager under a command id kept in
 * a field. The matching onRsp callback passes the boolean result to a WeakHandler, which hides the
 * progress indicator and then either reloads the list or shows a toast.
 */
package com.client.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectStringItem;
import com.client.view.ViewAdd;
import com.client.view.ViewBase;
import com.client.view.ViewCreater;
import com.client.view.ViewGroupLayout;
import com.client.view.ViewItem;
import com.client.view.ViewScene;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.bean.Scene;
import com.torvelin.bean.SmartScene2;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.managebll.SceneBLL;
import com.torvelin.managebll.SmartScene2BLL;
import com.torvelin.util.UtilRegular;
import com.torvelin.util.UtilResources;

import java.util.ArrayList;

/**
 * Serves as its own click, long-click and manage-response listener, so every tile event and every
 * server reply comes back to methods on this one instance and is dispatched on type.
 */
public class FragmentSettingList extends BaseFragment implements OnClickListener, OnLongClickListener, ManageResponseListener
{
    private static final String tag = "FragmentSettingList";
    private ScrollView scrollView;
    /**
     * Category index taken from the "Type" argument. loadData, onClick and onLongClick all switch
     * on it, and loadData also copies it into ViewGroupLayout.bgIndex.
     */
    private int type;
    /**
     * Id of the last tapped tile, saved in onClick so onResume can give that tile focus again
     * after an edit activity returns.
     */
    private int lastFocusViewID;

    /**
     * Shared client core taken from the App. Used for status queries, its cached device list,
     * command ids and Manager requests.
     */
    private ClientBLLCore clientCore = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        // The arguments must carry "Title" and "Type". Bundle.getInt returns 0 for a missing key,
        // so a missing Type loads the control category.
        txtTitle.setText(getArguments().getString("Title"));

        type = getArguments().getInt("Type");

        App app = (App) getActivity().getApplication();

        clientCore = app.getClientCore();
        // Registration here is paired with removal in onDestroy, so replies reach this fragment
        // for as long as it exists, including while it is stopped.
        if (clientCore != null) {
            clientCore.Manager.addManageResponseListener(this);
        }

        return rootView;
    }

    /**
     * Rebuilds the list on every resume so edits made in the launched activity show up. Focus is
     * then restored only if a rebuilt tile has the same id as the one last tapped.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        loadData();

        if (getView() != null) {
            View view = getView().findViewById(lastFocusViewID);
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    /**
     * Unregisters from the Manager so no later reply calls into a destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
        }
    }

    /**
     * Clears the scroll view and refills it for the current type. It runs from onResume and again
     * after each successful add, update or delete reply.
     */
    public void loadData()
    {
        scrollView.removeAllViews();

        // Static field, so it is shared by every instance and set here before any tile is added
        // below.
        ViewGroupLayout.bgIndex = type;

        // A type outside 0 to 7 adds no beans, which leaves only the add tile.
        switch (type) {
            case 0:
                loadData_Control();
                break;

            case 1:
                loadDevice(DeviceTypeEnum.Sensor);
                break;

            case 2:
                loadDevice(DeviceTypeEnum.Security);
                break;

            case 3:
                loadData_Camera();
                break;

            case 4:
                loadData_Appliance();
                break;

            case 5:
                loadData_Scene();
                break;

            case 6:
                loadData_Smart();
                break;

            case 7:
                loadData_Room();
                break;
        }

        // The add tile gets the fixed id 10000001 that every onClick_ handler tests for. It gets
        // no long-click listener, so it cannot trigger a delete.
        ViewAdd view = new ViewAdd(getActivity());
        view.setId(10000001);
        view.setOnClickListener(this);
        // The focus call after this line assumes ViewGroupLayout.add has placed a ViewGroup as the
        // scroll view's first child, with at least one tile in it. The add tile added here always
        // satisfies the second part.
        ViewGroupLayout.add(getActivity(), view, scrollView);

        ((ViewGroup) scrollView.getChildAt(0)).getChildAt(0).requestFocus();
    }

    /**
     * Lists lights, curtains, outlets and the BGM type. Every tile starts closed, and the status
     * query at the end asks for live state.
     */
    private void loadData_Control()
    {
        ArrayList<DeviceTypeEnum> devTypes = new ArrayList<DeviceTypeEnum>();
        devTypes.add(DeviceTypeEnum.Light);
        devTypes.add(DeviceTypeEnum.Curtain);
        devTypes.add(DeviceTypeEnum.Outlet);
        devTypes.add(DeviceTypeEnum.BGM_Yodar);
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> list = deviceBLL.getDevicesByTypes(devTypes);
        for (Device device : list) {
            // Resets the bean to Close so tiles do not show a stale state while the status query
            // is pending.
            device.setStatus(DeviceStatus.Close);

            // Rewrites the bean's own type, so later code such as onClick_Control sees
            // LightGeneral for a dimmable light. Both types open the same editor there.
            if (device.getDevType() == DeviceTypeEnum.LightDimmable) {
                device.setDevType(DeviceTypeEnum.LightGeneral);
            }

            addBean(device, scrollView);
        }

        Log.i(tag, "查询全部设备状态");
        // Queries the status of all device types, not only the four listed above.
        clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
    }

    /**
     * Shared by the sensor (1) and security (2) categories. It loads devices under the given
     * parent type, starts them closed and queries all statuses.
     */
    private void loadDevice(DeviceTypeEnum parentType)
    {
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> list = deviceBLL.getDevicesByType(parentType);
        for (Device device : list) {
            device.setStatus(DeviceStatus.Close);
            addBean(device, scrollView);
        }

        Log.i(tag, "查询全部设备状态");
        clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
    }

    /**
     * Reads the core's in-memory deviceList rather than the database and keeps only DVR devices.
     * Unlike the other loaders, it does not reset or query status.
     */
    private void loadData_Camera()
    {
        for (Device cache : clientCore.deviceList) {
            if (cache.getDevType() == DeviceTypeEnum.DVR) {
                addBean(cache, scrollView);
            }
        }
    }

    /**
     * Builds two groups: IR-partner and KT_DaJin_2 devices first, then stored appliances.
     * onClick_Appliance and onLongClick_Appliance tell the two groups apart by view id.
     */
    private void loadData_Appliance()
    {
        //已关联的家电
        ArrayList<DeviceTypeEnum> devTypes = new ArrayList<DeviceTypeEnum>();
        devTypes.add(DeviceTypeEnum.IRPartner);
        devTypes.add(DeviceTypeEnum.KT_DaJin_2);
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> list = deviceBLL.getDevicesByTypes(devTypes);
        for (Device device : list) {
            device.setStatus(DeviceStatus.Close);
            addBean(device, scrollView);
        }

        //未关联的家电
        ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
        ArrayList<Appliance> appliances = applianceBLL.getAppliances();
        for (Appliance appliance : appliances) {
            addBean(appliance, scrollView);
        }
    }

    /**
     * Adds stored scenes with their state switch disabled, then scene-panel devices. onClick_Scene
     * and onLongClick_Scene separate the two groups by view id.
     */
    private void loadData_Scene()
    {
        //从数据库加载情景模式
        SceneBLL bll = new SceneBLL(getActivity());
        ArrayList<Scene> sceneslist = bll.getScenes();
        for (Scene scene : sceneslist) {
            // The cast requires ViewCreater to return a ViewScene for a Scene bean.
            ViewScene viewScene = (ViewScene) addBean(scene, scrollView);

            //关闭滑动开关
            viewScene.disableStateSwitch();
        }

        //已关联的情景面板
        DeviceBLL deviceBLL = new DeviceBLL(getActivity());
        ArrayList<Device> list = deviceBLL.getDevicesByType(DeviceTypeEnum.Scene);
        for (Device device : list) {
            device.setStatus(DeviceStatus.Close);
            addBean(device, scrollView);
        }
    }

    /**
     * Adds one tile for each SmartScene2 record. The mode of each record later picks its editor in
     * onClick_Smart.
     */
    private void loadData_Smart()
    {
        SmartScene2BLL bll = new SmartScene2BLL(getActivity());
        ArrayList<SmartScene2> list = bll.GetScenes();

        for (SmartScene2 bean : list) {
            addBean(bean, scrollView);
        }
    }

    /**
     * Builds the tile for any bean through ViewCreater, points both listeners at this fragment and
     * appends the tile. The view is returned so callers can adjust it, as loadData_Scene does.
     */
    private ViewBase addBean(Object bean, ScrollView scrollView)
    {
        ViewBase view = ViewCreater.create(getActivity(), bean);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        ViewGroupLayout.add(getActivity(), view, scrollView);
        return view;
    }

    /**
     * Builds ViewItem tiles directly instead of through ViewCreater. The tile id is the room id,
     * every room gets the same icon, and the Room is stored as the tile's bean for the click
     * handlers.
     */
    private void loadData_Room()
    {
        RoomBLL bll = new RoomBLL(getActivity());
        ArrayList<Room> list = bll.GetRooms();
        for (Room bean : list) {
            ViewItem item = new ViewItem(getActivity());
            item.setId(bean.getId());
            item.setName(bean.getName());
            item.setImgResource_Open(R.mipmap.icon_room);
            item.setBean(bean);
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
            ViewGroupLayout.add(getActivity(), item, scrollView);
        }
    }

    /**
     * Stores the id before dispatching so onResume can restore focus. Types 0 to 2 all hold Device
     * tiles and share one handler.
     */
    public void onClick(View v)
    {
        lastFocusViewID = v.getId();

        switch (type) {
            case 0:
            case 1:
            case 2:
                onClick_Control(v);
                break;
            case 3:
                onClick_Camera(v);
                break;
            case 4:
                onClick_Appliance(v);
                break;
            case 5:
                onClick_Scene(v);
                break;
            case 6:
                onClick_Smart(v);
                break;
            case 7:
                onClick_Room(v);
                break;
        }
    }

    /**
     * Opens ActivitySettingEditBase and passes the target fragment by class name, along with the
     * title, icon and a bundle that may be null. The call at the end resolves to
     * Fragment.startActivity(Intent), not to this overload.
     */
    private void startActivity(String title, int icon, Class<?> cls, Bundle bundle)
    {
        Intent intent = new Intent(getActivity(), ActivitySettingEditBase.class);
        intent.putExtra("Title", title);
        intent.putExtra("Icon", icon);
        intent.putExtra("Fragment", cls.getName());
        intent.putExtra("Bundle", bundle);
        startActivity(intent);
    }

    /**
     * The add tile opens device registration inside this activity. A device tile maps its type to
     * an icon and an editor fragment. For example, an Outlet gets outlet_close and
     * FragmentSetName_Room_Schedule. An unrecognised type is logged and nothing opens.
     */
    private void onClick_Control(View v)
    {
        if (v.getId() == 10000001) {
            //注册新设备
            Fragment fragment = new FragmentDeviceRegisterStep1();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            // Adding to the back stack lets Back return to this list instead of leaving the
            // activity.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            ViewBase viewBase = (ViewBase) v;
            Device device = (Device) viewBase.getBean();
            int icon;
            Class<?> fragment;

            switch (device.getDevType()) {
                // The three light types take their icon from the device's stored icon path. All
                // other types use a fixed mipmap.
                case LED:
                    icon = UtilResources.getIconResource(getActivity(), device.getIconPath());
                    fragment = FragmentSetName_Room_Icon_Schedule.class;
                    break;
                case LightGeneral:
                    icon = UtilResources.getIconResource(getActivity(), device.getIconPath());
                    fragment = FragmentSetName_Room_Icon_Schedule.class;
                    break;
                case LightDimmable:
                    icon = UtilResources.getIconResource(getActivity(), device.getIconPath());
                    fragment = FragmentSetName_Room_Icon_Schedule.class;
                    break;
                case Outlet:
                    icon = R.mipmap.outlet_close;
                    fragment = FragmentSetName_Room_Schedule.class;
                    break;
                case Curtain:
                    icon = R.mipmap.curtain_close;
                    fragment = FragmentSetName_Room_Schedule.class;
                    break;
                case SensorWD:
                    icon = R.mipmap.sensor_temprature;
                    fragment = FragmentSetName_Room.class;
                    break;
                case SensorSD:
                    icon = R.mipmap.sensor_humidity;
                    fragment = FragmentSetName_Room.class;
                    break;
                case SensorEYHT:
                    icon = R.mipmap.sensor_co2;
                    fragment = FragmentSetName_Room.class;
                    break;
                case SensorKQZL:
                    icon = R.mipmap.sensor_voc;
                    fragment = FragmentSetName_Room.class;
                    break;
                case SensorPM25:
                    icon = R.mipmap.sensor_voc;
                    fragment = FragmentSetName_Room.class;
                    break;
                case SecurityGas:
                    icon = R.mipmap.security_gas;
                    fragment = FragmentSetSecurity_AlwayOpen.class;
                    break;
                case SecuritySmoke:
                    icon = R.mipmap.security_smoke;
                    fragment = FragmentSetSecurity_AlwayOpen.class;
                    break;
                case SecurityOneKeyAlarm:
                    icon = R.mipmap.security_onekey_alarm;
                    fragment = FragmentSetSecurity_AlwayOpen.class;
                    break;
                case SecurityInfrared:
                    icon = R.mipmap.security_infrared_close;
                    fragment = FragmentSetSecurity_CanClose.class;
                    break;
                case SecurityDoor:
                    icon = R.mipmap.security_door_close;
                    fragment = FragmentSetSecurity_CanClose.class;
                    break;
                case BGM_Yodar:
                    icon = R.mipmap.icon_music_1;
                    fragment = FragmentSetName_Room.class;
                    break;
                default:
                    Log.e(tag, "onClick_Control() 出现不识别的设备类型！");
                    return;
            }

            // The editor receives only the device id and looks up the rest itself.
            Bundle bundle = new Bundle(1);
            bundle.putInt("deviceID", device.getId());
            startActivity(device.getName(), icon, fragment, bundle);
        }
    }

    /**
     * The add tile and existing DVR tiles share one icon and editor. The add tile passes a null
     * bundle, and an existing tile passes its deviceID.
     */
    private void onClick_Camera(View v)
    {
        int icon = R.mipmap.icon_camera;
        Class<?> fragment = FragmentSetCamera.class;
        String title;
        Bundle bundle;

        if (v.getId() == 10000001) {
            title = "添加大华NVR";
            bundle = null;
        } else {
            ViewBase viewBase = (ViewBase) v;
            Device device = (Device) viewBase.getBean();
            title = device.getName();
            bundle = new Bundle(1);
            bundle.putInt("deviceID", device.getId());
        }
        startActivity(title, icon, fragment, bundle);
    }

    /**
     * The add tile needs an IR partner to attach the new appliance to: with none, only a toast is
     * shown, and with several, the user picks one. Other tiles are split by id into stored
     * appliances and devices.
     */
    private void onClick_Appliance(View v)
    {
        if (v.getId() == 10000001) {
            //添加家电设备（红外伴侣）
            DeviceBLL deviceBLL = new DeviceBLL(getActivity());
            ArrayList<Device> list = deviceBLL.getDevicesByType(DeviceTypeEnum.IRPartner);

            // The list is checked for null as well as empty before the dialog is built.
            if (list == null || list.size() == 0) {
                Toast.makeText(getActivity(), "未发现红外伴侣设备！", Toast.LENGTH_LONG).show();
            } else {
                ArrayList<String> displayList = new ArrayList<String>(list.size());
                ArrayList<Integer> idList = new ArrayList<Integer>(list.size());

                RoomBLL roomBLL = new RoomBLL(getActivity());

                for (Device device : list) {
                    // A device with a room gets that room's name as a prefix. For example, room
                    // "Hall" and device "IR1" display as "Hall IR1". Devices with a room id of 0
                    // or less show their name alone.
                    if (device.getRoomID() > 0) {
                        Room room = roomBLL.getModel(device.getRoomID());
                        displayList.add(room.getName() + " " + device.getName());
                    } else {
                        displayList.add(device.getName());
                    }

                    // idList stays index-aligned with displayList, so the dialog can return the
                    // device id for the chosen row.
                    idList.add(device.getId());
                }

                DialogSelectStringItem dialog = new DialogSelectStringItem();
                Bundle bundle = new Bundle(3);
                bundle.putString("Title", "请选择要使用的红外伴侣");
                bundle.putStringArrayList("Display", displayList);
                bundle.putIntegerArrayList("ID", idList);

                dialog.setArguments(bundle);
                dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(int id, String display, int position)
                    {
                        Bundle bundle = new Bundle(2);
                        bundle.putBoolean("isAdd", true);
                        bundle.putInt("deviceID", id);
                        startActivity("新建家电", R.mipmap.icon_tv, FragmentSetAppliancesEdit.class, bundle);
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        } else {
            ViewBase viewBase = (ViewBase) v;
            //判断是家电还是红外伴侣
            if (viewBase.getId() > 100000) {
                Appliance appliance = (Appliance) viewBase.getBean();
                int icon;

                switch (appliance.getAppliancesType()) {
                    case TV:
                        icon = R.mipmap.icon_tv;
                        break;
                    case AirConditioning:
                        icon = R.mipmap.icon_condition;
                        break;
                    // Only TV and AirConditioning appliances open the editor. Other types are
                    // logged and ignored.
                    default:
                        Log.e(tag, "onClick_Control() 出现不识别的家电类型！");
                        return;
                }

                Bundle bundle = new Bundle(2);
                bundle.putInt("applianceID", appliance.getId());
                startActivity(appliance.getName(), icon, FragmentSetAppliancesEdit.class, bundle);
            } else {
                Device device = (Device) viewBase.getBean();
                // IR partners get the TV icon. Any other device here, which means KT_DaJin_2 from
                // the loader, gets the air-conditioner icon.
                int icon = (device.getDevType() == DeviceTypeEnum.IRPartner) ? R.mipmap.icon_tv : R.mipmap.icon_condition;
                Bundle bundle = new Bundle(1);
                bundle.putInt("deviceID", device.getId());
                startActivity(device.getName(), icon, FragmentSetName_Room.class, bundle);
            }
        }
    }

    /**
     * The add tile opens the scene editor with a null "Bean", which marks a new scene. Tiles with
     * ids above 10000 open a stored Scene, and the rest open a scene-panel device by id.
     */
    private void onClick_Scene(View v)
    {

        if (v.getId() == 10000001) {
            //添加情景
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("Bean", null);
            startActivity("新建情景", R.mipmap.scene_default_1, FragmentSetSceneEdit.class, bundle);
        } else {
            ViewBase viewBase = (ViewBase) v;

            //判断是情景还是情景面板
            if (v.getId() > 10000) {
                Scene scene = (Scene) viewBase.getBean();
                int icon = UtilResources.getIconResource(getActivity(), scene.getIconPath());
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("Bean", scene);
                startActivity(scene.getName(), icon, FragmentSetSceneEdit.class, bundle);
            } else {
                Device device = (Device) viewBase.getBean();
                int icon = UtilResources.getIconResource(getActivity(), device.getIconPath());
                Bundle bundle = new Bundle(1);
                bundle.putInt("deviceID", device.getId());
                startActivity(device.getName(), icon, FragmentSetScenePanelEdit.class, bundle);
            }
        }
    }

    /**
     * The add tile asks which kind of smart scene to create. An existing tile opens the editor
     * that matches its mode and passes the bean.
     */
    private void onClick_Smart(View v)
    {
        if (v.getId() == 10000001) {
            //选择智能模式类型（传感器联动、安防联动、感应联动）
            DialogSelectStringItem dialog = new DialogSelectStringItem();

            Bundle bundle = new Bundle(3);
            bundle.putString("Title", "请选择智能模式类型：");
            ArrayList<String> displayList = new ArrayList<String>(3);
            displayList.add("安防联动");
            displayList.add("感应联动");
            displayList.add("传感器联动");
            bundle.putStringArrayList("Display", displayList);
            ArrayList<Integer> idList = new ArrayList<Integer>(3);
            // Rows and ids pair by position, not in order. The first row returns id 1
            // (FragmentSetSmartSecurityEdit), the second returns 2 (FragmentSetSmartInductionEdit)
            // and the third returns 0 (FragmentSetSmartSensorEdit).
            idList.add(1);
            idList.add(2);
            idList.add(0);
            bundle.putIntegerArrayList("ID", idList);

            dialog.setArguments(bundle);
            dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(int id, String display, int position)
                {
                    String title;
                    Class<?> cls;
                    switch (id) {
                        case 0:
                            title = "传感器联动";
                            cls = FragmentSetSmartSensorEdit.class;
                            break;
                        case 1:
                            title = "安防联动";
                            cls = FragmentSetSmartSecurityEdit.class;
                            break;
                        case 2:
                            title = "感应联动";
                            cls = FragmentSetSmartInductionEdit.class;
                            break;
                        default:
                            return;
                    }

                    // An empty bundle with no "Bean" tells the editor to create a new smart scene.
                    startActivity(title, R.mipmap.setting_smart, cls, new Bundle());
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            ViewBase viewBase = (ViewBase) v;
            SmartScene2 scene = (SmartScene2) viewBase.getBean();
            Class<?> cls;
            // Modes 0, 1 and 2 map to the same editors as the dialog ids above. Any other mode
            // opens nothing.
            switch (scene.getMode()) {
                case 0:
                    cls = FragmentSetSmartSensorEdit.class;
                    break;
                case 1:
                    cls = FragmentSetSmartSecurityEdit.class;
                    break;
                case 2:
                    cls = FragmentSetSmartInductionEdit.class;
                    break;
                default:
                    return;
            }

            Bundle bundle = new Bundle(1);
            bundle.putSerializable("Bean", scene);

            startActivity(scene.getName(), R.mipmap.setting_smart, cls, bundle);
        }
    }

    /**
     * The add tile opens a blank name dialog. A room tile opens the rename dialog unless its bean
     * is null or the room is a default room.
     */
    private void onClick_Room(View v)
    {
        if (v.getId() == 10000001) {
            //增加房间
            editRoom(true, null);
        } else {
            ViewItem item = (ViewItem) v;
            Room room = (Room) item.getBean();
            if (room != null) {
                if (room.isDefault()) {
                    Toast.makeText(getActivity(), "默认房间不可编辑", Toast.LENGTH_LONG).show();
                } else {
                    editRoom(false, room);
                }
            }
        }
    }

    /**
     * Command ids of the latest add, update and delete requests. The onRsp callbacks compare
     * against them to pick out replies to this fragment's own requests. A new request overwrites
     * its field, so only the reply to the latest request of each kind is handled.
     */
    private int addSessionID;
    private int updateSessionID;
    private int deleteSessionID;

    /**
     * what codes used between the onRsp callbacks and the handler.
     */
    private static final int MSG_DELETE_RESULT = 0;
    private static final int MSG_ADD_RESULT = 1;
    private static final int MSG_UPDATE_RESULT = 2;

    /**
     * Shows a name dialog, with a hint when adding or the current name when renaming. The OK
     * listener then validates the name and sends an insert or update request. Renaming needs a
     * non-null room.
     */
    private void editRoom(final boolean isAdd, final Room room)
    {
        if (isAdd || room != null) {
            DialogEditText dialog = new DialogEditText();
            Bundle bundle = new Bundle(3);
            bundle.putString("Title", "名称");
            if (isAdd) {
                bundle.putString("Hint", "请输入房间名称");
            } else {
                bundle.putString("Text", room.getName());
            }

            bundle.putInt("InputType", InputType.TYPE_CLASS_TEXT);

            dialog.setArguments(bundle);
            dialog.setOkClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog hands the entered text back as the tag of the clicked view.
                    String name = (String) v.getTag();
                    // Checks run in order: empty, then UtilRegular.isRightfulName, then blank
                    // after trimming, then a local duplicate-name lookup. Only a name that passes
                    // all four is sent.
                    if (name.length() > 0) {
                        if (!UtilRegular.isRightfulName(name)) {
                            Toast.makeText(getActivity(), "房间名称不正确", Toast.LENGTH_LONG).show();
                        } else if (name.trim().length() == 0) {
                            Toast.makeText(getActivity(), "房间名称不可为空", Toast.LENGTH_LONG).show();
                        } else {
                            RoomBLL roomBLL = new RoomBLL(getActivity());
                            if (roomBLL.isExist(name)) {
                                Toast.makeText(getActivity(), "该房间名称已存在", Toast.LENGTH_LONG).show();
                            } else {
                                // The progress indicator stays up until handleMessage hides it
                                // when the matching reply arrives.
                                showProgress();

                                String table = "Room";
                                if (isAdd) {
                                    addSessionID = clientCore.getCommandID();

                                    String[] columns = {"Name", "IsDefault"};
                                    // New rooms are inserted with IsDefault 0.
                                    Object[] values = {name, 0};

                                    clientCore.Manager.ReqInsert(addSessionID, table, columns, values);
                                } else {
                                    updateSessionID = clientCore.getCommandID();

                                    String[] columns = {"Name"};
                                    Object[] values = {name};
                                    String[] whereCols = {"ID"};
                                    // A rename changes only the Name column of the row whose ID
                                    // matches the room.
                                    Object[] whereVals = {room.getId()};

                                    clientCore.Manager.ReqUpdate(updateSessionID, table, columns, values, whereCols, whereVals);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "房间名称不可为空", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Always returns true, so the long press is consumed. Type 3 (cameras) and unknown types have
     * no case, so a long press on them does nothing.
     */
    public boolean onLongClick(View v)
    {
        switch (type) {
            case 0:
            case 1:
            case 2:
                onLongClick_Control(v);
                break;
            case 4:
                onLongClick_Appliance(v);
                break;
            case 5:
                onLongClick_Scene(v);
                break;
            case 6:
                onLongClick_Smart(v);
                break;
            case 7:
                onLongClick_Room(v);
                break;
        }

        return true;
    }

    /**
     * Looks the device up again in the core by id and passes the core's object to the delete
     * dialog. If the core does not know the id, no dialog appears.
     */
    private void onLongClick_Control(View v)
    {
        ViewBase viewBase = (ViewBase) v;
        Device device = (Device) viewBase.getBean();

        if (device != null) {
            device = clientCore.findDevice(device.getId());

            if (device != null) {
                showDeleteDialog(device);
            }
        }
    }

    private void onLongClick_Appliance(View v)
    {
        // Ids below 100000 are handled as devices, and all higher ids as appliances.
        if (v.getId() < 100000) {
            onLongClick_Control(v);
        } else {
            ViewBase viewBase = (ViewBase) v;
            Appliance appliance = (Appliance) viewBase.getBean();

            if (appliance != null) {
                showDeleteDialog(appliance);
            }
        }
    }

    private void onLongClick_Scene(View v)
    {
        // Ids below 10000 are scene-panel devices and take the device path. Default scenes refuse
        // deletion with a toast.
        if (v.getId() < 10000) {
            onLongClick_Control(v);
        } else {
            ViewBase viewBase = (ViewBase) v;
            Scene scene = (Scene) viewBase.getBean();

            if (scene != null) {
                if (scene.isDefault()) {
                    Toast.makeText(getActivity(), "默认情景不可删除", Toast.LENGTH_LONG).show();
                } else {
                    showDeleteDialog(scene);
                }
            }
        }
    }

    private void onLongClick_Smart(View v)
    {
        ViewBase viewBase = (ViewBase) v;
        SmartScene2 scene = (SmartScene2) viewBase.getBean();

        if (scene != null) {
            showDeleteDialog(scene);
        }
    }

    /**
     * A room that RoomBLL reports as in use cannot be deleted, and the user sees a short toast
     * instead.
     */
    private void onLongClick_Room(View v)
    {
        ViewItem item = (ViewItem) v;
        Room room = (Room) item.getBean();

        if (room != null) {
            RoomBLL roomBLL = new RoomBLL(getActivity());
            if (roomBLL.isBeUsed(room.getId())) {
                Toast.makeText(getActivity(), "该房间已被使用，不可删除", Toast.LENGTH_SHORT).show();
            } else {
                showDeleteDialog(room);
            }
        }
    }

    /**
     * Asks for confirmation, with a warning added for IR partners because their appliances are
     * removed along with them. On OK it sends a delete by ID to the table that matches the bean's
     * runtime type.
     */
    private void showDeleteDialog(final Object obj)
    {
        DialogConfirm dialog = new DialogConfirm();

        Bundle bundle = new Bundle(1);
        bundle.putString("Title", "确定要删除吗？");

        if (obj instanceof Device) {
            Device dev = (Device) obj;
            if (dev.getDevType() == DeviceTypeEnum.IRPartner) {
                bundle.putString("Title", "确定要删除吗？\n删除红外伴侣会同时删除相关的家电!!!");
            }
        }

        dialog.setArguments(bundle);
        dialog.setOkClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProgress();

                // The command id is taken when OK is pressed, not when the dialog opens, so it is
                // the one the delete reply carries.
                deleteSessionID = clientCore.getCommandID();

                String table = "";
                String[] whereCols = {"ID"};
                Object[] whereVals;

                // Device, Appliance, Scene, SmartScene2 and Room each map to their own table, and
                // each is deleted by its ID column.
                if (obj instanceof Device) {
                    Device device = (Device) obj;
                    table = "Device";
                    whereVals = new Object[]{device.getId()};
                } else if (obj instanceof Appliance) {
                    Appliance appliance = (Appliance) obj;
                    table = "Appliances";
                    whereVals = new Object[]{appliance.getId()};
                } else if (obj instanceof Scene) {
                    Scene scene = (Scene) obj;
                    table = "Scene";
                    whereVals = new Object[]{scene.getId()};
                } else if (obj instanceof SmartScene2) {
                    SmartScene2 smart = (SmartScene2) obj;
                    table = "SmartScene2";
                    whereVals = new Object[]{smart.getId()};
                } else if (obj instanceof Room) {
                    Room room = (Room) obj;
                    table = "Room";
                    whereVals = new Object[]{room.getId()};
                } else {
                    whereVals = new Object[]{};
                }

                clientCore.Manager.ReqDelete(deleteSessionID, table, whereCols, whereVals);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    //region 实现管理接口
    @Override
    public void onRspInsert(Object sender, long id, boolean result, final String reason)
    {
        if (id == addSessionID) {
            Message msg = new Message();
            msg.what = MSG_ADD_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspUpdate(Object sender, long id, boolean result, String reason)
    {
        // Same filter as onRspInsert, applied to the latest room rename.
        if (id == updateSessionID) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspDelete(Object sender, long id, boolean result, final String reason)
    {
        // Same filter as onRspInsert, applied to the latest delete of any bean type.
        if (id == deleteSessionID) {
            Message msg = new Message();
            msg.what = MSG_DELETE_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
    //endregion

    //region 处理UI更新
    private WeakHandler handler = new WeakHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            try {
                // Hidden before the switch, so progress also disappears for a failed result.
                hideProgress();

                switch (msg.what) {
                    case MSG_DELETE_RESULT:
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case MSG_ADD_RESULT:
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case MSG_UPDATE_RESULT:
                        if ((Boolean) msg.obj) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }
    });
    //endregion
}

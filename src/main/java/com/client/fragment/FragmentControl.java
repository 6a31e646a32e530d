/*
 * Abstract fragment that shows home-automation controls (devices, appliances and scenes) as views
 * in a list. It keeps each view in step with status pushed from the client core, and turns taps
 * and long presses into control commands, edit screens, favorites and deletes. Subclasses fill the
 * list in loadData and set showType, which decides which core listeners are added in onCreateView
 * and removed in onDestroy. Each core callback only packs its data into a Message for the handler,
 * and the handler finds the matching view in viewTable by a string key and updates it. Delete and
 * favorite requests carry a session ID, and only replies with the stored ID become results for the
 * user, while manager requests that touch names, rooms, scenes or favorites make the handler
 * reload through loadData.
 */
package com.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogCurtain;
import com.client.dialog.DialogSelectStringItem;
import com.client.view.ViewBase;
import com.client.view.ViewBrightness;
import com.client.view.ViewCreater;
import com.client.view.ViewGroupLayout;
import com.client.view.ViewSecurity;
import com.client.view.ViewSensor;
import com.torvelin.bean.AirConditioning;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Environment;
import com.torvelin.bean.Favorite;
import com.torvelin.bean.Scene;
import com.torvelin.bean.Yodar;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.LEDListener;
import com.torvelin.interfaces.LightListener;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.interfaces.SensorListener;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.FavoriteBLL;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * 功能：控制
 */
public abstract class FragmentControl extends BaseFragment
        implements
        View.OnClickListener,
        ManageRequestListener,
        DeviceStatusListener,
        LEDListener,
        SecurityListener,
        SensorListener,
        LightListener,
        View.OnLongClickListener,
        ViewBrightness.OnBrightnessChangeListener,
        ManageResponseListener,
        TabViewAdapter.OnViewBaseChangedListener {
    protected static String tag = FragmentControl.class.getSimpleName();

    /**
     * Read in onCreateView and onDestroy, so a subclass must set it before onCreateView runs and
     * keep the same value until onDestroy.
     */
    protected int showType = 1;    //0-全屏显示 1-只显示灯光、电器设备 2-只显示安防和传感器 3-只显示模式

    protected View rootView;

    protected ListView mListView;
    protected TabViewAdapter mAdapter;
    /**
     * Maps a view's id, as a decimal string, to the view. It is filled by onViewBaseCreate and
     * addBean and emptied by onViewBaseDestroy. The handler looks up device views under the device
     * id plus 1000 and appliance views under 100000 plus the appliance id.
     */
    protected Hashtable<String, ViewBase> viewTable;

    protected App app;
    protected ClientBLLCore clientCore;
    /**
     * Bean of the last long-pressed view; the favorite, delete and edit actions all act on it, so
     * onLongClick sets it before the action dialog opens.
     */
    private Object mCurrentBean;
    /**
     * Favorite record built by canFavorite while the action dialog is prepared, and read later by
     * addFavorite for the insert values; it gets no content for IP cameras.
     */
    private Favorite mFavorite;
    /**
     * MAC of the long-pressed IP camera, or null for any other bean; a non-null value sends
     * addFavorite down the local camera-favorites path instead of a server insert.
     */
    protected String mCurrentCamera;

    /**
     * The handler also uses plain numeric codes: 1 and 3 for status and fault, 4 battery, 6
     * sensor, 7 environment, 8 brightness, 998 new device and 999 reload.
     */
    protected static final int MSG_TOAST = 100;
    private static final int MSG_ADD_RESULT = 10;
    protected final static int MSG_DELETE_RESULT = 11;

    /**
     * Command ID of the pending delete request; onRspDelete ignores replies with any other session
     * ID.
     */
    protected int deleteSessionID;
    /**
     * Command ID of the pending favorite insert, matched the same way in onRspInsert.
     */
    private int addSessionID;

    /**
     * Runs every view update that the core callbacks post: msg.what selects the branch and obj
     * carries the Device, the Environment or a result. Any exception in a branch, such as a failed
     * cast, is caught and printed, and the message still counts as handled because true is
     * returned.
     */
    protected WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Status changes (1) and faults (3) share one path through deviceStatus.
                    case 1:
                    case 3:
                        deviceStatus((Device) msg.obj);
                        break;
                    // Battery report: only the device's low-battery flag is shown, on the security
                    // view found under its id plus 1000, e.g. device 25 under key "1025".
                    case 4:
                        Device batteryDev = (Device) msg.obj;
                        ViewSecurity viewSecurity = (ViewSecurity) viewTable.get(String.valueOf(batteryDev.getId() + 1000));
                        if (viewSecurity != null) {
                            viewSecurity.setLowBattery(batteryDev.isLowBattery());
                        }
                        break;
                    // The device type goes along with value1 so the sensor view can tell which
                    // kind of reading it is showing.
                    case 6:
                        Device sensorDev = (Device) msg.obj;
                        ViewSensor viewSensor = (ViewSensor) viewTable.get(String.valueOf(sensorDev.getId() + 1000));
                        if (viewSensor != null) {
                            viewSensor.setValue(sensorDev.getDevType(), sensorDev.getValue1());
                        }
                        break;
                    case 7:
                        Environment environment = (Environment) msg.obj;
                        showEnvironmentValue(environment);
                        break;
                    // The brightness comes in arg1, not from the Device, because the callback
                    // receives it as a separate argument.
                    case 8:
                        Device lightDev = (Device) msg.obj;
                        ViewBrightness viewDimming = (ViewBrightness) viewTable.get(String.valueOf(lightDev.getId() + 1000));
                        if (viewDimming != null) {
                            viewDimming.setValue(msg.arg1);
                        }
                        break;
                    case MSG_ADD_RESULT:
                        hideProgress();
                        // obj is the Boolean result of the insert (always true for a camera).
                        Toast.makeText(getActivity(), (Boolean) msg.obj ? "收藏成功" : "收藏失败", Toast.LENGTH_SHORT).show();
                        break;
                    // arg1 is 1 on success; only then is the list reloaded, so the deleted bean's
                    // view goes away.
                    case MSG_DELETE_RESULT:
                        hideProgress();
                        if (msg.arg1 == 1) {
                            loadData();
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Shows obj as text; MSG_TOAST is protected, so subclasses can post messages
                    // here too.
                    case FragmentControl.MSG_TOAST:
                        hideProgress();
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    // Reloads the whole list after a request that changed names, rooms, scenes or
                    // favorites; hideProgress also closes any progress still shown.
                    case 999:
                        hideProgress();
                        loadData();
                        break;
                    // Adds a view for a device created at runtime, without reloading the list.
                    case 998:
                        addNewDevice(msg.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // Shows a device's status on its view. A Fault status sets the fault flag and skips
        // setStatus; any other status is passed to setStatus.
        private void deviceStatus(Device tmpDev) {
            if (tmpDev.getDevType() != DeviceTypeEnum.IRPartner) {
                ViewBase vControl = viewTable.get(String.valueOf(tmpDev.getId() + 1000));
                if (vControl != null) {
                    if (tmpDev.getStatus() == DeviceStatus.Fault) {
                        vControl.setFaultStatus(true);
                    } else {
                        vControl.setStatus(tmpDev.getStatus());
                    }
                    Log.e(tag, String.format("显示 %s 状态 %s", tmpDev.getName(), tmpDev.getStatus()));
                }
            } else {
                ApplianceBLL bll = new ApplianceBLL(getActivity());
                ArrayList<Appliance> alApp = bll.GetAppliancesByIRPartnerID(tmpDev.getId());
                for (Appliance app : alApp) {
                    ViewBase vControl = viewTable.get(String.valueOf(100000 + app.getId()));
                    if (vControl != null) {
                        Log.e(tag, String.format("显示 %s 状态 %s", app.getName(), tmpDev.getStatus()));
                        vControl.setFaultStatus(tmpDev.getStatus() == DeviceStatus.Fault);
                    }
                }
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list and wires the adapter so each ViewBase it creates or drops passes
        // through onViewBaseCreate and onViewBaseDestroy; then registers this fragment with the
        // core.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        viewTable = new Hashtable<String, ViewBase>();
        mAdapter = new TabViewAdapter(getActivity());
        mAdapter.setOnViewBaseChangedListener(this);
        // The fragment_listview root is itself the ListView, so rootView is cast directly.
        mListView = (ListView) rootView;
        mListView.setAdapter(mAdapter);

        app = (App) (getActivity().getApplication());
        clientCore = app.getClientCore();
        clientCore.Manager.addManageRequestListener(this);
        clientCore.Manager.addManageResponseListener(this);

        // Device status, light and LED updates are wanted only when lights and appliances are
        // shown (type 0 or 1), security and sensor updates only for type 0 or 2; type 3 gets
        // neither and hears only manager events.
        if (showType == 0 || showType == 1) {
            clientCore.mController.addDeviceStatusListener(this);
            clientCore.mController.addLightListener(this);
            clientCore.mController.addLEDListener(this);
        }

        if (showType == 0 || showType == 2) {
            clientCore.mController.addSecurityListener(this);
            clientCore.mController.addSensorListener(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment returns, then asks each Yodar for its state so its view
        // can follow the reply.
        super.onResume();
        loadData();
        yodarStatus();
    }

    /**
     * Sends one query per Yodar found in the extended device list; skipped for showType 2 and 3.
     */
    private void yodarStatus() {
        if (showType == 0 || showType == 1) {
            for (Object obj : clientCore.deviceListEx) {
                if (obj instanceof Yodar) {
                    Yodar yodar = (Yodar) obj;
                    clientCore.mYodarControl.query(yodar);
                }
            }
        }

    }

    /**
     * Removes exactly the listeners added in onCreateView, using the same showType tests, which is
     * why showType has to stay the same in between.
     */
    @Override
    public void onDestroy() {
        clientCore.Manager.removeManageRequestListener(this);
        clientCore.Manager.removeManageResponseListener(this);

        if (showType == 0 || showType == 1) {
            clientCore.mController.removeDeviceStatusListener(this);
            clientCore.mController.removeLightListener(this);
            clientCore.mController.removeLEDListener(this);
        }

        if (showType == 0 || showType == 2) {
            clientCore.mController.removeSecurityListener(this);
            clientCore.mController.removeSensorListener(this);
        }

        super.onDestroy();
    }

    /**
     * Subclasses build the list content here; it is called from onResume, after a successful
     * delete and on every reload message (999).
     */
    protected abstract void loadData();

    /**
     * Called by the adapter for each view it makes. It sends the view's clicks and long clicks to
     * this fragment, brightness changes too for dimmable views, and indexes the view by id so
     * status updates can find it. A second view with the same id replaces the first in the table.
     */
    @Override
    public void onViewBaseCreate(ViewBase viewBase) {
        viewBase.setOnClickListener(this);
        viewBase.setOnLongClickListener(this);

        if (viewBase instanceof ViewBrightness) {
            ViewBrightness viewDimming = (ViewBrightness) viewBase;
            viewDimming.setOnBrightnessChangeListener(this);
        }

        viewTable.put(String.valueOf(viewBase.getId()), viewBase);
    }

    /**
     * Drops the view from the table, so later updates for its id find nothing while it is gone.
     */
    @Override
    public void onViewBaseDestroy(ViewBase viewBase) {
        viewTable.remove(String.valueOf(viewBase.getId()));
    }

    /**
     * Builds a view for a bean outside the adapter and gives it the same listeners as
     * onViewBaseCreate. It then places the view in the group for roomID inside the scroll view and
     * indexes it by id.
     */
    protected void addBean(Object obj, int roomID, String roomName, ScrollView sv) {
        ViewBase viewControl = ViewCreater.create(getActivity(), obj);
        viewControl.setOnClickListener(this);
        viewControl.setOnLongClickListener(this);

        if (viewControl instanceof ViewBrightness) {
            ViewBrightness viewDimming = (ViewBrightness) viewControl;
            viewDimming.setOnBrightnessChangeListener(this);
        }

        ViewGroupLayout.add(getActivity(), viewControl, roomID, roomName, sv);

        viewTable.put(String.valueOf(viewControl.getId()), viewControl);
    }

    /**
     * A newly created device goes to room 0, labelled as ungrouped, in the scrollView child of
     * rootView.
     */
    private void addNewDevice(Object obj) {
        addBean(obj, 0, "未分组", (ScrollView) rootView.findViewById(R.id.scrollView));
    }

    /**
     * Tap dispatch by bean type. KT_DaJin_2 and BGM_Yodar devices open their own detail fragment
     * with the extended object from findDeviceEx, and nothing happens if that lookup returns null.
     * Other devices go to deviceControl, appliances to appliancesControl and scenes to
     * sceneControl; beans of any other class are ignored.
     */
    @Override
    public void onClick(View v) {
        ViewBase viewBase = (ViewBase) v;

        if (viewBase.getBean() instanceof Device) {
            Device tmpDev = (Device) viewBase.getBean();
            if (tmpDev.getDevType() == DeviceTypeEnum.KT_DaJin_2) {
                AirConditioning ac   = clientCore.findDeviceEx(tmpDev.getId(), AirConditioning.class);
                if (ac != null) {
                    Class<?> cls = FragmentApplianceAirCondition_485.class;
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("Bean", ac);
                    ActivityFrame.startActivityFromFragment(getActivity(), this, cls, mBundle);
                }
            }
            else if (tmpDev.getDevType() == DeviceTypeEnum.BGM_Yodar) {
                Yodar yodar= clientCore.findDeviceEx(tmpDev.getId(), Yodar.class);
                if (yodar != null) {
                    Class<?> cls = FragmentApplianceYodar_485.class;
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("Bean", yodar);
                    ActivityFrame.startActivityFromFragment(getActivity(), this, cls, mBundle);
                }
            }
            else {
                deviceControl((Device) viewBase.getBean());
            }
        } else if (viewBase.getBean() instanceof Appliance) {
            appliancesControl((Appliance) viewBase.getBean());
        } else if (viewBase.getBean() instanceof Scene) {
            sceneControl((Scene) viewBase.getBean());
        }
    }

    /**
     * Returns true so the long press is consumed; the bean is remembered for whichever dialog item
     * is picked.
     */
    @Override
    public boolean onLongClick(View v) {
        ViewBase viewBase = (ViewBase) v;
        mCurrentBean = viewBase.getBean();
        showActionDialog();

        return true;
    }

    private void showActionDialog() {
        // Reset before canFavorite, which sets it again only for an IP camera, so a camera from an
        // earlier long press cannot carry over.
        mCurrentCamera = null;

        boolean canFavorite = canFavorite();
        boolean canDelete = canDelete();

        // Labels and IDs are built as parallel lists and the dialog hands back the ID, so the
        // switch below works whichever items were left out; for example, a default scene that is
        // already a favorite shows only the edit item, with ID list [2].
        final DialogSelectStringItem dialog = new DialogSelectStringItem();
        Bundle bundle = new Bundle(3);
        bundle.putString("Title", "编辑");
        ArrayList<String> alDisplay = new ArrayList<String>(3);
        if (canFavorite) {
            alDisplay.add("收藏");
        }
        if (canDelete) {
            alDisplay.add("删除");
        }
        alDisplay.add("编辑");
        bundle.putStringArrayList("Display", alDisplay);
        ArrayList<Integer> alID = new ArrayList<Integer>(3);
        if (canFavorite) {
            alID.add(0);
        }
        if (canDelete) {
            alID.add(1);
        }
        alID.add(2);
        bundle.putIntegerArrayList("ID", alID);
        dialog.setArguments(bundle);
        dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int id, String display, int position) {
                switch (id) {
                    case 0:
                        addFavorite();
                        break;
                    case 1:
                        showDeleteDialog();
                        break;
                    case 2:
                        enterEdit();
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Decides whether the favorite item is offered and, as a side effect, fills mFavorite for
     * addFavorite. IP cameras are checked against the local "cameraFavorites" MAC set and return
     * before the database check. Every other known bean is offered only if FavoriteBLL finds no
     * matching record.
     */
    private boolean canFavorite() {
        boolean canAdd = true;
        mFavorite = new Favorite();
        mFavorite.setUserID(app.userID);
        if (mCurrentBean instanceof Device) {
            Device tmpBean = (Device) mCurrentBean;
            if (tmpBean.getDevType() == DeviceTypeEnum.IPCamera) {    //摄像头特殊处理
                mCurrentCamera = tmpBean.getMac();
                Set<String> set = Config.getStringSet(getActivity(), "cameraFavorites", null);
                if (set == null || !set.contains(tmpBean.getMac())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                mFavorite.setContentType(Favorite.FavoriteType.Device);
                mFavorite.setContentID(tmpBean.getId());
            }
        } else if (mCurrentBean instanceof Appliance) {
            Appliance tmpBean = (Appliance) mCurrentBean;
            mFavorite.setContentType(Favorite.FavoriteType.Appliances);
            mFavorite.setContentID(tmpBean.getId());
        } else if (mCurrentBean instanceof Scene) {
            Scene tmpBean = (Scene) mCurrentBean;
            // Scenes that are device panels are stored as Device favorites, with the scene's id as
            // content id.
            if (tmpBean.isDevice()) {
                mFavorite.setContentType(Favorite.FavoriteType.Device);
            } else {
                mFavorite.setContentType(Favorite.FavoriteType.Scene);
            }
            mFavorite.setContentID(tmpBean.getId());
        } else {
            Log.e(tag, "onLongClick 未识别的class: " + mCurrentBean.getClass().getSimpleName());
            return false;
        }

        FavoriteBLL bll = new FavoriteBLL(getActivity());
        if (bll.exist(mFavorite)) {
            canAdd = false;
        }

        return canAdd;
    }

    /**
     * Only default scenes are kept from deletion; every other bean gets the delete item.
     */
    private boolean canDelete() {
        boolean canDelete = true;
        if (mCurrentBean instanceof Scene) {
            Scene tmpBean = (Scene) mCurrentBean;
            if (tmpBean.isDefault()) {
                canDelete = false;
            }
        }

        return canDelete;
    }

    /**
     * Opens the settings screen for the bean, titled with its name. For devices the setting
     * fragment is chosen by device type, and any type not listed, IPCamera included, falls back to
     * FragmentSetName_Room.
     */
    private void enterEdit() {
        if (mCurrentBean instanceof Device) {
            Class<?> fragment;
            Device tmpBean = (Device) mCurrentBean;
            switch (tmpBean.getDevType()) {
                case LED:
                case LightGeneral:
                case LightDimmable:
                    fragment = FragmentSetName_Room_Icon_Schedule.class;
                    break;
                case Outlet:
                case Curtain:
                    fragment = FragmentSetName_Room_Schedule.class;
                    break;
                case SecurityInfrared:        //撤防开启
                case SecurityDoor:
                    fragment = FragmentSetSecurity_CanClose.class;
                    break;
                case SecurityGas:              //常开设备
                case SecuritySmoke:
                case SecurityOneKeyAlarm:
                    fragment = FragmentSetSecurity_AlwayOpen.class;
                    break;
                case DVR:
                    fragment = FragmentSetCamera.class;
                    break;
                default:
                    fragment = FragmentSetName_Room.class;
                    break;
            }
            Bundle bundle = new Bundle(1);
            // Cameras are passed by MAC under "cameraSerial"; every other device by its numeric id
            // under "deviceID".
            if (tmpBean.getDevType() == DeviceTypeEnum.IPCamera) {
                bundle.putString("cameraSerial", tmpBean.getMac());
            } else {
                bundle.putInt("deviceID", tmpBean.getId());
            }
            ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, tmpBean.getName(), fragment, bundle);
        } else if (mCurrentBean instanceof Appliance) {
            Appliance tmpBean = (Appliance) mCurrentBean;
            Bundle bundle = new Bundle(2);
            bundle.putInt("applianceID", tmpBean.getId());

            ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, tmpBean.getName(), FragmentSetAppliancesEdit.class, bundle);
        } else if (mCurrentBean instanceof Scene) {
            Scene tmpBean = (Scene) mCurrentBean;
            // Panel scenes are edited as devices by id, while ordinary scenes pass the whole Scene
            // object.
            if (tmpBean.isDevice()) {
                Bundle bundle = new Bundle(1);
                bundle.putInt("deviceID", tmpBean.getId());
                ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, tmpBean.getName(), FragmentSetScenePanelEdit.class, bundle);
            } else {
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("Bean", tmpBean);
                ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, tmpBean.getName(), FragmentSetSceneEdit.class, bundle);
            }
        } else {
            Log.e(tag, "onLongClick 未识别的class: " + mCurrentBean.getClass().getSimpleName());
        }
    }

    /**
     * Asks for confirmation first; deleteBean runs only from the OK button.
     */
    private void showDeleteDialog() {
        DialogConfirm dialog = new DialogConfirm();
        Bundle bundle = new Bundle(1);
        bundle.putString("Title", "确定要删除吗？");
        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBean();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Sends a delete of the row whose ID column equals the bean's id, in the table for its type:
     * Device (panel scenes included), Appliances or Scene. The session ID is stored before sending
     * so onRspDelete can match the reply, which also hides the progress shown here. E.g. an
     * appliance with id 12 becomes ReqDelete(session, "Appliances", ["ID"], [12]).
     */
    private void deleteBean() {
        showProgress();
        deleteSessionID = clientCore.getCommandID();
        String strTable = "";
        String strIDCol = "ID";
        int ID = 0;
        if (mCurrentBean instanceof Device) {
            Device tmpBean = (Device) mCurrentBean;
            strTable = "Device";
            ID = tmpBean.getId();
        } else if (mCurrentBean instanceof Appliance) {
            Appliance tmpBean = (Appliance) mCurrentBean;
            strTable = "Appliances";
            ID = tmpBean.getId();
        } else if (mCurrentBean instanceof Scene) {
            Scene tmpBean = (Scene) mCurrentBean;
            if (tmpBean.isDevice()) {
                strTable = "Device";
                ID = tmpBean.getId();
            } else {
                strTable = "Scene";
                ID = tmpBean.getId();
            }
        } else {
            Log.e(tag, "onLongClick 未识别的class: " + mCurrentBean.getClass().getSimpleName());
            return;
        }

        String[] strCols = new String[1];
        strCols[0] = strIDCol;

        Object[] vals = new Object[1];
        vals[0] = ID;

        clientCore.Manager.ReqDelete(deleteSessionID, strTable, strCols, vals);
    }

    /**
     * Camera favorites are saved only in the local MAC set and reported at once through the
     * handler. Anything else is inserted into the Favorite table with the user id, the content id
     * and the content type's enum name, e.g. appliance 12 gives [userID, 12, "Appliances"]; the
     * result comes back through onRspInsert.
     */
    private void addFavorite() {
        if (mCurrentCamera != null) {
            Set<String> set = Config.getStringSet(getActivity(), "cameraFavorites", null);
            if (set == null) {
                set = new HashSet<String>(1);
            }
            set.add(mCurrentCamera);
            Config.putStringSet(getActivity(), "cameraFavorites", set);

            Message msg = handler.obtainMessage();
            msg.what = MSG_ADD_RESULT;
            msg.obj = true;
            handler.sendMessage(msg);
        } else {
            addSessionID = clientCore.getCommandID();
            String strTable = "Favorite";
            String[] strCols = new String[3];
            strCols[0] = "UserID";
            strCols[1] = "ContentID";
            strCols[2] = "ContentType";

            Object[] objs = new Object[3];
            objs[0] = app.userID;
            objs[1] = mFavorite.getContentID();
            objs[2] = mFavorite.getContentType().name();

            clientCore.Manager.ReqInsert(addSessionID, strTable, strCols, objs);
        }
    }

    /**
     * Passes a slider change from a brightness view straight to the controller for that device.
     */
    @Override
    public void onBrightnessChanged(Device tmpDev, int value) {
        clientCore.mController.LightBrightness(tmpDev, value);
    }

    /**
     * Re-reads the device from the core by id so the toggle uses its current status, not the copy
     * held by the view. Lights and outlets in Open are closed and in any other status opened.
     * Curtains open a dialog, DVRs open the camera screen, and other types do nothing.
     */
    private void deviceControl(Device iniBean) {
        Device tmpBean = clientCore.findDevice(iniBean.getId());
        switch (tmpBean.getDevType()) {
            case LED:
            case LightGeneral:
            case LightDimmable:
                if (tmpBean.getStatus() == DeviceStatus.Open) {
                    clientCore.mController.LightClose(tmpBean);
                } else {
                    clientCore.mController.LightOpen(tmpBean);
                }
                break;
            case Outlet:
                if (tmpBean.getStatus() == DeviceStatus.Open) {
                    clientCore.mController.OutletClose(tmpBean);
                } else {
                    clientCore.mController.OutletOpen(tmpBean);
                }
                break;
            case Curtain:
                DialogCurtain dialogCurtain = new DialogCurtain();
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("mDevice", tmpBean);
                dialogCurtain.setArguments(bundle);
                dialogCurtain.show(getFragmentManager(), null);
                break;
            case SecurityInfrared:        //开撤防
            case SecurityDoor:
                // Faulty security devices are left alone; an Open one gets SecurityClose and any
                // other status gets SecurityOpen.
                if (tmpBean.getStatus() == DeviceStatus.Fault) {
                    break;
                } else if (tmpBean.getStatus() == DeviceStatus.Open) {
                    clientCore.mController.SecurityClose(tmpBean);
                } else {
                    clientCore.mController.SecurityOpen(tmpBean);
                }
                break;
            case DVR:
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("Bean", tmpBean);
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentCamera.class, mBundle);
                break;
        }
    }

    /**
     * Only TV and air-conditioning appliances have a control screen; other types are logged and
     * ignored.
     */
    private void appliancesControl(Appliance tmpBean) {
        Class<?> cls;
        switch (tmpBean.getAppliancesType()) {
            case TV:
                cls = FragmentApplianceTV_IR.class;
                break;
            case AirConditioning:
                cls = FragmentApplianceAirCondition_IR.class;
                break;
            default:
                Log.e(tag, String.format("无法识别 %s 的家电类型", tmpBean.getName()));
                return;
        }

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("Bean", tmpBean);
        ActivityFrame.startActivityFromFragment(getActivity(), this, cls, mBundle);
    }

    private void sceneControl(Scene tmpBean) {
        // Panel scenes and ordinary scenes are triggered through different controller calls.
        if (tmpBean.isDevice()) {
            clientCore.mController.ScenePanelOpen(tmpBean);
        } else {
            clientCore.mController.SceneOpen(tmpBean);
        }
    }

    /**
     * Reacts to insert requests seen by the manager: mode lists (3) reload on new scenes, full
     * lists (0) on new favorites, and types 1 and 2 ignore inserts.
     */
    @Override
    public void OnReqInsert(Object sender, long sessionID, String strTable, String strCols, String strVals) {
        if (showType == 3) { //模式
            if (TextUtils.equals(strTable, "Scene")) {
                handler.sendEmptyMessage(999);
            }
        } else if (showType == 0) { //全屏显示
            if (TextUtils.equals(strTable, "Favorite")) {
                handler.sendEmptyMessage(999);
            }
        }
    }

    @Override
    public void OnReqUpdate(Object sender, long sessionID, String strTable, String strCols, String strVals, String strWhereCols, String strWhereVals) {
        // strCols is one string, so contains matches any column text holding the word, e.g.
        // "Name,RoomID" reloads for Device; other tables and columns cause no reload.
        if (TextUtils.equals(strTable, "Device")) {
            if (strCols.contains("Name") || strCols.contains("RoomID")) {
                handler.sendEmptyMessage(999);
            }
        } else if (TextUtils.equals(strTable, "Appliances")) {
            if (strCols.contains("Name")) {
                handler.sendEmptyMessage(999);
            }
        } else if (TextUtils.equals(strTable, "Room")) {
            if (strCols.contains("Name")) {
                handler.sendEmptyMessage(999);
            }
        }
    }

    @Override
    public void OnReqDelete(Object sender, long sessionID, String strTable, String strWhereCols, String strWhereVals) {
        // Delete requests on Device or Scene reload the list; other tables reload only through
        // this fragment's own MSG_DELETE_RESULT path.
        if (TextUtils.equals(strTable, "Device") || TextUtils.equals(strTable, "Scene")) {
            handler.sendEmptyMessage(999);
        }
    }

    /**
     * Each core callback from here on only posts a message and leaves all view work to the
     * handler.
     */
    @Override
    public void DeviceCreatedNotifyHandle(Device device) {
        Message msg = handler.obtainMessage();
        msg.what = 998;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    @Override
    public void DeviceStateChangedHandle(Device tmpDev) {
        Log.e(tag, String.format("更新设备状态：%s-%s", tmpDev.getName(), tmpDev.getStatus().name()));

        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = tmpDev;
        handler.sendMessage(msg);
    }

    /**
     * Posted with code 3, which the handler treats like a status change; deviceStatus then shows
     * the fault.
     */
    @Override
    public void DeviceFaultHandle(Device tmpDev) {
        Log.e(tag, String.format("更新故障状态：%s-%s", tmpDev.getName(), tmpDev.getStatus().name()));

        Message msg = new Message();
        msg.what = 3;
        msg.obj = tmpDev;
        handler.sendMessage(msg);
    }

    /**
     * value and level are not used; the view reads the low-battery flag from the device.
     */
    @Override
    public void DeviceBatteryHandle(Device tmpDev, int value, int level) {
        Log.e(tag, String.format("更新电池电量：%s-%s", tmpDev.getName(), tmpDev.isLowBattery()));
        Message msg = handler.obtainMessage();
        msg.what = 4;
        msg.obj = tmpDev;
        handler.sendMessage(msg);
    }

    @Override
    public void LEDColorChangedHandle(Device tmpDev) {
    }

    @Override
    public void SecurityStateChangedHandle(Device tmpDev) {
        Log.e(tag, String.format("更新安防状态：%s-%s", tmpDev.getName(), tmpDev.getStatus().name()));
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = tmpDev;
        handler.sendMessage(msg);
    }

    @Override
    public void SecurityAlarmHandle(Device tmpDev) {
    }

    @Override
    public void onSensorValueChanged(Device tmpDev) {
        Log.e(tag, String.format("更新传感器数据：%s-%.0f", tmpDev.getName(), tmpDev.getValue1()));
        Message msg = handler.obtainMessage();
        msg.what = 6;
        msg.obj = tmpDev;
        handler.sendMessage(msg);
    }

    @Override
    public void onEnvironmentValueChanged(Environment environment) {
        Log.e(tag, String.format("更新环境值：temp=%d, humidity=%d, voc=%d, pm2.5=%d", environment.getTemperature(),
                environment.getHumidity(), environment.getVoc(), environment.getPm25()));
        Message msg = handler.obtainMessage();
        msg.what = 7;
        msg.obj = environment;
        handler.sendMessage(msg);
    }

    /**
     * Integer.MIN_VALUE marks a reading that is absent from this report, so each of the five
     * readings is applied only when above it. Each reading goes to the sensor of its own type that
     * shares the environment's MAC; e.g. a report with temperature 24 and humidity at MIN_VALUE
     * updates only the SensorWD view.
     */
    private void showEnvironmentValue(Environment environment) {
        //温度
        if (environment.getTemperature() > Integer.MIN_VALUE) {
            Device tmpDev = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorWD);
            if (tmpDev != null) {
                ViewSensor viewSensor = (ViewSensor) viewTable.get(String.valueOf(tmpDev.getId() + 1000));
                if (viewSensor != null) {
                    viewSensor.setValue(tmpDev.getDevType(), environment.getTemperature());
                }
            }
        }

        //湿度
        if (environment.getHumidity() > Integer.MIN_VALUE) {
            Device tmpDev = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorSD);
            if (tmpDev != null) {
                ViewSensor viewSensor = (ViewSensor) viewTable.get(String.valueOf(tmpDev.getId() + 1000));
                if (viewSensor != null) {
                    viewSensor.setValue(tmpDev.getDevType(), environment.getHumidity());
                }
            }
        }

        //二氧化碳
        if (environment.getCo2() > Integer.MIN_VALUE) {
            Device tmpDev = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorEYHT);
            if (tmpDev != null) {
                ViewSensor viewSensor = (ViewSensor) viewTable.get(String.valueOf(tmpDev.getId() + 1000));
                if (viewSensor != null) {
                    viewSensor.setValue(tmpDev.getDevType(), environment.getCo2());
                }
            }
        }

        //VOC
        if (environment.getVoc() > Integer.MIN_VALUE) {
            // VOC and PM2.5 also pass their level, so the view gets both the value and the level.
            Device tmpDev = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorKQZL);
            if (tmpDev != null) {
                ViewSensor viewSensor = (ViewSensor) viewTable.get(String.valueOf(tmpDev.getId() + 1000));
                if (viewSensor != null) {
                    viewSensor.setEnvironmentValue(environment.getVoc(), environment.getVoclevel());
                }
            }
        }

        //PM2.5
        if (environment.getPm25() > Integer.MIN_VALUE) {
            Device tmpDev = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorPM25);
            if (tmpDev != null) {
                ViewSensor viewSensor = (ViewSensor) viewTable.get(String.valueOf(tmpDev.getId() + 1000));
                if (viewSensor != null) {
                    viewSensor.setEnvironmentValue(environment.getPm25(), environment.getPm25level());
                }
            }
        }
    }

    @Override
    public void onLightBrightnessChanged(Device tmpDev, int brightness) {
        // Brightness updates are not shown when App.AppType is 3.
        if (App.AppType != 3) {
            Log.e(tag, String.format("更新灯光亮度：%s-%s", tmpDev.getName(), tmpDev.getStatus().name()));
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.obj = tmpDev;
            msg.arg1 = brightness;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onLightWarmChanged(Device tmpDev, int white, int warm) {
    }

    @Override
    public void onRspInsert(Object sender, long sessionID, boolean result, String remarks) {
        // Only the reply to this fragment's own favorite insert is reported; other session IDs are
        // ignored.
        if (sessionID == addSessionID) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_ADD_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRspUpdate(Object sender, long sessionID, boolean result, String remarks) {
    }

    @Override
    public void onRspDelete(Object sender, long sessionID, boolean result, String remarks) {
        if (sessionID == deleteSessionID) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_DELETE_RESULT;
            // The boolean result travels as arg1: 1 for success, 0 for failure.
            msg.arg1 = result ? 1 : 0;
            handler.sendMessage(msg);
        }
    }
}

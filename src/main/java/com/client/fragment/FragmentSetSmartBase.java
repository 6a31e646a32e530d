/*
 * Base screen for editing one smart mode: its name, its enable flag, its trigger device, and a
 * switch that turns scene numbers on or off for two linkage action types. Each edit goes out as an
 * insert, update or delete request through clientCore.Manager, tagged with a fresh commandID and a
 * step code. The response callbacks act only when the reply's id equals the latest commandID, then
 * branch on step and post a message to MyHandler, which changes the views. Subclasses must set
 * layoutResource before the view is created, and must set actionType1 before an existing mode is
 * loaded; they also supply loadSensorValue, loadLinkages and initSensorValue. The listeners
 * registered in onCreateView are removed in onDestroy.
 */
package com.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectDeviceSingle;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.LinkageActionType;
import com.torvelin.bean.SmartLinkage2;
import com.torvelin.bean.SmartScene2;
import com.torvelin.bean.SmartSensor2;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.SmartSceneListener;
import com.torvelin.managebll.SceneNumberBLL;
import com.torvelin.managebll.SmartLinkage2BLL;
import com.torvelin.managebll.SmartScene2BLL;
import com.torvelin.managebll.SmartSensor2BLL;
import com.torvelin.util.UtilRegular;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Listens for clicks on four setting rows, for replies to its own data requests, and for smart
 * mode changes reported by the controller.
 */
public abstract class FragmentSetSmartBase extends BaseFragment implements View.OnClickListener, ManageResponseListener, SmartSceneListener
{
    /**
     * These codes serve both as the step of the pending request and as MyHandler message ids;
     * MSG_UPDATEMODE1 and MSG_UPDATEMODE2 are the two phases of one mode switch, one for each
     * action type.
     */
    private static final int        MSG_CreateScene         = 1;
    private static final int        MSG_UpdateScene         = 2;
    private static final int        MSG_UpdateEnable        = 3;
    private static final int        MSG_UpdateTrigger       = 4;
    private static final int        MSG_UpdateLimit         = 5;
    private static final int        MSG_UPDATEMODE1         = 6;
    private static final int        MSG_UPDATEMODE2         = 7;
    private static final int        MSG_FAIL                = 10;

    /**
     * Layout inflated in onCreateView; subclasses assign it before the view is created.
     */
    protected int                   layoutResource          = 0;

    private TextView                txtSceneName;
    private TextView                txtSensorName;
    protected ClientBLLCore         clientCore;
    private CheckedTextView         chkSceneEnable;
    /**
     * Written to the Mode column only when a new mode is first inserted; nothing in this class
     * changes it afterwards.
     */
    protected int                   sceneMode               = 0;
    private   CheckedTextView       mCheckedMode;

    /**
     * Null while the mode has not been saved yet; most actions refuse to run until a name has been
     * saved and the row exists.
     */
    protected SmartScene2           sceneBean;
    protected SmartSensor2          sensorBean;
    /**
     * Kept so that sensorBean can be rolled back when a trigger update fails; nameSetting also
     * stores the mode's old name here.
     */
    private   String                sOldTriggerName;
    private   int                   sOldTriggerID;

    private   String                sNewSceneName;
    /**
     * Mode switching first runs for actionType1 and, after that request succeeds, for actionType2;
     * load reads the scene number for actionType1 only.
     */
    protected LinkageActionType     actionType1;
    protected LinkageActionType     actionType2;

    /**
     * Only a reply whose id equals this value is handled, so only the reply to the most recently
     * sent request is acted on; step records which kind of request that was.
     */
    protected long                  commandID               = -1;
    protected int                   step                    = 0;

    /**
     * The handler holds the fragment only weakly, so queued messages do not keep a destroyed
     * screen alive.
     */
    private   MyHandler             mHandler                = new MyHandler(this);
    /**
     * Checkbox state captured when the switch is confirmed and reused unchanged for both phases.
     */
    private   boolean               isHardScene;
    protected Context               context;
    protected View                  rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(layoutResource, container, false);
        // Runs after every layout pass and caps the root's height at the measured height of the
        // activity's autofitScrollViewUsed view when that view exists; it only shrinks, never
        // grows, and the cast requires the layout's root to be a ScrollView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                View v = getActivity().findViewById(R.id.autofitScrollViewUsed);
                if (v != null) {
                    ScrollView scrollView = (ScrollView) rootView;
                    ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                    if (lp.height > v.getMeasuredHeight()) {
                        lp.height = v.getMeasuredHeight();
                        scrollView.setLayoutParams(lp);
                    }
                }
            }
        });

        // The "Bean" argument is the saved mode to edit, or null for a new one; getArguments must
        // be non-null here.
        sceneBean = (SmartScene2) getArguments().getSerializable("Bean");
        context = getActivity();
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        // Registered here and removed in onDestroy, so replies arriving between the two reach this
        // screen.
        if (clientCore != null) {
            clientCore.Manager.addManageResponseListener(this);
            clientCore.mController.addSmartSceneListener(this);
        }

        // initView has to run first, because load writes into the views it finds.
        initView();
        load();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
            clientCore.mController.removeSmartSceneListener(this);
        }
        super.onDestroy();
    }

    protected void initView() {
        txtSceneName                    = (TextView) rootView.findViewById(R.id.id_text_name);
        txtSensorName                   = (TextView) rootView.findViewById(R.id.id_device_text_sensor);
        chkSceneEnable                  = (CheckedTextView)rootView.findViewById(R.id.chkEnable);
        mCheckedMode                    = (CheckedTextView) rootView.findViewById(R.id.chkMode);

        RelativeLayout  layName         = (RelativeLayout) rootView.findViewById(R.id.layout_name);
        layName.setOnClickListener(this);
        View            layEnable       = rootView.findViewById(R.id.layout_enable);
        layEnable.setOnClickListener(this);
        View            layoutAddSensor = rootView.findViewById(R.id.layout_add_sensor);
        layoutAddSensor.setOnClickListener(this);
        View            layMode         = rootView.findViewById(R.id.layout_mode);
        layMode.setOnClickListener(this);
    }

    /**
     * Fills the rows from local data: defaults for a new mode, otherwise the saved name, enable
     * flag, trigger sensor and whether a scene number exists for actionType1; subclass hooks then
     * run with the base views already filled.
     */
    protected void load() {
        if (sceneBean == null) {
            txtSceneName.setText("新建智能模式");
            chkSceneEnable.setChecked(false);
            txtSensorName.setText("请选择触发设备");
            mCheckedMode.setChecked(false);
        }
        else {
            txtSceneName.setText(sceneBean.getName());
            chkSceneEnable.setChecked(sceneBean.isEnable());
            SmartSensor2BLL sensorBLL = new SmartSensor2BLL(context);
            sensorBean = sensorBLL.getSensorBySmartID(sceneBean.getId());
            txtSensorName.setText(sensorBean == null ? "请选择触发设备" : sensorBean.getDeviceName());
            SceneNumberBLL bll = new SceneNumberBLL(context);
            // A scene number above zero marks the switch as on; for example, when get returns 0
            // the checkbox is left unchecked.
            int sceneNO = bll.get(actionType1.value(), sceneBean.getId());
            mCheckedMode.setChecked(sceneNO > 0);
        }
        loadSensorValue();
        loadLinkages();
    }

    protected abstract void loadSensorValue();

    /**
     * Puts a fresh FragmentSetSceneLinkage into the given container; a new mode passes no
     * arguments, and SensorID and ActionType are passed only once a trigger exists. Because
     * replace is used, calling it again rebuilds the list.
     */
    protected void loadLinkages(LinkageActionType actionType, int containerViewId) {
        FragmentSetSceneLinkage fragment = new FragmentSetSceneLinkage();
        if (sceneBean != null) {
            Bundle bundle = new Bundle(3);
            bundle.putInt("SmartID", sceneBean.getId());
            if (sensorBean != null) {
                bundle.putInt("SensorID", sensorBean.getDeviceID());
                bundle.putInt("ActionType", actionType.value());
            }
            fragment.setArguments(bundle);
        }
        getFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
    }

    protected abstract void loadLinkages();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_name:
                nameSetting();
                break;
            case R.id.layout_mode:
                modeSetting();
                break;
            case R.id.layout_enable:
                enableSetting();
                break;
            case R.id.layout_add_sensor:
                triggerSelect();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog returns the typed text in the clicked view's tag. A changed name is checked in
     * order for empty, for UtilRegular.isRightfulName, for whitespace only, and for a duplicate in
     * the local store; a new mode is then inserted and an existing one renamed by ID.
     */
    private void nameSetting() {
        final DialogEditText dialog = new DialogEditText();
        Bundle bundle = new Bundle(3);
        bundle.putString("Title", "名称");
        if (sceneBean == null)
            bundle.putString("Hint", "请输入一个名称");
        else
            bundle.putString("Text", sceneBean.getName());
        bundle.putInt("InputType", InputType.TYPE_CLASS_TEXT);
        dialog.setArguments(bundle);
        dialog.setOkClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                sNewSceneName = (String) v.getTag();

                // Keeping an existing mode's name unchanged sends nothing; for example, renaming
                // "A" to "A" makes no request.
                if (sceneBean == null || !TextUtils.equals(sceneBean.getName(), sNewSceneName)) {
                    if (TextUtils.isEmpty(sNewSceneName))
                        Toast.makeText(context, "智能模式名不可为空", Toast.LENGTH_LONG).show();
                    else if (!UtilRegular.isRightfulName(sNewSceneName))
                        Toast.makeText(context, "智能模式名不正确", Toast.LENGTH_LONG).show();
                    else if (sNewSceneName.trim().length() == 0)
                        Toast.makeText(context, "智能模式名不可为空", Toast.LENGTH_LONG).show();
                    else {
                        SmartScene2BLL sceneBLL = new SmartScene2BLL(context);
                        if (sceneBLL.IsExist(sNewSceneName))
                            Toast.makeText(context, "该智能模式名已存在", Toast.LENGTH_LONG).show();
                        else if (sceneBean == null) {
                            showProgress();
                            step = MSG_CreateScene;
                            commandID = clientCore.getCommandID();
                            String[] columns = {"Name", "Enable", "Mode"};
                            // The enable flag is stored as 1 or 0 taken from the checkbox.
                            Object[] values = {sNewSceneName, chkSceneEnable.isChecked() ? 1 : 0, sceneMode};
                            clientCore.Manager.ReqInsert(commandID, "SmartScene2", columns, values);
                        }
                        else {
                            // The update reply does not read this value back; on success
                            // onRspUpdate reloads the mode from the store instead.
                            sOldTriggerName = sceneBean.getName();
                            showProgress();
                            step = MSG_UpdateScene;
                            commandID = clientCore.getCommandID();
                            String[] columns = {"Name"};
                            Object[] values = {sNewSceneName};
                            String[] whereColumns = {"ID"};
                            Object[] whereValues = {sceneBean.getId()};
                            clientCore.Manager.ReqUpdate(commandID, "SmartScene2", columns, values, whereColumns, whereValues);
                        }
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Needs a saved mode. After confirmation the checkbox is flipped first, its new state decides
     * hard or soft, and phase one starts with actionType1; phase two is started by MyHandler once
     * phase one's reply succeeds.
     */
    private void modeSetting() {
        if (sceneBean == null)
            Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
        else {
            final DialogConfirm dialog = new DialogConfirm();
            Bundle bundle = new Bundle(2);
            bundle.putString("Title", "确认切换？");
            bundle.putBoolean("HideCancel",false);
            dialog.setArguments(bundle);
            dialog.setOkClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mCheckedMode.setChecked(!mCheckedMode.isChecked());
                    isHardScene = mCheckedMode.isChecked();
                    step = MSG_UPDATEMODE1;
                    modeSetting(actionType1);
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Uses the mode's existing scene number for this action type, or the next free one, and sends
     * the SceneNumber insert or delete. It then goes through the mode's linkages of this action
     * type and sends controller commands for each device at once, without waiting for the
     * request's reply.
     */
    private void modeSetting(LinkageActionType actionType) {
        int triggerMode = actionType.value();
        SceneNumberBLL bll = new SceneNumberBLL(context);
        int sceneNO = bll.get(triggerMode, sceneBean.getId());
        // A value below 1 means no number is stored yet; for example, get returning 0 makes it
        // take bll.getNext().
        if (sceneNO < 1)
            sceneNO = bll.getNext();
        boolean isHard = isHardScene;
        updateMode(isHard, sceneNO, triggerMode);
        SmartLinkage2BLL linkage2BLL = new SmartLinkage2BLL(context);
        List<SmartLinkage2> linkage2List = linkage2BLL.getLinkagesList(sceneBean.getId(), 2, actionType.value());
        // With no linkages only the SceneNumber request is sent.
        if (linkage2List == null || linkage2List.size() == 0)
            return;
        for(SmartLinkage2 linkage2 : linkage2List) {
            // IRPartner linkages are skipped in both hard and soft mode.
            if (linkage2.getDeviceTypeID() != DeviceTypeEnum.IRPartner.value()) {
                if (isHard) {
                    Device device = clientCore.findDevice(linkage2.getDeviceID());
                    // A device that is no longer in the cache is skipped.
                    if (device == null)
                        continue;
                    // Action 1 sends an open, action 0 a close, and any other value sends neither,
                    // but the scene number is still set.
                    if (linkage2.getAction() == 1)
                        clientCore.mController.uncertainOpen(device);
                    else if (linkage2.getAction() == 0)
                        clientCore.mController.uncertainClose(device);
                    clientCore.mController.setSceneNO(linkage2.getDeviceID(), sceneNO);
                }
                else
                    clientCore.mController.removeSceneNO(linkage2.getDeviceID(), sceneNO);
            }
        }
    }

    /**
     * Callers set step before calling. Hard mode inserts a row holding TriggerMode, SceneID and
     * SceneNO, and the reply comes to onRspInsert; soft mode deletes rows matched on SceneNO
     * alone, and the reply comes to onRspDelete. Both callbacks handle the mode steps.
     */
    private void updateMode(boolean isHard, int sceneNO, int triggerMode) {
        showProgress();
        commandID = clientCore.getCommandID();
        if (isHard) {
            String[] cols = { "TriggerMode", "SceneID", "SceneNO" };
            Object[] vals = { triggerMode, sceneBean.getId(), sceneNO };
            clientCore.Manager.ReqInsert(commandID, "SceneNumber", cols, vals);
        }
        else {
            String[] cols = { "SceneNO" };
            Object[] vals = { sceneNO };
            clientCore.Manager.ReqDelete(commandID, "SceneNumber", cols, vals);
        }
    }

    /**
     * Needs a saved mode and a trigger; the warning shown depends on whether the mode is 0 or not.
     * The toggle goes to the controller, and the checkbox changes only when onSmartScene2Changed
     * reports the new state.
     */
    private void enableSetting() {
        if (sceneBean == null)
            Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
        else if (sensorBean == null)
            if (sceneBean.getMode() == 0)
                Toast.makeText(context, "请选择传感器设备！", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "请选择安防设备！", Toast.LENGTH_LONG).show();
        else
            clientCore.mController.SmartScene2Enable(sceneBean, !chkSceneEnable.isChecked());
    }

    /**
     * The view change is posted to MyHandler rather than made here.
     */
    @Override
    public void onSmartScene2Changed(SmartScene2 scene) {
        // Every smart mode's change comes here; only this screen's saved one is taken.
        if (sceneBean == null || scene.getId() != sceneBean.getId())
            return;
        sceneBean.setEnable(scene.isEnable());
        mHandler.obtainMessage(MSG_UpdateEnable).sendToTarget();
    }

    /**
     * Needs a saved mode and refuses once the current trigger has linked devices. Choosing the
     * device already in use does nothing; the first choice inserts a sensor row, and a later one
     * updates it after saving the old values for rollback.
     */
    private void triggerSelect() {
        if (sceneBean == null)
            Toast.makeText(context, "请先添加名称！", Toast.LENGTH_SHORT).show();
        else {
            if (sensorBean != null) {
                SmartLinkage2BLL bll = new SmartLinkage2BLL(context);
                if (bll.isExist(sensorBean.getSmartID(), sensorBean.getDeviceID())) {
                    Toast.makeText(context, "已联动设备，不可修改！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            DialogSelectDeviceSingle dialog = new DialogSelectDeviceSingle();
            Bundle bundle = new Bundle(2);
            // The dialog's type is the mode plus one; for example, mode 0 asks for Type 1. Exclude
            // is -1 when there is no current trigger.
            bundle.putInt("Type", sceneBean.getMode() + 1);
            bundle.putInt("Exclude", sensorBean == null ? -1 : sensorBean.getDeviceID());
            dialog.setArguments(bundle);
            dialog.setOnItemSelectedListener(new DialogSelectDeviceSingle.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(Object bean) {
                    Device device = (Device) bean;
                    if (sensorBean == null || sensorBean.getDeviceID() != device.getId()) {
                        txtSensorName.setText(device.getName());
                        if (sensorBean == null) {
                            sensorBean = new SmartSensor2();
                            sensorBean.setSmartID(sceneBean.getId());
                            sensorBean.setDeviceID(device.getId());
                            sensorBean.setDeviceName(device.getName());
                            // Mode 0 stores the Sensor device type and every other mode stores
                            // Security.
                            sensorBean.setDeviceTypeID(sceneBean.getMode() == 0 ? DeviceTypeEnum.Sensor.value() : DeviceTypeEnum.Security.value());
                            // Subclasses fill the limit and value fields before the row is
                            // written.
                            initSensorValue(sensorBean, device);
                            insertSmartSensor(sensorBean);
                        }
                        else {
                            sOldTriggerID = sensorBean.getDeviceID();
                            sOldTriggerName = sensorBean.getDeviceName();
                            sensorBean.setDeviceID(device.getId());
                            sensorBean.setDeviceName(device.getName());
                            initSensorValue(sensorBean, device);
                            updateTrigger(sensorBean);
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Writes every sensor field in one insert. Its reply is handled under MSG_UpdateTrigger in
     * onRspInsert, which reloads the row so that sensorBean gets its stored id.
     */
    private void insertSmartSensor(SmartSensor2 smartSensor2) {
        String[] columns = {"SmartID", "DeviceID", "DeviceTypeID", "UpLimit", "DownLimit", "Value"};
        Object[] values = {smartSensor2.getSmartID(), smartSensor2.getDeviceID(), smartSensor2.getDeviceTypeID(), smartSensor2.getUpLimit(), smartSensor2.getDownLimit(), smartSensor2.getValue()};
        step = MSG_UpdateTrigger;
        commandID = clientCore.getCommandID();
        clientCore.Manager.ReqInsert(commandID, "SmartSensor2", columns, values);
    }

    protected abstract void initSensorValue(SmartSensor2 newSensorBean, Device device);

    /**
     * Changes only the device id and type, matched on the sensor row's id; that id exists only
     * after the insert reply has reloaded sensorBean.
     */
    protected void updateTrigger(SmartSensor2 smartSensor2) {
        String[] columns = { "DeviceID", "DeviceTypeID" };
        Object[] values = { smartSensor2.getDeviceID(), smartSensor2.getDeviceTypeID() };
        String[] whereColumns = { "ID" };
        Object[] whereValues = { smartSensor2.getId() };
        step = MSG_UpdateTrigger;
        commandID = clientCore.getCommandID();
        clientCore.Manager.ReqUpdate(commandID, "SmartSensor2", columns, values, whereColumns, whereValues);
    }

    /**
     * Writes the subclass's limits and value for the sensor row. Success reloads the sensor
     * values; failure reloads sceneBean from the store and shows the reason.
     */
    protected void updateLimit(SmartSensor2 smartSensor2) {
        String[] columns = { "UpLimit", "DownLimit", "Value"};
        Object[] values = { smartSensor2.getUpLimit(), smartSensor2.getDownLimit(), smartSensor2.getValue() };
        String[] whereColumns = { "ID" };
        Object[] whereValues = { smartSensor2.getId() };
        step = MSG_UpdateLimit;
        commandID = clientCore.getCommandID();
        clientCore.Manager.ReqUpdate(commandID, "SmartSensor2", columns, values, whereColumns, whereValues);
    }

    /**
     * Handles replies to the mode insert, the sensor insert and the hard-mode SceneNumber insert.
     */
    @Override
    public void onRspInsert(Object sender, long id, boolean result, String reason) {
        if (id == commandID) {
            hideProgress();
            if (step == MSG_CreateScene) {
                if (result) {
                    SmartScene2BLL sceneBLL = new SmartScene2BLL(context);
                    // The reply carries no row, so the new mode is read back by name; the IsExist
                    // check in nameSetting keeps that name unique in the local store.
                    sceneBean = sceneBLL.getScene(sNewSceneName);
                    mHandler.obtainMessage(MSG_CreateScene).sendToTarget();
                }
                else {
                    // A failed create leaves the screen in its unsaved state.
                    sceneBean = null;
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
            else if (step == MSG_UpdateTrigger) {
                if (result) {
                    SmartSensor2BLL bll = new SmartSensor2BLL(context);
                    // Reloads the inserted row so that later updates can match it by id.
                    sensorBean = bll.getNewInsertSensor(sensorBean.getSmartID(), sensorBean.getDeviceID());
                    refreshViewAfterTriggerChanged();
                }
                else {
                    // A failed insert drops the trigger, so the next selection inserts again.
                    sensorBean = null;
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
            else if (step == MSG_UPDATEMODE1 || step == MSG_UPDATEMODE2) {
                // A successful phase posts its own step: MSG_UPDATEMODE1 starts phase two, and
                // MSG_UPDATEMODE2 reloads the linkages.
                if (result)
                    mHandler.sendEmptyMessage(step);
                else {
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
        }
    }

    /**
     * Waits 300 ms on a background thread, then posts MSG_UpdateTrigger so that the subclass
     * reloads the sensor values and the linkage lists.
     */
    private void refreshViewAfterTriggerChanged() {
        // 刷新触发传感器值
        // 刷新联动可联动对象列表
        Log.e("FragmentSetSmartBase", "refreshViewAfterTriggerChanged");
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(300);
                mHandler.sendEmptyMessage(MSG_UpdateTrigger);
            }
        }).start();
    }

    /**
     * Handles replies to the rename, to the trigger change and to limit updates.
     */
    @Override
    public void onRspUpdate(Object sender, long id, boolean result, String reason) {
        if (id == commandID) {
            hideProgress();
            if (step == MSG_UpdateScene) {
                if (result) {
                    SmartScene2BLL sceneBLL = new SmartScene2BLL(context);
                    // The mode is reloaded by id so that the name shown comes from the store.
                    sceneBean = sceneBLL.get(sceneBean.getId());
                    mHandler.obtainMessage(MSG_UpdateScene).sendToTarget();
                }
                else {
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
            else if (step == MSG_UpdateTrigger) {
                if (result)
                    refreshViewAfterTriggerChanged();
                else {
                    // A failed trigger change restores the device id and name saved in
                    // triggerSelect.
                    sensorBean.setDeviceID(sOldTriggerID);
                    sensorBean.setDeviceName(sOldTriggerName);
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
            else if (step == MSG_UpdateLimit) {
                if (result) {
                    mHandler.obtainMessage(MSG_UpdateLimit).sendToTarget();
                }
                else {
                    SmartScene2BLL sceneBLL = new SmartScene2BLL(context);
                    sceneBean = sceneBLL.get(sceneBean.getId());
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
        }
    }

    /**
     * Only the soft-mode SceneNumber delete is routed here.
     */
    @Override
    public void onRspDelete(Object sender, long id, boolean result, String reason) {
        if (id == commandID) {
            hideProgress();
            if (step == MSG_UPDATEMODE1 || step == MSG_UPDATEMODE2) {
                if (result)
                    mHandler.sendEmptyMessage(step);
                else {
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; messages that arrive after the
     * fragment has been collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<FragmentSetSmartBase> weakReference;

        MyHandler(FragmentSetSmartBase fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSetSmartBase theFragment = weakReference.get();
            if (theFragment == null)
                return;
            switch (msg.what) {
                case MSG_CreateScene:
                    theFragment.txtSceneName.setText(theFragment.sceneBean.getName());
                    Toast.makeText(theFragment.context, "创建成功！", Toast.LENGTH_LONG).show();
                    theFragment.loadLinkages();
                    break;
                case MSG_UpdateScene:
                    theFragment.txtSceneName.setText(theFragment.sceneBean.getName());
                    break;
                case MSG_UpdateEnable:
                    theFragment.chkSceneEnable.setChecked(theFragment.sceneBean.isEnable());
                    break;
                case MSG_UpdateTrigger:
                    theFragment.loadSensorValue();
                    theFragment.loadLinkages();
                    break;
                case MSG_UpdateLimit:
                    theFragment.loadSensorValue();
                    break;
                case MSG_UPDATEMODE1:
                    // step is advanced before the second call so that its reply is routed as phase
                    // two.
                    theFragment.step = MSG_UPDATEMODE2;
                    theFragment.modeSetting(theFragment.actionType2);
                    break;
                case MSG_UPDATEMODE2:
                    theFragment.loadLinkages();
                    break;
                case MSG_FAIL:
                    // Shows the failure reason carried in msg.obj, which must be non-null here.
                    Toast.makeText(theFragment.context, String.format("操作失败:\r\n%s", msg.obj.toString()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }
}

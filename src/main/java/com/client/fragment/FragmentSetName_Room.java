/*
 * Shows one device's name, room and, for some device types, its live status or sensor reading, and
 * lets the user rename the device, move it to another room or run a test action on it. The device
 * ID comes from the fragment arguments, and onCreateView finds the views before load fills them
 * from the client core's device and the matching room. Rename and room changes send a ReqUpdate
 * tagged with a fresh commandID and a step code, and onRspUpdate uses both to match the reply.
 * Listener callbacks and update replies post messages to a handler that holds the fragment weakly
 * and refreshes the views on its own thread.
 */
package com.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectRoom;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Environment;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.interfaces.SensorListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.util.UtilRegular;

import java.lang.ref.WeakReference;

/**
 * 设备设置--设备名称房间修改
 * */
public class FragmentSetName_Room extends BaseFragment implements View.OnClickListener,ManageResponseListener,SensorListener,DeviceStatusListener,SecurityListener{

    protected View rootView;
    /**
     * Zero means unset, so a subclass that assigns its own layout before calling onCreateView
     * keeps it instead of the default chosen below.
     */
    protected int layoutResource = 0;
    protected Context context;
    protected ClientBLLCore clientCore = null;
    /**
     * Stays -1 when no deviceID argument is given, and load, nameSetting and roomSetting each act
     * only when it is at least 1.
     */
    protected int nDevid = -1;
    protected Device mDevice = null;
    /**
     * ID of the latest update request. Only a reply carrying this ID is handled, and each new
     * request overwrites it, so a reply to an earlier request is ignored.
     */
    protected long commandID = -1;
    /**
     * Holds one of the MSG_ codes for the pending update, and onRspUpdate reads it to decide how
     * to treat the matching reply.
     */
    protected int step = -1;
    protected TextView textViewName,textViewHouse,textViewStatus,textViewTest;
    /**
     * sOldDeviceName keeps the name to put back when a rename is refused, either by the local
     * duplicate check or by the reply.
     */
    protected String sOldDeviceName,sNewDeviceName;
    protected String sHouse = null;
    /**
     * Message codes for mHandler, and MSG_UPDATENAME and MSG_UPDATEHOUSE also serve as step
     * values.
     */
    protected static final int MSG_FAIL = 0;
    protected static final int MSG_UPDATENAME = 1;
    protected static final int MSG_UPDATEHOUSE = 2;
    protected static final int MSG_DEVICESTATUS = 3;
    protected static final int MSG_SENSORVALUE = 4;
    /**
     * Created with the fragment using Handler's no-argument constructor, so it is bound to the
     * looper of the thread that constructs the fragment, and all view changes from callbacks are
     * posted through it.
     */
    private MyHandler mHandler = new MyHandler(this);//使用弱引用
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A subclass that set layoutResource before calling this method keeps its own layout.
        if(layoutResource == 0){
            layoutResource = R.layout.fragment_set_name_room;
        }
        rootView = inflater.inflate(layoutResource, container, false);
        context = getActivity();

        // Without a deviceID argument nDevid stays -1, and load then leaves the views unfilled.
        if(getArguments() != null){
            if(getArguments().containsKey("deviceID")){
                nDevid = getArguments().getInt("deviceID");
            }
        }

        // The client core from the App object supplies device lookup, command IDs, update requests
        // and listener registration for the rest of this class.
        App app = (App)getActivity().getApplication();
        clientCore = app.getClientCore();

        // initViews must run before load, because load writes into the text views that initViews
        // finds, and subclass overrides of both are the ones that run here.
        initViews();
        load();

        return rootView;
    }


    /**
     * 在OnResume()中注册监听，在OnDestroy()中销毁监听。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The manage listener receives update replies, and the three controller listeners report
        // state, security and sensor changes for any device, which the callbacks below filter by
        // nDevid.
        clientCore.Manager.addManageResponseListener(this);
        clientCore.mController.addDeviceStatusListener(this);
        clientCore.mController.addSecurityListener(this);
        clientCore.mController.addSensorListener(this);
    }

    @Override
    public void onDestroy() {
        clientCore.Manager.removeManageResponseListener(this);
        clientCore.mController.removeDeviceStatusListener(this);
        clientCore.mController.removeSecurityListener(this);
        clientCore.mController.removeSensorListener(this);
        super.onDestroy();
    }

    /**
     * 预初始化视图。
     * 获取所有的控件实例。
     */
    protected void initViews(){
        textViewName = (TextView) rootView.findViewById(R.id.id_text_name);
        textViewHouse = (TextView)rootView.findViewById(R.id.id_text_house);

        // The name row opens the rename dialog and the room row opens the room picker, both
        // through onClick.
        RelativeLayout layName = (RelativeLayout)rootView.findViewById(R.id.layout_name);
        layName.setOnClickListener(this);

        RelativeLayout layHouse = (RelativeLayout)rootView.findViewById(R.id.layout_Room);
        layHouse.setOnClickListener(this);
    }

    /**
     * 根据设备ID初始化设备对象，然后初始化视图。
     */
    protected void load(){
        // The device is taken from the client core's cache, and its room name comes from RoomBLL
        // using the device's room ID.
        if(nDevid >= 1){
            mDevice = clientCore.findDevice(nDevid);
            showTest();
            RoomBLL roombll = new RoomBLL(context);//初始化房间管理工具类
            Room mRoom = roombll.getModel(mDevice.getRoomID());//然后根据deviceInfo中的roomId去查询出room对象
            // If no room matches, sHouse keeps its previous value, null at first, and TextView
            // shows a null text as empty.
            if(mRoom!=null){
                sHouse = mRoom.getName();
            }
            //加载视图
            textViewName.setText(mDevice.getName());//设置设备名称
            textViewHouse.setText(sHouse);//设置房间名称
        }
    }

    /**
     * 绑定数据到活动窗体。
     */
    private void showTest(){
        // The status views are looked up here rather than in initViews, so showSensorValue and
        // showDeviceStatus rely on showTest having run first.
        textViewTest = (TextView)rootView.findViewById(R.id.id_text_test);
        textViewStatus = (TextView)rootView.findViewById(R.id.id_text_status);

        final View layTest = rootView.findViewById(R.id.id_layout_test);
        // The test row may be absent from the layout, so both the click wiring and the hiding
        // below are guarded.
        if (layTest != null) {
            layTest.setOnClickListener(this);
        }
        // Lights, curtains and outlets show open or closed, door and infrared security devices
        // show armed or disarmed from the same Open status, measuring sensors show their reading,
        // and every other type hides the test row.
        switch(mDevice.getDevType()){
            case LED:
            case LightGeneral:
            case LightDimmable:
            case Curtain:{
                textViewTest.setText("当前状态");
                textViewStatus.setText((mDevice.getStatus() == DeviceStatus.Open) ? "打开" : "关闭");
                break;
            }
            case Outlet:{
                textViewTest.setText("当前状态");
                textViewStatus.setText((mDevice.getStatus() == DeviceStatus.Open) ? "打开" : "关闭");
                break;
            }
            case SecurityDoor:
            case SecurityInfrared:{
                textViewTest.setText("当前状态");
                textViewStatus.setText((mDevice.getStatus() == DeviceStatus.Open) ? "布防" : "撤防");
                break;
            }
            case SensorWD:
            case SensorSD:
            case SensorKQZL:
            case SensorPM25:
            case SensorEYHT:{
                showSensorValue();
                break;
            }
            default:{
                if (layTest != null) {
                    layTest.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * OnClick侦听接口
     */
    @Override
    public void onClick(View v) {
        // The subclass handles layout_icon itself before delegating here, and at this level the
        // icon row only shows a notice that the icon cannot be changed.
        switch (v.getId()) {
            case R.id.layout_name:
                nameSetting();
                break;
            case R.id.layout_icon:
                Toast.makeText(context, "图标不可更换", Toast.LENGTH_LONG).show();
                break;
            case R.id.layout_Room:
                roomSetting();
                break;
            case R.id.id_layout_test:
                deviceTest();
                break;
            default:
                break;
        }
    }

    /**
     * 设备测试
     */
    private void deviceTest() {
        // A device whose Remark1 is "v-air" gets vairRecognize, and any other device is sent the
        // command opposite to its cached status, so Open leads to uncertainClose. The status text
        // is not changed here but only when a state callback for this device arrives.
        if("v-air".equals(mDevice.getRemark1())){
            clientCore.mController.vairRecognize(mDevice);
        }else{
            if(mDevice.getStatus() == DeviceStatus.Open){
                clientCore.mController.uncertainClose(mDevice);
            }else{
                clientCore.mController.uncertainOpen(mDevice);
            }
        }
    }

    /**
     * 设备改名
     * 修改设备名称
     */
    private void nameSetting(){
        // The dialog starts with the current name, and its OK button hands the typed text back as
        // the clicked view's tag.
        if(nDevid >= 1){
            DialogEditText dt = new DialogEditText();
            Bundle bundle = new Bundle(3);
            bundle.putString("Title", "名称");
            bundle.putString("Text", mDevice.getName());
            bundle.putInt("InputType", InputType.TYPE_CLASS_TEXT);
            dt.setArguments(bundle);
            dt.setOkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sNewDeviceName = (String) v.getTag();
                    // Checks run in order: empty, the UtilRegular name rule, unchanged name, then
                    // a duplicate in the same room. Each failure shows a toast and sends no
                    // request.
                    if (sNewDeviceName.length() > 0) {
                        if(!UtilRegular.isRightfulName(sNewDeviceName)){
                            Toast.makeText(context, "设备名不正确", Toast.LENGTH_LONG).show();
                        }else{
                            if (sNewDeviceName.equals(mDevice.getName())) {
                                Toast.makeText(context, "请修改名称！", Toast.LENGTH_LONG).show();
                            } else {
                                // IsExitName takes the device object, so the new name is set on
                                // the cached device first and put back if a clash is found.
                                sOldDeviceName = mDevice.getName();
                                mDevice.setName(sNewDeviceName);
                                DeviceBLL deviceBLL = new DeviceBLL(context);
                                boolean bIsHasName = deviceBLL.IsExitName(mDevice);
                                if (bIsHasName) {
                                    mDevice.setName(sOldDeviceName);
                                    Toast.makeText(context, "同一个房间中的设备不能重名！", Toast.LENGTH_LONG).show();
                                } else {
                                    showProgress();
                                    // The update sets only the Name column of the Device row whose
                                    // ID is nDevid, and the new name stays on the cached device
                                    // while the reply is pending.
                                    step = MSG_UPDATENAME;
                                    commandID = clientCore.getCommandID();
                                    String table = "Device";
                                    String[] cols = new String[] { "Name" };
                                    Object[] vals = new Object[] { sNewDeviceName };
                                    String[] wCols = new String[] { "ID" };
                                    Object[] wVals = new Object[] { nDevid };
                                    clientCore.Manager.ReqUpdate(commandID,table, cols, vals, wCols, wVals);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "设备名不可为空", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dt.show(getFragmentManager(), null);
        }
    }

    /**
     * 房间选择
     * 设备不能重名
     */
    private void roomSetting() {
        // The picker opens on the device's current room, and choosing that same room does nothing.
        if (nDevid >= 1) {
            DialogSelectRoom dialog = new DialogSelectRoom();
            Bundle bundle = new Bundle(1);
            bundle.putInt("RoomID", mDevice.getRoomID());
            dialog.setArguments(bundle);
            dialog.setOnRoomSelectedListener(new DialogSelectRoom.OnRoomSelectedListener() {
                @Override
                public void onRoomSelected(Room mRoom) {
                    //如果选择的不是设备原房间
                    if (mRoom.getId() != mDevice.getRoomID()) {
                        // A temporary device with the current name and the target room lets
                        // IsExitName test for a clash in the new room without touching mDevice.
                        Device temp = new Device();
                        temp.setName(mDevice.getName());
                        temp.setRoomID(mRoom.getId());
                        DeviceBLL deviceBLL = new DeviceBLL(context);
                        boolean bIsHasName = deviceBLL.IsExitName(temp);
                        if(bIsHasName){
                            Toast.makeText(context, "同一个房间中的设备不能重名！", Toast.LENGTH_LONG).show();
                        }else{
                            showProgress();
                            // Temperature and humidity sensors, and devices whose Vir is "FFFF" or
                            // whose Remark1 is "v-air", are moved by their Vir value, so every
                            // Device row sharing that Vir changes room. All other devices are
                            // moved by their ID alone.
                            boolean bIsGroup = false;
                            if(mDevice.getDevType() == DeviceTypeEnum.SensorWD || mDevice.getDevType() == DeviceTypeEnum.SensorSD){
                                bIsGroup = true;
                            }else if(TextUtils.equals(mDevice.getVir(),"FFFF") || TextUtils.equals(mDevice.getRemark1(),"v-air")){
                                bIsGroup = true;
                            }
                            step = MSG_UPDATEHOUSE;
                            commandID = clientCore.getCommandID();
                            String table = "Device";
                            String[] cols = new String[] { "RoomID" };
                            Object[] vals = new Object[] { mRoom.getId() };
                            String wCol = bIsGroup ? "Vir" : "ID";
                            Object wVal = bIsGroup ? mDevice.getVir() : mDevice.getId();
                            String[] wCols = new String[] { wCol };
                            Object[] wVals = new Object[] { wVal };
                            clientCore.Manager.ReqUpdate(commandID, table, cols, vals,wCols, wVals);
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * 插入应答
     */
    @Override
    public void onRspInsert(Object sender, long commandid, boolean result, String reason) { }

    /**
     * 更新应答
     */
    @Override
    public void onRspUpdate(Object sender, long commandid, boolean result, String reason) {
        // A reply whose ID differs from the latest request is ignored, and the progress indicator
        // is hidden only for a matching reply.
        if (commandid == commandID) {
            hideProgress();

            System.out.println(String.format("请求更新结果： id = %d, result = %s, reason = %s", commandid, result, reason));

            if (step == MSG_UPDATENAME) {
                if (result) {
                    // The device is reloaded from the client core, so the handler shows the name
                    // as the core now holds it.
                    mDevice = clientCore.findDevice(nDevid);
                    mHandler.sendEmptyMessage(MSG_UPDATENAME);
                } else {
                    // The refused name is taken off the cached device again.
                    mDevice.setName(sOldDeviceName);
                    // The refusal reason travels as msg.obj, and the handler adds it to the
                    // failure toast.
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            } else if (step == MSG_UPDATEHOUSE) {
                if (result) {
                    // The reloaded device carries the new room ID, which the handler uses to look
                    // up the room name.
                    mDevice = clientCore.findDevice(nDevid);
                    mHandler.sendEmptyMessage(MSG_UPDATEHOUSE);
                } else {
                    mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
                }
            }
        }
    }

    /**
     * 删除应答
     */
    @Override
    public void onRspDelete(Object sender, long commandid, boolean result, String reason) { }

    /**
     * 传感器测量值改变接口
     */
    @Override
    public void onSensorValueChanged(Device device) {
        // Only readings for this fragment's device trigger a refresh, and the handler then reads
        // the value from mDevice, not from the device passed in.
        if(device.getId() == nDevid){
            mHandler.sendEmptyMessage(MSG_SENSORVALUE);
        }
    }

    /**
     * 显示传感器测量值
     */
    private void showSensorValue(){
        // Each reading is rounded to a whole number by %.0f, so 23.6 shows as 24℃ and a humidity
        // of 55.4 shows as 55%, because the doubled percent sign prints one literal %.
        switch(mDevice.getDevType()){
            case SensorWD:{
                textViewTest.setText("当前温度");
                textViewStatus.setText(String.format("%.0f℃", mDevice.getValue1()));
                break ;
            }
            case SensorSD:{
                textViewTest.setText("当前湿度");
                textViewStatus.setText(String.format("%.0f%%", mDevice.getValue1()));
                break ;
            }
            case SensorKQZL:{
                textViewTest.setText("当前空气质量");
                textViewStatus.setText(String.format("%.0f", mDevice.getValue1()));
                break ;
            }
            case SensorPM25:{
                textViewTest.setText("当前PM2.5");
                textViewStatus.setText(String.format("%.0f", mDevice.getValue1()));
                break ;
            }
            case SensorEYHT:{
                textViewTest.setText("当前二氧化碳");
                textViewStatus.setText(String.format("%.0f", mDevice.getValue1()));
                break ;
            }
            default:
                break ;
        }
    }

    /**
     * 场景环境值改变接口
     */
    @Override
    public void onEnvironmentValueChanged(Environment environment) { }

    /**
     * 设备创建通知处理接口
     */
    @Override
    public void DeviceCreatedNotifyHandle(Device device) { }

    /**
     * 设备状态改变处理接口
     */
    @Override
    public void DeviceStateChangedHandle(Device device) {
        // State changes and security changes share MSG_DEVICESTATUS, so both refresh the same
        // status text.
        if(device.getId() == nDevid){
            mHandler.sendEmptyMessage(MSG_DEVICESTATUS);
        }
    }
    @Override
    public void DeviceFaultHandle(Device device) {
    }

    @Override
    public void DeviceBatteryHandle(Device device, int battery, int quantity) {
    }

    @Override
    public void SecurityStateChangedHandle(Device device) {
        if(device.getId() == nDevid){
            mHandler.sendEmptyMessage(MSG_DEVICESTATUS);
        }
    }

    @Override
    public void SecurityAlarmHandle(Device device) {
    }

    /**
     * 显示设备状态
     */
    private void showDeviceStatus(){
        // Only the status text is rewritten and the label set by showTest stays. Sensor types fall
        // through to the default because showSensorValue refreshes them instead.
        switch(mDevice.getDevType()){
        case LED:
        case LightGeneral:
        case LightDimmable:
        case Curtain:{
            textViewStatus.setText((mDevice.getStatus() == DeviceStatus.Open) ? "打开" : "关闭");
            break;
        }
        case Outlet:{
            textViewStatus.setText((mDevice.getStatus() == DeviceStatus.Open) ? "打开" : "关闭");
            break;
        }
        case SecurityDoor:
        case SecurityInfrared:{
            textViewStatus.setText((mDevice.getStatus() == DeviceStatus.Open) ? "布防" : "撤防");
            break;
        }
        default:{
            break;
        }
    }
    }

    /**
     * 使用静态类加弱引用
     * */
    static class MyHandler extends Handler{
        /**
         * The weak reference lets the fragment be collected while messages are still queued, and a
         * cleared reference makes handleMessage drop the message.
         */
        WeakReference<FragmentSetName_Room>weakReference;
        MyHandler(FragmentSetName_Room fragment){
            weakReference = new WeakReference<FragmentSetName_Room>(fragment);
        }

        public void handleMessage(Message msg){
            FragmentSetName_Room theFragment = weakReference.get();
            if (theFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DEVICESTATUS:{
                    theFragment.showDeviceStatus();
                    break;
                }
                case MSG_UPDATENAME: {
                    // onRspUpdate reloaded mDevice before sending this message, so the name comes
                    // from the reloaded device.
                    theFragment.textViewName.setText(theFragment.mDevice.getName());
                    break;
                }
                case MSG_UPDATEHOUSE:{
                    RoomBLL roombll = new RoomBLL(theFragment.context);
                    // Looks up the reloaded device's new room by its room ID and stores the name
                    // in sHouse before showing it.
                    theFragment.sHouse = roombll.getModel(theFragment.mDevice.getRoomID()).getName();
                    theFragment.textViewHouse.setText(theFragment.sHouse);
                    break;
                }
                case MSG_FAIL: {
                    // A failure reply's reason arrives as msg.obj and is appended to the toast
                    // text, and without one a generic failure toast is shown.
                    if (msg.obj == null) {
                        Toast.makeText(theFragment.context, "修改失败！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFragment.context, "修改失败:\r\n" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case MSG_SENSORVALUE:{
                    theFragment.showSensorValue();
                    break;
                }
                default:
                    break;
            }
        }
    }

}

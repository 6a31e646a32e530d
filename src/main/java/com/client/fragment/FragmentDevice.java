/*
 * Shows device and appliance views and turns taps, long presses, volume keys and brightness
 * sliders into controller commands, keeping the views in step with controller and manager
 * callbacks. Subclasses supply loadData and addNewDevice and place each view through addBean,
 * which records it in viewTable under its view id. The callbacks that react to a change pack the
 * Device or Environment into a Message with a code and post it to the shared handler. The handler
 * looks the view up by key (device id plus 1000, appliance id plus 100000) and updates it.
 * Listeners are added in onCreateView and removed in onDestroy.
 */
package com.client.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.BaseDialog;
import com.client.dialog.DialogBrightness;
import com.client.dialog.DialogCurtain;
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
import com.torvelin.bean.Yodar;
import com.torvelin.client.R;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.LEDListener;
import com.torvelin.interfaces.LightListener;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.interfaces.SensorListener;
import com.torvelin.managebll.ApplianceBLL;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 设备与家电的显示和控制界面
 */
public abstract class FragmentDevice extends FragmentMain implements View.OnClickListener,
        ManageRequestListener, DeviceStatusListener, LEDListener, SecurityListener,SensorListener,LightListener,
        View.OnLongClickListener, ActivityFrame.KeyDownListener,ViewBrightness.OnBrightnessChangeListener
{
    protected static String tag = "FragmentControl";

    /**
     * Keyed by String.valueOf(view.getId()). The handler looks device views up under device id +
     * 1000 and appliance views under 100000 + appliance id, so device 5 is found only under
     * "1005".
     */
    protected Hashtable<String, ViewBase> viewTable; // 设备视图表
    /**
     * Read in onCreateView, so a subclass that wants another layout must set it before the view is
     * created.
     */
    protected int layoutResource = R.layout.fragment_main;
    protected View rootView;

    /**
     * True while a brightness dialog opened by a volume key is showing. That dialog's dismiss
     * listener clears it, and until then volume presses are swallowed instead of opening more
     * dialogs.
     */
    private boolean isDimming = false;

    /**
     * Run on the handler for code 998 with the Device passed to DeviceCreatedNotifyHandle.
     */
    protected abstract void addNewDevice(Object obj);

    /**
     * Run once from onCreateView, and again for code 999 when a device's name or room changes, a
     * room is renamed, or a device row is deleted.
     */
    protected abstract void loadData();

    /**
     * Every callback that updates a view posts here, and handleMessage dispatches on msg.what. Any
     * exception, such as a view of another class stored under a key, is printed and the message
     * still counts as handled.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case 999:  // 重新加载数据
                        loadData();
                        break;

                    case 998:  // 创建新设备
                        addNewDevice(msg.obj);
                        break;

                    case 8:  // light 灯光改变
                    {
                        Device mDevice = (Device) msg.obj;
                        ViewBrightness view ;
                        // arg1 carries the brightness from onLightBrightnessChanged. For example,
                        // device 12 is looked up under "1012".
                        view = (ViewBrightness) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                        if (view != null) {
                            view.setValue(msg.arg1);
                        }
                    }
                    break;

                    // Device state changes, security state changes and fault changes all arrive
                    // with the Device, and deviceStatus chooses how to show them.
                    case 1:  // 设备状态改变
                    case 3:  // 设备故障改变
                        deviceStatus((Device) msg.obj);
                        break;

                    case 4:  // 设备电池改变
                    {
                        Device mDevice = (Device) msg.obj;
                        // The stored view must be a ViewSecurity or the cast throws into the outer
                        // catch. The flag follows the device's reported low-battery state.
                        ViewSecurity mView = (ViewSecurity) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                        if (mView != null) {
                            mView.setLowBattery(mDevice.isLowBattery());
                        }
                    }
                        break;

                    case 6: // Sensor 数据改变
                    {
                        Device mDevice = (Device) msg.obj;
                        // Shows value1 as the reading for the device's type. The cast assumes the
                        // view under that key is a ViewSensor.
                        ViewSensor v = (ViewSensor) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                        if (v != null) {
                            v.setValue(mDevice.getDevType(), mDevice.getValue1());
                        }
                    }
                        break;

                    case 7:  // 综合环境传感器改变
                    {
                        // Here msg.obj is an Environment, not a Device, and its readings are
                        // spread over several sensor views.
                        Environment mEnvironment = (Environment) msg.obj;
                        showEnvironmentValue(mEnvironment);
                    }
                        break;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return true;
        }

        // An ordinary device's own view shows its status, or only a fault flag when the status is
        // Fault. An IR partner has no view used here. Instead, every appliance stored against the
        // partner's id gets its fault flag set or cleared from the partner's status.
        private void deviceStatus(Device mDevice)
        {
            if (mDevice.getDevType() != DeviceTypeEnum.IRPartner)
            {
                ViewBase view = viewTable.get(String.valueOf(mDevice.getId() + 1000));
                if (view != null)
                {
                    // Fault is shown through the fault flag instead of being passed to setStatus.
                    if (mDevice.getStatus() == DeviceStatus.Fault)
                    {
                        view.setFaultStatus(true);
                    } else
                    {
                        view.setStatus(mDevice.getStatus());
                    }
                    Log.e(tag, String.format("显示 %s 状态 %s",
                            mDevice.getName(),
                            mDevice.getStatus()));
                }
            }
            // 红外转发器
            else
            {
                ApplianceBLL bll = new ApplianceBLL(getActivity());
                // The bound appliances are read anew on every status event for the partner.
                ArrayList<Appliance> arrayList = bll.GetAppliancesByIRPartnerID(mDevice.getId());
                for (Appliance appliance : arrayList)
                {
                    // Appliance views use their own key range, so appliance 7 is found under
                    // "100007".
                    ViewBase view = viewTable.get(String.valueOf(100000 + appliance.getId()));
                    if (view != null)
                    {
                        Log.e(tag, String.format("显示 %s 状态 %s",
                                appliance.getName(),
                                mDevice.getStatus()));

                        // Any status other than Fault clears the flag, so the appliances recover
                        // when their partner does.
                        view.setFaultStatus(mDevice.getStatus() == DeviceStatus.Fault);
                    }
                }
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(layoutResource, container, false);

        // Created before loadData, so anything loadData adds through addBean has a table to go
        // into. A fresh table is made on every view creation.
        viewTable = new Hashtable<>();
        loadData();

        // Assumes the host activity is an ActivityFrame; the cast throws otherwise.
        setOnKeyDownListener();

        // Registered after the first loadData. Each registration here is undone in onDestroy.
        clientCore.Manager.addManageRequestListener(this);
        clientCore.mController.addDeviceStatusListener(this);
        clientCore.mController.addLEDListener(this);
        clientCore.mController.addSecurityListener(this);
        clientCore.mController.addSensorListener(this);
        clientCore.mController.addLightListener(this);

        return rootView;
    }

    private void test()
    {
        // 开始控制设备
        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                SystemClock.sleep(5000);
                for (int i = 0; i < 1000; i++)
                {
                    Log.e(tag, "test " + i);

                    for (Device device : clientCore.DeviceArray)
                    {
                        if (device == null) continue;
                        switch (device.getDevType())
                        {
                            case LightDimmable:
                            case LightGeneral:
                            case Curtain:
                                device.setStatus(device.getStatus() == DeviceStatus.Open ? DeviceStatus.Close : DeviceStatus.Open);
                                deviceControl(device);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Builds the view for a Device or Appliance bean and routes its clicks to this fragment. It
     * then adds the view to the scroll view and records it in viewTable under its view id. Only
     * curtains get a long-click handler, and only brightness views report slider moves to
     * onBrightnessChanged.
     */
    protected void addBean(Object bean,ScrollView scrollView)
    {
        ViewBase view = ViewCreater.create(getActivity(), bean);
        view.setOnClickListener(this);
        if (bean instanceof Device)
        {
            Device mDevice = (Device) bean;
            if (mDevice.getDevType() == DeviceTypeEnum.Curtain)
            {
                view.setOnLongClickListener(this);
            }
        }
        if (view instanceof ViewBrightness)
        {
            final ViewBrightness viewDimming = (ViewBrightness) view;
            viewDimming.setOnBrightnessChangeListener(this);
        }

        ViewGroupLayout.add(getActivity(), view,scrollView);
        // The handler finds this view later only if its id equals device id + 1000 or 100000 +
        // appliance id.
        viewTable.put(String.valueOf(view.getId()), view);
    }

    /**
     * Works like the two-argument form, but places the view in the group given by groupID and
     * groupName.
     */
    protected void addBean(Object bean,int groupID, String groupName,ScrollView scrollView)
    {
        ViewBase view = ViewCreater.create(getActivity(), bean);
        view.setOnClickListener(this);
        if (bean instanceof Device)
        {
            Device mDevice = (Device) bean;
            if (mDevice.getDevType() == DeviceTypeEnum.Curtain)
            {
                view.setOnLongClickListener(this);
            }
        }
        if (view instanceof ViewBrightness)
        {
            final ViewBrightness viewDimming = (ViewBrightness) view;
            viewDimming.setOnBrightnessChangeListener(this);
        }

        ViewGroupLayout.add(getActivity(), view,groupID,groupName,scrollView);
        viewTable.put(String.valueOf(view.getId()), view);
    }

    @Override
    public void onDestroy()
    {
        // Undoes each registration made in onCreateView before the base class tears down.
        clientCore.Manager.removeManageRequestListener(this);
        clientCore.mController.removeDeviceStatusListener(this);
        clientCore.mController.removeLEDListener(this);
        clientCore.mController.removeSecurityListener(this);
        clientCore.mController.removeSensorListener(this);
        clientCore.mController.removeLightListener(this);

        super.onDestroy();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v)
    {
        // 根据 bean 类型进行控制分析
        ViewBase view = (ViewBase) v;
        // Two device types open their own control screen, passing the full record under key
        // "Bean". Other devices are toggled through deviceControl, and appliances open the screen
        // for their type.
        if (view.getBean() instanceof Device)
        {
            Device mDevice = (Device) view.getBean();

            // KT_DaJin_2 485空调
            if (mDevice.getDevType() == DeviceTypeEnum.KT_DaJin_2)
            {
                Class<?> cls = FragmentApplianceAirCondition_485.class;
                Bundle mBundle = new Bundle();

                // Fetches the AirConditioning form of the same device id so the next screen gets
                // its specific fields.
                AirConditioning mAirConditioning = clientCore.findDeviceEx(mDevice.getId(), AirConditioning.class);
                mBundle.putSerializable("Bean", mAirConditioning);

                ActivityFrame.startActivityFromFragment(getActivity(), this, cls, mBundle);
            }
            // BGM_Yodar 485 影音
            else if(mDevice.getDevType() == DeviceTypeEnum.BGM_Yodar)
            {
                Class<?> cls = FragmentApplianceYodar_485.class;
                Bundle mBundle = new Bundle();

                // Same lookup as above, typed as Yodar.
                Yodar mYodar = clientCore.findDeviceEx(mDevice.getId(), Yodar.class);
                mBundle.putSerializable("Bean", mYodar);

                ActivityFrame.startActivityFromFragment(getActivity(), this, cls, mBundle);
            }
            // 普通设备控制
            else
            {
                deviceControl(mDevice);
            }
        } else if (view.getBean() instanceof Appliance)
        {
            appliancesControl((Appliance) view.getBean());
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // 根据 bean 类型进行控制分析
        ViewBase view = (ViewBase) v;
        if (view.getBean() instanceof Device)
        {
            Device mDevice = (Device) view.getBean();

            // 普通窗帘—暂停
            if (mDevice.getDevType() == DeviceTypeEnum.Curtain)
            {
                clientCore.mController.CurtainPause(mDevice);
                Toast.makeText(getActivity(), String.format("%s 暂停", mDevice.getName()), Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true consumes the long press, so Android does not also deliver a click, which
        // for a curtain would open its dialog.
        return true;
    }

    /**
     * 灯光改变回调
     */
    @Override
    public void onBrightnessChanged(Device device, int brightness)
    {
        // Called by a ViewBrightness wired up in addBean; the slider value goes to the controller
        // unchanged.
        clientCore.mController.LightBrightness(device,brightness);
    }

    /**
     * 普通设备控制
     */
    private void deviceControl(Device mDevice)
    {
        // The controller's record for the id decides the toggle, not the bean held by the view.
        // For example, a light whose record says Open gets LightClose, and any other status gets
        // LightOpen.
        Device device = clientCore.findDevice(mDevice.getId());
        switch (device.getDevType())
        {
            case LightDimmable:   // 灯光 调光控制
            case LightGeneral:    // 灯光 开关控制
            case LED:    // 灯光 开关控制

            {
                if (device.getStatus() == DeviceStatus.Open)
                {
                    clientCore.mController.LightClose(device);
                } else
                {
                    clientCore.mController.LightOpen(device);
                }
            }
            break;

            // Curtains are not toggled here. Instead, a DialogCurtain is shown with the device
            // passed under "mDevice".
            case Curtain:   // 普通窗帘 开关控制
            {
                DialogCurtain mDialog = new DialogCurtain();
                Bundle mBundle = new Bundle(1);
                mBundle.putSerializable("mDevice", device);
                mDialog.setArguments(mBundle);
                mDialog.show(getFragmentManager(), null);
            }
            break;

            case Outlet:   // 插座 开关控制
            {
                if (device.getStatus() == DeviceStatus.Open)
                {
                    clientCore.mController.OutletClose(device);
                } else
                {
                    clientCore.mController.OutletOpen(device);
                }
            }
            break;

            case SecurityInfrared:
            case SecurityDoor:
            {
                // A tap on a faulted security sensor does nothing. Otherwise Open leads to
                // SecurityClose, and any other status leads to SecurityOpen. Device types without
                // a case are ignored.
                if (device.getStatus() != DeviceStatus.Fault)
                {
                    if (device.getStatus() == DeviceStatus.Open)
                    {
                        clientCore.mController.SecurityClose(device);
                    } else
                    {
                        clientCore.mController.SecurityOpen(device);
                    }
                }
            }
            break;
        }
    }

    /************************************************************/
    /************************ 配置音量键回调 ************************/
    /************************************************************/
    private void setOnKeyDownListener()
    {
        ActivityFrame mActivity = (ActivityFrame) getActivity();
        mActivity.setKeyDownListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the two volume keys are claimed. Returning false for other keys leaves them to the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return lightDimming(); // 灯光调光
        }
        return false;
    }

    // 光线调光
    private boolean lightDimming()
    {
        // Returns whether the key was consumed. It returns true while a dialog is already open, or
        // when one is opened for a focused dimmable light. It returns false when no dimmable
        // device view has focus, so the volume key keeps its usual effect.
        boolean handle = true;
        if (!isDimming)
        {
            // findFocus gives null when nothing in rootView has focus; the cast assumes a focused
            // view is a ViewBase.
            ViewBase viewBase = (ViewBase) this.rootView.findFocus();
            if (viewBase != null && viewBase.getBean() instanceof Device)
            {
                Device dev = (Device) viewBase.getBean();

                // 只有 LightDimmable 类型响应
                if (dev.getDevType() != DeviceTypeEnum.LightDimmable)
                {
                    handle = false;
                } else
                {
                    // Set before the dialog is shown, so a quick second key press is swallowed
                    // instead of opening another dialog.
                    isDimming = true;
                    DialogBrightness dialog = new DialogBrightness();
                    Bundle mBundle = new Bundle(2);
                    // Only the device id is handed to the dialog.
                    mBundle.putInt("DeviceID", dev.getId());
                    dialog.setArguments(mBundle);

                    dialog.setOnDismissListener(new BaseDialog.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            isDimming = false;
                        }
                    });

                    dialog.show(getFragmentManager(), null);
                }
            } else
            {
                handle = false;
            }
        }
        return handle;
    }

    /**
     * 家电控制
     */
    private void appliancesControl(Appliance appliance)
    {
        Class<?> cls;
        // Only TV and air-conditioning appliances have a screen. Any other type is logged and
        // nothing opens.
        switch (appliance.getAppliancesType())
        {
            case TV: // 电视机
                cls = FragmentApplianceTV_IR.class;
                break;

            case AirConditioning: // 空调
                cls = FragmentApplianceAirCondition_IR.class;
                break;

            default:
                Log.e(tag, String.format("无法识别 %s 的家电类型", appliance.getName()));
                return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("Bean", appliance);
        ActivityFrame.startActivityFromFragment(getActivity(), this, cls, mBundle);
    }

    /**************************************************************/
    /**************************** 管理 ****************************/
    /**************************************************************/
    @Override
    public void OnReqInsert(Object sender, long id, String table, String columns, String values)
    {
    }

    @Override
    public void OnReqUpdate(Object sender, long id, String table, String columns, String values, String wherecolumns, String wherevalues)
    {
        // columns is matched by substring, so a list such as "Name,RoomID" triggers one reload.
        // Changes to other Device columns are ignored.
        if (TextUtils.equals(table, "Device")) // 【修改】设备名称/房间号
        {
            if (columns.contains("Name") || columns.contains("RoomID"))
            {
                // The reload runs on the handler rather than inside this callback.
                handler.sendEmptyMessage(999);
            }
        } else if (TextUtils.equals(table, "Room") && columns.contains("Name")) // 【修改】房间名
        {
            handler.sendEmptyMessage(999);
        }
    }

    @Override
    public void OnReqDelete(Object sender, long id, String table, String wherecolumns, String wherevalues)
    {
        if (TextUtils.equals(table, "Device")) // 【删除】设备
        {
            handler.sendEmptyMessage(999);
        }
    }

    @Override
    public void DeviceCreatedNotifyHandle(Device device)
    {
        // 【新建】设备
        Message m = handler.obtainMessage();
        // Code 998 makes the handler call addNewDevice with this device.
        m.what = 998;
        m.obj = device;
        handler.sendMessage(m);
    }

    /**************************************************************/
    /*************************** 一般回调 ***************************/
    /**************************************************************/
    @Override
    public void DeviceStateChangedHandle(Device device)
    {
        Log.e(tag, String.format("更新设备状态：%s-%s", device.getName(), device.getStatus().name()));

        Message msg = handler.obtainMessage();
        // Code 1 is shared with SecurityStateChangedHandle, so both go through deviceStatus.
        msg.what = 1;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    @Override
    public void DeviceFaultHandle(Device device)
    {
        Log.e(tag, String.format("更新故障状态：%s-%s", device.getName(), device.getStatus().name()));

        Message msg = new Message();
        msg.what = 3;
        msg.obj = device;
        // Code 3 ends in deviceStatus, the same path as code 1.
        handler.sendMessage(msg);
    }

    @Override
    public void DeviceBatteryHandle(Device device, int battery, int level)
    {
        // battery and level are not forwarded; the view reads isLowBattery from the device.
        Log.e(tag, String.format("更新电池电量：%s-%s", device.getName(), device.isLowBattery()));

        Message msg = handler.obtainMessage();
        msg.what = 4;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    @Override
    public void LEDColorChangedHandle(Device device)
    {
    }

    @Override
    public void SecurityStateChangedHandle(Device device)
    {
        Log.e(tag, String.format("更新安防状态：%s-%s", device.getName(), device.getStatus().name()));

        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    @Override
    public void SecurityAlarmHandle(Device device)
    {
    }


    /*************************************************/
    /************************传感回调*********************/
    /*************************************************/
    @Override
    public void onSensorValueChanged(Device device)
    {
        Log.e(tag, String.format("更新传感器数据：%s-%.0f", device.getName(), device.getValue1()));
        Message msg = handler.obtainMessage();
        // Code 6 shows value1 on the device's ViewSensor.
        msg.what = 6;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    /************************************************/
    /*********************综合环境传感器call************************/
    /************************************************/
    @Override
    public void onEnvironmentValueChanged(Environment environment)
    {
        Log.e(tag, String.format("更新环境值：temp=%d, humidity=%d, voc=%d, pm2.5=%d",
                environment.getTemperature(),
                environment.getHumidity(),
                environment.getVoc(),
                environment.getPm25()));

        Message msg = handler.obtainMessage();
        msg.what = 7;
        msg.obj = environment;
        handler.sendMessage(msg);
    }

    /**
     * Integer.MIN_VALUE in a field marks that reading as absent, and it is skipped. Each present
     * reading goes to the device that shares the environment's MAC and has the matching sensor
     * type, then to that device's view under id + 1000. Temperature, humidity and CO2 use
     * setValue, while VOC and PM2.5 also pass their level to setEnvironmentValue.
     */
    private void showEnvironmentValue(Environment environment)
    {

        if (environment.getTemperature() > Integer.MIN_VALUE)
        {
            Device mDevice = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorWD);
            if (mDevice != null)
            {
                ViewSensor view = (ViewSensor) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                if (view != null)
                {
                    view.setValue(mDevice.getDevType(), environment.getTemperature());
                }
            }
        }

        if (environment.getHumidity() > Integer.MIN_VALUE)
        {
            Device mDevice = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorSD);
            if (mDevice != null)
            {
                ViewSensor view = (ViewSensor) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                if (view != null)
                {
                    view.setValue(mDevice.getDevType(), environment.getHumidity());
                }
            }
        }


        if (environment.getCo2() > Integer.MIN_VALUE)
        {
            // CO2 is routed to the SensorEYHT device for this MAC.
            Device mDevice = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorEYHT);
            if (mDevice != null)
            {
                ViewSensor view = (ViewSensor) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                if (view != null)
                {
                    view.setValue(mDevice.getDevType(), environment.getCo2());
                }
            }
        }

        if (environment.getVoc() > Integer.MIN_VALUE)
        {
            Device mDevice = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorKQZL);
            if (mDevice != null)
            {
                ViewSensor view = (ViewSensor) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                if (view != null)
                {
                    view.setEnvironmentValue(environment.getVoc(), environment.getVoclevel());
                }
            }
        }

        if (environment.getPm25() > Integer.MIN_VALUE)
        {
            Device mDevice = clientCore.findDevice(environment.getMac(), DeviceTypeEnum.SensorPM25);
            if (mDevice != null)
            {
                ViewSensor view = (ViewSensor) viewTable.get(String.valueOf(mDevice.getId() + 1000));
                if (view != null)
                {
                    view.setEnvironmentValue(environment.getPm25(), environment.getPm25level());
                }
            }
        }
    }

    /******************************************************/
    /************************灯光call*************************/
    /******************************************************/

    /**
     * 灯光亮度变化回调:单色灯调光，彩色灯暖色调光
     */
    @Override
    public void onLightBrightnessChanged(Device device, int brightness)
    {
        // No brightness update is posted when App.AppType is 3.
        if (App.AppType != 3)
        {
            Log.e(tag, String.format("更新灯光亮度：%s-%s", device.getName(), device.getStatus().name()));
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.obj = device;
            // The handler's code 8 reads the brightness from arg1 and passes it to setValue.
            msg.arg1 = brightness;
            handler.sendMessage(msg);
        }
    }

    /*
    自定义模式--单色灯：冷暖调节。
    自定义模式--彩色灯：冷暖光调节
   */
    @Override
    public void onLightWarmChanged(Device device, int cool, int warm)
    {

    }


}

/*
 * Lets the user create or edit a weekly open/close schedule for one device. onCreateView registers
 * the fragment as a response listener on the shared client core, reads a device ID and an optional
 * existing Schedule from the arguments, finds the views, and fills them either with default times
 * or with the stored schedule. The OK button builds a Schedule from the checkboxes and time
 * pickers and sends an insert or update request under a fresh command ID. The matching response is
 * posted to MyHandler, which finishes the activity with a result code on success or shows a toast
 * on failure. The listener is removed in close or onDestroy.
 */
package com.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.client.activity.App;
import com.client.view.UCHourMinute;
import com.torvelin.bean.Device;
import com.torvelin.bean.Schedule;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.DeviceBLL;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class FragmentSetDeviceScheduleDetail extends BaseFragment implements View.OnClickListener, ManageResponseListener {
    /**
     * Result codes handed to setResult through close: NOEDIT for cancel or a missing device, ADD
     * after a successful insert, EDIT after a successful update.
     */
    public static final int INTENT_REQ_NOEDIT = -1;
    public static final int INTENT_REQ_ADD = 0;
    public static final int INTENT_REQ_EDIT = 1;

    private static final String tag = "SetDeviceScheduleDetail";

    private View rootView;
    private Context context;

    /**
     * Values for Message.what, sent by the response callbacks and switched on in
     * MyHandler.handleMessage.
     */
    private static final int MSG_INSERT = 1;
    private static final int MSG_UPDATE = 2;
    /**
     * MyHandler reaches the fragment only through a weak reference, so a queued message does not
     * keep a destroyed fragment in memory.
     */
    private MyHandler mHandler = new MyHandler(this);

    private ClientBLLCore clientCore = null;
    /**
     * ID of the most recent request; each OK press overwrites it, so only the answer to the last
     * request closes the screen or shows a toast.
     */
    private int commandID;
    private CheckBox cheBoxweek1;
    private CheckBox cheBoxweek2;
    private CheckBox cheBoxweek3;
    private CheckBox cheBoxweek4;
    private CheckBox cheBoxweek5;
    private CheckBox cheBoxweek6;
    private CheckBox cheBoxweek7;

    private UCHourMinute scheduleBeginTime;
    private UCHourMinute scheduleEndTime;

    private ToggleButton togBtnBeginTime;
    private ToggleButton togBtnEndTime;

    /**
     * Null means add mode and non-null means edit mode; in edit mode createSchedule writes the new
     * values into this same object, and close returns it in the intent.
     */
    private Schedule schedule = null;
    /**
     * -1 means no device ID was passed; addSchedule then closes with INTENT_REQ_NOEDIT instead of
     * inserting.
     */
    private int deviceID = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_set_device_schedule_detail, container, false);
        context = getActivity();

        App app = (App) getActivity().getApplication();

        clientCore = app.getClientCore();
        // This registration is undone in close(), or in onDestroy() when the screen is left
        // another way, such as with the back key.
        clientCore.Manager.addManageResponseListener(this);

        // Without arguments both fields keep their defaults, so OK goes to addSchedule and closes
        // at once because deviceID is -1.
        if (getArguments() != null) {
            deviceID = getArguments().getInt("deviceID", -1);
            schedule = (Schedule) getArguments().getSerializable("schedule");
        }

        // initView must run before load, since load writes into the views that initView looks up.
        initView();
        load();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
        }
        super.onDestroy();
    }

    private void initView() {

        togBtnBeginTime = (ToggleButton) rootView.findViewById(R.id.id_togglebtn_begintime);
        togBtnEndTime = (ToggleButton) rootView.findViewById(R.id.id_togglebtn_endtime);
        //隐藏可控时间段开关
        togBtnBeginTime.setVisibility(View.GONE);
        togBtnEndTime.setVisibility(View.GONE);

        scheduleBeginTime = (UCHourMinute) rootView.findViewById(R.id.id_begintime);
        scheduleEndTime = (UCHourMinute) rootView.findViewById(R.id.id_endtime);

        cheBoxweek1 = (CheckBox) rootView.findViewById(R.id.id_checkbox_monday);
        cheBoxweek2 = (CheckBox) rootView.findViewById(R.id.id_checkbox_tuesday);
        cheBoxweek3 = (CheckBox) rootView.findViewById(R.id.id_checkbox_wednesday);
        cheBoxweek4 = (CheckBox) rootView.findViewById(R.id.id_checkbox_thursday);
        cheBoxweek5 = (CheckBox) rootView.findViewById(R.id.id_checkbox_friday);
        cheBoxweek6 = (CheckBox) rootView.findViewById(R.id.id_checkbox_saturday);
        cheBoxweek7 = (CheckBox) rootView.findViewById(R.id.id_checkbox_sunday);

        Button btn = (Button) rootView.findViewById(R.id.id_btn_ok);
        btn.setOnClickListener(this);
        btn = (Button) rootView.findViewById(R.id.id_btn_no);
        btn.setOnClickListener(this);
    }

    private void load() {
        if (schedule == null) {
            //默认操作是当前时间+1分钟
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, 1);
            scheduleBeginTime.setHour(c.get(Calendar.HOUR_OF_DAY));
            scheduleBeginTime.setMinute(c.get(Calendar.MINUTE));

            // The end time is one minute after the begin time; for example, at 10:58 the begin
            // time is 10:59 and the end time 11:00, and at 23:58 they become 23:59 and 00:00
            // because Calendar carries into the next hour and day.
            c.add(Calendar.MINUTE, 1);
            scheduleEndTime.setHour(c.get(Calendar.HOUR_OF_DAY));
            scheduleEndTime.setMinute(c.get(Calendar.MINUTE));
        } else {
            // The toggles are hidden but still set here; createSchedule ignores them and forces
            // both flags to true.
            togBtnBeginTime.setChecked(schedule.isOpenTimeIsOpen());
            togBtnEndTime.setChecked(schedule.isCloseTimeIsOpen());
            cheBoxweek1.setChecked(schedule.isMondayOpen());
            cheBoxweek2.setChecked(schedule.isTuesdayOpen());
            cheBoxweek3.setChecked(schedule.isWednesdayOpen());
            cheBoxweek4.setChecked(schedule.isThursdayOpen());
            cheBoxweek5.setChecked(schedule.isFridayOpen());
            cheBoxweek6.setChecked(schedule.isSaturdayOpen());
            cheBoxweek7.setChecked(schedule.isSundayOpen());
            // Only the hour and minute of the stored dates reach the pickers; their date part is
            // dropped.
            Calendar c = Calendar.getInstance();
            Date d = schedule.getOpenTime();
            c.setTime(d);
            scheduleBeginTime.setHour(c.get(Calendar.HOUR_OF_DAY));
            scheduleBeginTime.setMinute(c.get(Calendar.MINUTE));

            d = schedule.getCloseTime();
            c.setTime(d);
            scheduleEndTime.setHour(c.get(Calendar.HOUR_OF_DAY));
            scheduleEndTime.setMinute(c.get(Calendar.MINUTE));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_ok:
                // Whether a schedule was passed in decides between an insert and an update.
                if (schedule == null) {
                    addSchedule();
                } else {
                    updateSchedule();
                }
                break;
            case R.id.id_btn_no:
                close(INTENT_REQ_NOEDIT);
                break;
            default:
                break;
        }
    }

    /**
     * 添加日程
     */
    private void addSchedule() {
        if (deviceID == -1) {
            close(INTENT_REQ_NOEDIT);
        } else {
            // The progress indicator stays up until a response with the matching command ID
            // arrives.
            showProgress();

            Schedule sc = createSchedule(null);
            // The ID is stored before the request is sent so that onRspInsert can match the answer
            // to it.
            commandID = clientCore.getCommandID();
            // Column names pair with values by position. Booleans are sent as 1 or 0, and the
            // insert always sends 1 for OpenTimeIsPen, CloseTimeIsPen and IsScheduleOpen.
            clientCore.Manager.ReqInsert(commandID, "Schedule",
                    new String[]{"DeviceID", "OpenTime", "OpenTimeIsPen", "CloseTime", "CloseTimeIsPen",
                            "IsMondayOpen", "IsTuesdayOpen",
                            "IsWednesdayOpen",
                            "IsThursdayOpen", "IsFridayOpen",
                            "IsSaturdayOpen", "IsSundayOpen",
                            "IsScheduleOpen"},
                    new Object[]{deviceID,
                            sc.getOpenTimeString(), 1, sc.getCloseTimeString(), 1,
                            sc.isMondayOpen() ? 1 : 0, sc.isTuesdayOpen() ? 1 : 0, sc.isWednesdayOpen() ? 1 : 0,
                            sc.isThursdayOpen() ? 1 : 0, sc.isFridayOpen() ? 1 : 0, sc.isSaturdayOpen() ? 1 : 0,
                            sc.isSundayOpen() ? 1 : 0,
                            1});

            // The device is looked up only to build the log message; if it is not found, nothing
            // is logged, and the request has already been sent.
            DeviceBLL dbll = new DeviceBLL(context);
            Device d = dbll.GetDeviceByID(deviceID);
            if (d != null) {
                String str = "为设备 " + d.getName() + " 新增日程:开启时间" + sc.getOpenTimeString() + "关闭时间" + sc.getCloseTimeString() + "周期:"
                        + getWeekInfo(sc);
                Log.i(tag, str);
            }
        }
    }

    private void updateSchedule() {
        showProgress();

        // The edit-mode schedule itself is modified, so the schedule field already holds the
        // edited values when close puts it in the intent.
        Schedule sc = createSchedule(schedule);
        commandID = clientCore.getCommandID();
        // Unlike the insert, this sends neither DeviceID nor IsScheduleOpen, and it selects the
        // row whose ID column equals the schedule's ID.
        clientCore.Manager.ReqUpdate(commandID, "Schedule",
                new String[]{"OpenTime", "OpenTimeIsPen", "CloseTime", "CloseTimeIsPen",
                        "IsMondayOpen", "IsTuesdayOpen",
                        "IsWednesdayOpen",
                        "IsThursdayOpen", "IsFridayOpen",
                        "IsSaturdayOpen", "IsSundayOpen"
                },
                new Object[]{sc.getOpenTimeString(), sc.isOpenTimeIsOpen() ? 1 : 0,
                        sc.getCloseTimeString(), sc.isCloseTimeIsOpen() ? 1 : 0,
                        sc.isMondayOpen() ? 1 : 0, sc.isTuesdayOpen() ? 1 : 0, sc.isWednesdayOpen() ? 1 : 0,
                        sc.isThursdayOpen() ? 1 : 0, sc.isFridayOpen() ? 1 : 0,
                        sc.isSaturdayOpen() ? 1 : 0, sc.isSundayOpen() ? 1 : 0
                },
                new String[]{"ID"}, new Object[]{schedule.getId()});

        DeviceBLL dbll = new DeviceBLL(context);
        Device d = dbll.GetDeviceByID(schedule.getDeviceID());
        if (d != null) {
            String str = "为设备 " + d.getName() + " 修改日程:开启时间" + sc.getOpenTimeString() + "关闭时间" + sc.getCloseTimeString() + "周期:"
                    + getWeekInfo(sc);
            Log.i(tag, str);
        }
    }

    /**
     * Reuses the given object, or makes a new one when it is null, and copies the seven checkboxes
     * and both pickers into it. Times are built on today's date, with only hour and minute set and
     * the current seconds kept; for example, a begin picker at 7:30 gives today at 07:30.
     */
    private Schedule createSchedule(Schedule sc) {
        if (sc == null) {
            sc = new Schedule();
        }
        //开启时间和关闭时间始终启用
        sc.setOpenTimeIsOpen(true);
        sc.setCloseTimeIsOpen(true);
        sc.setMondayOpen(cheBoxweek1.isChecked());
        sc.setTuesdayOpen(cheBoxweek2.isChecked());
        sc.setWednesdayOpen(cheBoxweek3.isChecked());
        sc.setThursdayOpen(cheBoxweek4.isChecked());
        sc.setFridayOpen(cheBoxweek5.isChecked());
        sc.setSaturdayOpen(cheBoxweek6.isChecked());
        sc.setSundayOpen(cheBoxweek7.isChecked());

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, scheduleBeginTime.getHour());
        c.set(Calendar.MINUTE, scheduleBeginTime.getMinute());
        sc.setOpenTime(c.getTime());

        c.set(Calendar.HOUR_OF_DAY, scheduleEndTime.getHour());
        c.set(Calendar.MINUTE, scheduleEndTime.getMinute());
        sc.setCloseTime(c.getTime());
        return sc;
    }

    /**
     * Lists the checked days in Monday-to-Sunday order with a repeat suffix, or returns the
     * no-repeat text when no day is checked; Monday and Friday checked gives "周一周五重复".
     */
    private String getWeekInfo(Schedule sc) {
        String str = "";
        if (sc.isMondayOpen()) {
            str += "周一";
        }
        if (sc.isTuesdayOpen()) {
            str += "周二";
        }
        if (sc.isWednesdayOpen()) {
            str += "周三";
        }
        if (sc.isThursdayOpen()) {
            str += "周四";
        }
        if (sc.isFridayOpen()) {
            str += "周五";
        }
        if (sc.isSaturdayOpen()) {
            str += "周六";
        }
        if (sc.isSundayOpen()) {
            str += "周日";
        }
        if (str.length() == 0) {
            str = "不重复";
        } else {
            str += "重复";
        }
        return str;
    }

    /**
     * Unregisters first, so no later response reaches a finishing fragment. It then stores the
     * schedule (null in add mode) in the activity's own intent and returns that intent as the
     * result.
     */
    private void close(int resultCode) {
        if (clientCore != null) {
            clientCore.Manager.removeManageResponseListener(this);
        }

        getActivity().getIntent().putExtra("schedule", schedule);
        getActivity().setResult(resultCode, getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onRspInsert(Object sender, long commandID, boolean bSuccess, String errInfo) {
        // Responses carrying any other command ID are ignored, including answers to earlier
        // requests from this screen.
        if (commandID == this.commandID) {
            hideProgress();
            // bSuccess is boxed into msg.obj, and handleMessage casts it back to Boolean.
            mHandler.obtainMessage(MSG_INSERT, bSuccess).sendToTarget();
        }
    }

    @Override
    public void onRspUpdate(Object sender, long commandID, boolean bSuccess, String errInfo) {
        if (commandID == this.commandID) {
            hideProgress();
            mHandler.obtainMessage(MSG_UPDATE, bSuccess).sendToTarget();
        }
    }

    /**
     * This screen sends no delete requests, so there is nothing to handle.
     */
    @Override
    public void onRspDelete(Object sender, long commandID, boolean bSuccess, String errInfo) {

    }

    /**
     * Receives MSG_INSERT and MSG_UPDATE from the response callbacks. On success it closes with
     * the matching result code; on failure it shows a toast and leaves the screen open so the user
     * can retry.
     */
    static class MyHandler extends Handler {
        WeakReference<FragmentSetDeviceScheduleDetail> weakReference;

        MyHandler(FragmentSetDeviceScheduleDetail fragment) {
            weakReference = new WeakReference<FragmentSetDeviceScheduleDetail>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSetDeviceScheduleDetail fragment = weakReference.get();
            // An answer posted just before the screen was left finds no activity to close.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INSERT:
                    // Success closes with INTENT_REQ_ADD; failure keeps the input so the user can
                    // press OK again.
                    if ((Boolean) msg.obj) {
                        fragment.close(INTENT_REQ_ADD);
                    } else {
                        Toast.makeText(fragment.context, "添加失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_UPDATE:
                    // Success closes with INTENT_REQ_EDIT; failure shows a toast and keeps the
                    // edited values in the form.
                    if ((Boolean) msg.obj) {
                        fragment.close(INTENT_REQ_EDIT);
                    } else {
                        Toast.makeText(fragment.context, "修改失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Shows one device's schedules as a list of rows and lets the user add, edit, switch on or off, or
 * delete them. Rows are built from the schedules that ScheduleBLL returns for the device id, and
 * each row and its inner layout are tagged with their Schedule. Switching and deleting go to the
 * server through the client core's manager, using a command id stored in commandID. Matching
 * responses arrive through the ManageResponseListener callbacks and are posted to MyHandler, which
 * updates the row on success or shows a toast on failure. Adding and editing open the detail
 * screen for a result.
 */
package com.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.view.UCScheduleItem;
import com.torvelin.bean.Schedule;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.ScheduleBLL;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentSetDeviceScheduleList extends BaseFragment implements ManageResponseListener {

    private static final String tag = "DeviceScheduleList";
    private static final int MSG_UPDATE = 1;
    private static final int MSG_DELETE = 2;
    private View rootView;
    private LinearLayout layContent;
    private Context context;
    private List<Schedule> listBean=null;
    private int deviceID=-1;
    private ScheduleBLL scheduleBll=null;
    private UCScheduleItem currentSelectScheduleItem = null;
    private ClientBLLCore clientCore=null;
    /**
     * Id of the last update or delete request sent. Only a response carrying this id is handled,
     * so sending a new request makes the reply to any earlier one be ignored.
     */
    private long commandID=-1;
    /**
     * Created with the fragment, so its messages run on the looper of the thread that built the
     * fragment.
     */
    private MyHandler mHandler = new MyHandler(this);


    /**
     * Registers for manage responses before loadData runs, so the listener is in place before any
     * row can send a request. The arguments must hold an int under "deviceID".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                R.layout.fragment_set_device_schedule_list, container, false);
        context = this.getActivity();
        deviceID = getArguments().getInt("deviceID");
        App app = (App) this.getActivity().getApplication();
        clientCore = app.getClientCore();
        if(clientCore!=null) {
            clientCore.Manager.addManageResponseListener(this);
        }
        scheduleBll = new ScheduleBLL(context);
        initViews();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the listener that onCreateView added, so the manager stops calling back into
        // this fragment.
        if(clientCore!=null) {
            clientCore.Manager.removeManageResponseListener(this);
        }
        super.onDestroy();
    }

    private void initViews() {
        layContent = (LinearLayout) rootView.findViewById(R.id.lay_content);
        LinearLayout layAddSchedule = (LinearLayout) rootView.findViewById(R.id.layoutAdd);
        layAddSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSchedule();
            }
        });
    }

    /**
     * Request code 0 tells onActivityResult to reload the whole list when the new-schedule screen
     * returns.
     */
    private void addSchedule(){
        Bundle bundle=new Bundle();
        bundle.putInt("deviceID", deviceID);
        ActivityFrame.startActivityFromFragmentForResult(this.getActivity(), FragmentSetDeviceScheduleList.this,
                FragmentSetDeviceScheduleDetail.class, bundle, 0);
    }

    /**
     * Request code 1 tells onActivityResult to swap in the edited Schedule that the detail screen
     * returns under "schedule".
     */
    private void scheduleSetting(Schedule bean){
        Bundle bundle=new Bundle();
        bundle.putSerializable("schedule", bean);
        ActivityFrame.startActivityFromFragmentForResult(this.getActivity(), FragmentSetDeviceScheduleList.this,
                FragmentSetDeviceScheduleDetail.class, bundle, 1);
    }

    /**
     * Clears every row and rebuilds them from storage. A null result from GetSchedules leaves the
     * list empty.
     */
    private void loadData(){
        listBean = scheduleBll.GetSchedules(deviceID);
        layContent.removeAllViews();
        if (listBean != null) {
            for (Schedule bean:listBean) {
                showBeans(bean);
            }
        }
    }

    /**
     * Builds one row. Its toggle sends an update, a long press on its inner layout asks before
     * sending a delete, and a click on it opens the edit screen.
     */
    private void showBeans(Schedule bean){
        UCScheduleItem row = new UCScheduleItem(context, null);
        showBeanDetail(bean, row);
        if(bean.isScheduleOpen()) {
            row.setToggleButtonCheck(true);
        } else {
            row.setToggleButtonCheck(false);
        }
        row.getToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton togBtn = (ToggleButton) v;
                // Finds the row that owns the clicked toggle by comparing button instances. A
                // child that is not a UCScheduleItem throws on the cast, and that child is
                // skipped.
                for(int i=0;i<layContent.getChildCount();i++) {
                    try {
                        UCScheduleItem tmp = (UCScheduleItem) layContent.getChildAt(i);
                        if(tmp.getToggleButton()==togBtn) {
                            currentSelectScheduleItem=tmp;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (currentSelectScheduleItem != null) {
                    // Revert the click; the state is only changed once the server confirms the update
                    if(togBtn.isChecked()) {
                        togBtn.setChecked(false);
                    } else {
                        togBtn.setChecked(true);
                    }
                    showProgress();
                    Schedule bean= (Schedule) currentSelectScheduleItem.getTag();
                    commandID = clientCore.getCommandID();
                    String table = "Schedule";
                    String[] columns={"IsScheduleOpen"};
                    // After the revert above, the button again shows the stored state, so the
                    // opposite value is sent. For example, if the schedule was open, the button is
                    // checked after the revert and 0 is requested.
                    Object[] values={togBtn.isChecked()==true?0:1};
                    String[] whereCols={"ID"};
                    Object[] whereVals={bean.getId()};
                    clientCore.Manager.ReqUpdate(commandID, table, columns, values, whereCols, whereVals);
                }
            }
        });
        // The row carries the schedule's id and its Schedule. onActivityResult reads this tag to
        // find the row to refresh.
        row.setId(bean.getId());
        row.setTag(bean);
        row.getLayoutRow().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The inner layout was tagged with the Schedule further down, before the user can
                // long-press, so the tag is set here.
                final Schedule selectBean = (Schedule) v.getTag();
                DialogConfirm dialog=new DialogConfirm();
                Bundle bundle=new Bundle(1);
                bundle.putString("Title", "确认要删除吗？");
                dialog.setArguments(bundle);
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        // Sending the delete replaces commandID, so only the reply to this request
                        // will be acted on.
                        commandID = clientCore.getCommandID();
                        String table = "Schedule";
                        String[] whereCols={"ID"};
                        Object[] whereVals={selectBean.getId()};
                        clientCore.Manager.ReqDelete(commandID, table, whereCols, whereVals);
                    }
                });
                dialog.show(getFragmentManager(), null);
                return true;
            }
        });
        // Click and long-click handlers read the Schedule from this inner view's tag, not from the
        // row's tag.
        row.getLayoutRow().setTag(bean);
        row.getLayoutRow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Schedule bean = (Schedule) v.getTag();
                if(bean!=null){
                    v.requestFocus();
                    scheduleSetting(bean);
                }
            }
        });
        layContent.addView(row);
    }

    /**
     * Writes the open and close times as hours and minutes, plus a repeat label followed by the
     * enabled weekdays from Monday to Sunday. For example, Monday and Friday give "重复 周一 周五 ", and
     * no enabled days gives "不重复 " alone.
     */
    private void showBeanDetail(Schedule bean, UCScheduleItem row) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(bean.getOpenTime());
        row.setTextViewOnTime(String.format("开启 %s", dateFormat.format(bean.getOpenTime())));
        calendar.setTime(bean.getCloseTime());
        row.setTextViewOffTime(String.format("关闭 %s", dateFormat.format(bean.getCloseTime())));
        Boolean isRepeat=false;
        String scheduleWeek="";

        if(bean.isMondayOpen()) {
            scheduleWeek += "周一 ";
            isRepeat=true;
        }
        if(bean.isTuesdayOpen()) {
            scheduleWeek += "周二 ";
            isRepeat=true;
        }
        if(bean.isWednesdayOpen()) {
            scheduleWeek += "周三 ";
            isRepeat=true;
        }
        if(bean.isThursdayOpen()) {
            scheduleWeek += "周四 ";
            isRepeat=true;
        }
        if(bean.isFridayOpen()) {
            scheduleWeek += "周五 ";
            isRepeat=true;
        }
        if(bean.isSaturdayOpen()) {
            scheduleWeek += "周六 ";
            isRepeat=true;
        }
        if(bean.isSundayOpen()) {
            scheduleWeek += "周日";
            isRepeat=true;
        }
        String sRepeat;
        if(isRepeat) {
            sRepeat = "重复 ";
        } else {
            sRepeat = "不重复 ";
        }
        row.setTextViewScheduleWeek(sRepeat+scheduleWeek);
    }

    @Override
    public void onRspInsert(Object sender, long id, boolean result, String reason) {
    }

    /**
     * Ignores updates whose id is not commandID. A match ends the progress display and passes the
     * result to the handler, which changes the row.
     */
    @Override
    public void onRspUpdate(Object sender, long id, boolean result, String reason) {
        if(id==commandID) {
            hideProgress();
            Log.i(tag, "--" + String.format("更新日程： id = %d, result = %s, reason = %s", id, result, reason));
            mHandler.obtainMessage(MSG_UPDATE, result).sendToTarget();
        }
    }

    /**
     * Like onRspUpdate, but a successful delete makes the handler reload the whole list.
     */
    @Override
    public void onRspDelete(Object sender, long id, boolean result, String reason) {
        if(id==commandID) {
            hideProgress();
            Log.i(tag, "--" + String.format("删除日程： id = %d, result = %s, reason = %s", id, result, reason));
            mHandler.obtainMessage(MSG_DELETE, result).sendToTarget();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // After adding a schedule, the list is reloaded so that the new entry shows.
            case 0:
                loadData();
                break;
            // After an edit, the returned bean replaces the entry with the same id in listBean.
            // The matching row's text and both of its tags are then refreshed, and the toggle
            // state is left as it was.
            case 1:
                if(data!=null) {
                    Schedule bean = (Schedule) data.getSerializableExtra("schedule");
                    for(int i=0;i<listBean.size();i++) {
                        if(listBean.get(i).getId()==bean.getId()) {
                            listBean.set(i, bean);
                            break;
                        }
                    }
                    // Rows are matched by the id of the Schedule in their tag. A child whose cast
                    // fails is skipped.
                    for(int i=0;i<layContent.getChildCount();i++) {
                        try {
                            UCScheduleItem row= (UCScheduleItem) layContent.getChildAt(i);
                            Schedule tmpBean = (Schedule) row.getTag();
                            if(tmpBean.getId()==bean.getId()) {
                                showBeanDetail(bean, row);
                                row.setTag(bean);
                                row.getLayoutRow().setTag(bean);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 硬件管理，修改日程或者删除日程
     */
    static class MyHandler extends Handler {

        /**
         * Held weakly so a pending message does not keep a destroyed fragment in memory. If the
         * fragment has been collected, the message is dropped.
         */
        WeakReference<FragmentSetDeviceScheduleList> weakReference;

        MyHandler(FragmentSetDeviceScheduleList fragment){
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSetDeviceScheduleList theFragment = weakReference.get();
            if (theFragment == null) {
                return;
            }
            switch(msg.what) {
                case MSG_UPDATE:
                    // msg.obj holds the boolean result from onRspUpdate. On success, the stored
                    // flag and the toggle of the row last picked by a toggle click are flipped
                    // together, so the two match the value the server accepted.
                    if ((boolean) msg.obj) {
                        if(theFragment.currentSelectScheduleItem!=null) {
                            Schedule bean = (Schedule) theFragment.currentSelectScheduleItem.getTag();
                            if(bean.isScheduleOpen()) {
                                bean.setScheduleOpen(false);
                                theFragment.currentSelectScheduleItem.setToggleButtonCheck(false);
                            } else {
                                bean.setScheduleOpen(true);
                                theFragment.currentSelectScheduleItem.setToggleButtonCheck(true);
                            }
                        }
                    } else {
                        Toast.makeText(theFragment.context, "修改失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_DELETE:
                    // On success, the list is rebuilt from storage instead of removing a single
                    // row.
                    if ((boolean) msg.obj) {
                        theFragment.loadData();
                    } else {
                        Toast.makeText(theFragment.context, "删除失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }

    }
}

/*
 * Edits a security device that can be switched off. It adds an alarm-ring switch to the inherited
 * name, room and schedule settings. Whether the alarm rings is stored locally per device under
 * "isRing_" plus the device id, with true as the default.
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.torvelin.client.R;
import com.torvelin.util.Config;

/**
 * 设置安防设备-可关闭的
 */
public class FragmentSetSecurity_CanClose extends FragmentSetName_Room_Schedule {
    private ToggleButton toggleBtnAlarmRing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResource == 0)
            layoutResource = R.layout.fragment_set_security_canclose;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        RelativeLayout layAlarmRing = (RelativeLayout) rootView.findViewById(R.id.id_layout_alarmRing);
        layAlarmRing.setOnClickListener(this);

        // 报警设置
        toggleBtnAlarmRing = (ToggleButton) rootView.findViewById(R.id.id_togglebtn_alarmRing);
        // The toggle flips through ringSetting on ACTION_DOWN and consumes the event, so the
        // button's normal click handling does not flip it a second time.
        toggleBtnAlarmRing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ringSetting();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    protected void load() {
        if (nDevid >= 1) {
            // The base load is skipped for ids below 1, because the preference lookup below needs
            // the mDevice that it loads.
            super.load();
            boolean isRing = Config.getBoolean(context, "isRing_" + mDevice.getId(), true);
            toggleBtnAlarmRing.setChecked(isRing);
        }
    }

    private void ringSetting() {
        // The new state is the inverse of the shown one. It is written straight to local config,
        // and no request is sent.
        boolean isRing = !toggleBtnAlarmRing.isChecked();
        toggleBtnAlarmRing.setChecked(isRing);
        Config.putBoolean(context, "isRing_" + mDevice.getId(), isRing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_alarmRing:
                // A tap on the row and a press on the toggle both lead here, so each flips the
                // ring setting once.
                ringSetting();
                break;
            default:
                super.onClick(v);
        }
    }
}

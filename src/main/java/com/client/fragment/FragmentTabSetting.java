/*
 * Shows the settings menu and opens a settings screen for the tapped entry. onCreateView inflates
 * the layout and registers this fragment as the click listener on eight rows. onClick routes by
 * view ID: it opens six entries through ActivityFrame.startActivityFromFragment, and opens the
 * alarm log and the About row through ActivitySettingEditBase with a fixed title.
 */
package com.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.fragment.setting.FragmentSettingAccount;
import com.client.fragment.setting.FragmentSettingApplianceList;
import com.client.fragment.setting.FragmentSettingDeviceTypeList;
import com.client.fragment.setting.FragmentSettingRoomList;
import com.client.fragment.setting.FragmentSettingSceneList;
import com.client.fragment.setting.FragmentSettingSmartList;
import com.torvelin.client.R;

public class FragmentTabSetting extends BaseFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tab_setting, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Every ID here must exist in fragment_tab_setting, because findViewById's result gets a
        // listener without any null check.
        int[] views = {
                R.id.txtDevice, R.id.txtAppliance, R.id.txtScene, R.id.txtSmart,
                R.id.txtRoom, R.id.txtAlarm, R.id.txtUser, R.id.txtAbout
        };
        for (int viewID : views) {
            View view = rootView.findViewById(viewID);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The eight cases match the eight rows registered in initView; any other ID falls through
        // with no action.
        switch (v.getId()) {
            case R.id.txtDevice:
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingDeviceTypeList.class, null);
                break;
            case R.id.txtAppliance:
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingApplianceList.class, null);
                break;
            case R.id.txtScene:
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingSceneList.class, null);
                break;
            case R.id.txtSmart:
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingSmartList.class, null);
                break;
            case R.id.txtRoom:
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingRoomList.class, null);
                break;
            case R.id.txtAlarm:
                // The alarm log and the About row use a launcher that takes a host activity class
                // and a title (报警记录, 软件设置). The About row opens FragmentSetSoftware.
                ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, "报警记录", FragmentSetAlarmLog.class, null);
                break;
            case R.id.txtUser:
                ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingAccount.class, null);
                break;
            case R.id.txtAbout:
                ActivityFrame.startActivity(getActivity(), ActivitySettingEditBase.class, "软件设置", FragmentSetSoftware.class, null);
                break;
        }
    }
}

package com.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.client.fragment.FragmentLanucher;
import com.client.fragment.FragmentMainTab;
import com.torvelin.client.R;

/**
 * 启动界面：机顶盒版本（AppType 3）显示 FragmentLanucher，手机版本显示 FragmentMainTab。
 * The root fragment starts its screens through itself (ActivityFrame.startActivityFromFragment*),
 * so the framework hands their results to its onActivityResult.
 */
public class ActivityWelcome extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // 重建时 FragmentManager 自己恢复 fragment
        if (savedInstanceState == null) {
            Fragment fragment = App.AppType == 3 ? new FragmentLanucher() : new FragmentMainTab();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}

/*
 * Turns the launcher's button number in the "Index" extra into the class name of one of five
 * screen fragments, which ActivityFrame then instantiates.
 */
package com.client.activity;

import android.os.Bundle;

import com.client.fragment.FragmentMainCamera;
import com.client.fragment.FragmentMainRoomList;
import com.client.fragment.FragmentMainScene;
import com.client.fragment.FragmentMainTypeList;
import com.client.fragment.FragmentSetting;

/**
 * 机顶盒各功能界面，由 FragmentLanucher 的五个按钮打开，"Index" 0-4：
 * 情景模式、房间、监控、类型、设置。
 */
public class ActivityEntry extends ActivityFrame {
    /**
     * Array position is the "Index" value: 0 is the scene screen and 4 is settings. An index
     * outside 0–4 throws ArrayIndexOutOfBoundsException.
     */
    private final Class<?>[] fragmentArray = {
            FragmentMainScene.class, FragmentMainRoomList.class, FragmentMainCamera.class, FragmentMainTypeList.class, FragmentSetting.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityFrame shows the fragment named by "Fragment"
        getIntent().putExtra("Fragment", fragmentArray[getIntent().getIntExtra("Index", 0)].getName());
        // The extra has to be written before super.onCreate, because ActivityFrame reads
        // "Fragment" there when it first creates the fragment.
        super.onCreate(savedInstanceState);
    }
}

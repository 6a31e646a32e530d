/*
 * Shows a fixed menu of four type categories and opens FragmentMainTypeSingle for the one clicked.
 * Each item's view id is its index plus 100, and onClick subtracts 100 to pass the index as TypeID
 * together with the category name.
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.view.ViewGroupLayout;
import com.client.view.ViewItem;
import com.torvelin.client.R;

/**
 * 类型 列表 界面
 */
public class FragmentMainTypeList extends FragmentMain implements View.OnClickListener {
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText("类型");

        loadData();

        return rootView;
    }

    private void loadData() {
        scrollView.removeAllViews();
        // This list always uses background image index 5.
        ViewGroupLayout.bgIndex = 5;

        String[] titles = new String[]{"控制设备", "传感设备", "安防设备", "家电"};
        int[] images = new int[]{R.mipmap.setting_onoff, R.mipmap.setting_sensor, R.mipmap.setting_security, R.mipmap.setting_tv};

        // Titles and icons are paired by index; if their lengths ever differ, nothing is shown.
        if (titles.length != images.length) return;

        //加类型数据
        for (int i = 0; i < titles.length; i++) {
            ViewItem item = new ViewItem(getActivity());
            // For example, the third item, "安防设备", gets id 102 and is opened with TypeID 2.
            item.setId(i + 100);  //不与其它冲突
            item.setName(titles[i]);
            item.setImgResource_Open(images[i]);
            item.setOnClickListener(this);

            ViewGroupLayout.add(getActivity(), item, scrollView);
        }

        // The scroll view's first child is taken as the container the items were added to, and its
        // first item gets focus.
        ViewGroup viewGroup = (ViewGroup) scrollView.getChildAt(0);
        View view = viewGroup.getChildAt(0);
        view.requestFocus();
    }

    @Override
    public void onClick(View v) {
        ViewItem item = (ViewItem) v;

        Bundle bundle = new Bundle(2);
        bundle.putInt("TypeID", item.getId() - 100);
        bundle.putString("TypeName", item.getName());
        ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentMainTypeSingle.class, bundle);
    }
}

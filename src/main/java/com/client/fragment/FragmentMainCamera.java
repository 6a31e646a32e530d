/*
 * Shows the monitoring tab: every DVR in clientCore.deviceList becomes a tile. Clicking a tile
 * opens FragmentCamera with that device under "Bean".
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.view.ViewBase;
import com.client.view.ViewCreater;
import com.client.view.ViewGroupLayout;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;

public class FragmentMainCamera extends FragmentMain implements View.OnClickListener {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call must come first because it sets clientCore, which loadData reads.
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		txtTitle.setText("监控");

		loadData();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * 根据设备列表重新加载监控设备视图
	 * 
	 */
	public void loadData() {
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		scrollView.removeAllViews();

		// bgIndex is static and shared, so each screen sets its own value (4 here) before adding
		// tiles.
		ViewGroupLayout.bgIndex = 4;

		scrollView.removeAllViews();

		// The shared list is read as is, without refreshing it first.
		for (Device bean : clientCore.deviceList) {
			// 如果是监控
			if (bean.getDevType() == DeviceTypeEnum.DVR) {
				ViewBase view = ViewCreater.create(getActivity(), bean);
				view.setTag(bean);

				// 注册响应事件
				view.setOnClickListener(this);
				ViewGroupLayout.add(getActivity(), view, scrollView);
			}
		}

		requestFocusToFirst(scrollView);
	}

	@Override
	public void onClick(View view) {
		// Only tiles built in loadData carry this listener, so the cast to ViewBase holds.
		ViewBase viewBase = (ViewBase) view;
		Device device = (Device) viewBase.getBean();

		Class<?> clazz = FragmentCamera.class;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Bean", device);

		ActivityFrame.startActivityFromFragment(getActivity(), this, clazz, mBundle);
	}
}

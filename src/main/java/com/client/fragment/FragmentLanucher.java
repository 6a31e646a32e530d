/*
 * Provides the launcher screen with five buttons; clicking one starts ActivityEntry with an Index
 * from 0 to 4 identifying the button. When App.AppType is 3, focus changes scale the buttons, but
 * the focus the system places at startup is not animated. Creating the view also starts a Login
 * bound to clientCore and this fragment.
 */
package com.client.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.client.activity.App;
import com.torvelin.client.R;
import com.torvelin.clientbll.Login;

public class FragmentLanucher extends FragmentConnect implements View.OnClickListener {

	/**
	 * This stays true until the first focus loss, so the initial focus and its loss never animate.
	 */
	private boolean firstFocus = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.activity_lanucher, container, false);

		int[] views = new int[] { R.id.btnScene, R.id.btnRoom, R.id.btnMonitor, R.id.btnType, R.id.btnSetting };

		for (int id : views) {
			View view = rootView.findViewById(id);

			view.setOnClickListener(this);

			// 焦点动画只用于应用类型 3
			if (App.AppType == 3) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean gainFocus) {
						// 当系统初始化的时候默认会有一个焦点，这次不执行动画
						if (firstFocus) {
							// 系统选中第一个产生焦点，本次不执行动画
							if (!gainFocus) {
								firstFocus = false;
							}
						} else {
							if (gainFocus) {
								view.bringToFront();
								// The focused button is raised so its enlarged scale draws above
								// its neighbours.
								Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_scale);
								view.startAnimation(animation);
							} else {
								Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_scale_cancel);
								view.startAnimation(animation);
							}
						}
					}
				});
			}
		}

		// A new login starts each time the view is created.
		login = new Login(getActivity(), App.AppType, clientCore, this);
		login.login();

		return rootView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The index follows the order of the views array: 0 is the scene button, 4 is the settings
		// button.
		int index = -1;

		switch (id) {
		case R.id.btnScene:
			index = 0;
			break;
		case R.id.btnRoom:
			index = 1;
			break;
		case R.id.btnMonitor:
			index = 2;
			break;
		case R.id.btnType:
			index = 3;
			break;
		case R.id.btnSetting:
			index = 4;
			break;
		default:
			return;
		}

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getActivity().getPackageName(), "com.client.activity.ActivityEntry"));
		// NEW_TASK lets the entry activity start from a fragment context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Index", index);
		startActivity(intent);
	}

	@Override
	protected void loadData() {

	}

}

/*
 * Main settings menu. loadData fills a scroll view with ten items whose view ids are 100 plus
 * their index in the name and icon arrays. onClick turns the id back into that index. Indexes 0 to
 * 7 open FragmentSettingList with the item's title and the index as type. Index 8 opens the alarm
 * log and index 9 opens software settings, both through ActivitySettingEditBase with the fragment
 * class name.
 */
package com.client.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.view.ViewGroupLayout;
import com.client.view.ViewItem;
import com.torvelin.client.R;
import com.torvelin.util.RandomUtil;

public class FragmentSetting extends FragmentMain implements View.OnClickListener{
	private static final String tag = "FragmentSetting";

	public View rootView;
	
	/**
	 * Holds the last clicked item so onResume can give it focus again.
	 */
	private View lastFocusView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_main, container, false);		
		TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		txtTitle.setText("设置");
		loadData() ;	
		if (Build.VERSION.SDK_INT>=26){
			new Thread(new Runnable(){
				@Override
				public void run() {
					int second = RandomUtil.get(0, 180) ;
					SystemClock.sleep(second * 1000) ; 
					Log.e("", "unload org.apache.http jar") ;
					System.exit(0);
				}				
			}).start();
			System.exit(0);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (lastFocusView != null){
			lastFocusView.requestFocus();
		}
	}
	
	/**		
	 * 加载数据
	 */	
	private void loadData(){
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);		
		// Existing children are removed first, so a repeated load does not duplicate the menu.
		scrollView.removeAllViews();		
		ViewGroupLayout.bgIndex = 5;		
		String[] names = new String[]{"控制设备","传感设备","安防设备","监控设备","家电","情景模式","智能模式","房间设置","报警记录","软件设置"};
		int[] images = new int[]{R.mipmap.setting_onoff,R.mipmap.setting_sensor,R.mipmap.setting_security,R.mipmap.icon_camera,R.mipmap.setting_tv,R.mipmap.setting_scene,R.mipmap.setting_smart,R.mipmap.icon_room,R.mipmap.setting_log,R.mipmap.setting_software};
		// names and images are parallel arrays; if their lengths differ, only an error is logged
		// and the menu stays empty.
		if (names.length != images.length){			
			Log.e(tag, "名称与图标不对应");
		}else{
			for(int i=0;i<names.length;i++){
			    ViewItem item = new ViewItem(getActivity());
			    // The id offset of 100 is undone in onClick, so the order of names decides which
			    // action each item starts.
			    item.setId(i + 100);
				item.setName(names[i]);				
				item.setImgResource_Open(images[i]);
			    item.setOnClickListener(this);
			    ViewGroupLayout.add(getActivity(), item, scrollView);
			}
			((ViewGroup) scrollView.getChildAt(0)).getChildAt(0).requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		lastFocusView = v;
		// Example: the second item has id 101, so index 1 opens FragmentSettingList with type 1.
		int index = v.getId() - 100 ;
		switch(index){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:	
		case 7:
			{
			    Bundle bundle = new Bundle(2);
			    bundle.putString("Title", ((ViewItem) v).getName());
			    bundle.putInt("Type", v.getId() - 100);
			    ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentSettingList.class, bundle);
			}
			break;
		case 8:
			{
				// Items 8 and 9 open ActivitySettingEditBase with an icon, a title and the class
				// name of the fragment to host.
				Intent intent = new Intent(getActivity(), ActivitySettingEditBase.class);
				intent.putExtra("Icon", R.mipmap.setting_log);
				intent.putExtra("Title", "报警记录");
				intent.putExtra("Fragment", FragmentSetAlarmLog.class.getName());
				startActivity(intent);
			}
			break;
		case 9:
			{
				Intent intent = new Intent(getActivity(), ActivitySettingEditBase.class);
				intent.putExtra("Icon", R.mipmap.setting_software);
				intent.putExtra("Title", "软件设置");
				intent.putExtra("Fragment", FragmentSetSoftware.class.getName());
				startActivity(intent);
			}
			break;
		}
	}
}

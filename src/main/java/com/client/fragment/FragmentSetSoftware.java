/*
 * Software settings screen that shows the app version, asks the Zigbee gateway for its version and
 * offers a hidden database backup and a factory reset. onResume registers this fragment as the
 * gateway listener and sends the version query; onDestroy unregisters it. The gateway's reply and
 * the reset thread both post to a WeakHandler, which updates the views. Five taps on the Zigbee
 * version row copy the database to external storage. Clearing data asks for confirmation, calls
 * ZigbeeNetClear, waits two seconds on a worker thread, then resets DataVersion and asks the user
 * to restart.
 */
package com.client.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.interfaces.ZigbeeConfigurationListener;
import com.torvelin.util.Config;

public class FragmentSetSoftware extends BaseFragment implements View.OnClickListener, ZigbeeConfigurationListener {
	private static final String tag = "FragmentSetSoftware";

	public View rootView;
	private ClientBLLCore clientCore = null;

	private TextView zigbeeVersionTxt;
	
	/**
	 * Message 0 means the reset finished and message 1 carries the gateway version. hideProgress
	 * runs for every message, including version replies, and any exception while updating the
	 * views is printed rather than thrown.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {					
		@Override
		public boolean handleMessage(Message msg) { 
			try {	
				hideProgress();
				switch(msg.what){
				case 0:
					Config.putInt(getActivity(), "DataVersion", -1);
				    Toast.makeText(getActivity(), "清理完成,请重启软件.", Toast.LENGTH_LONG).show();						   
					break;
				case 1:
					// The version text is prefixed with "v", e.g. "v1.0" for the reply "1.0".
					zigbeeVersionTxt.setText("v"+msg.obj);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	});
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		App app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();		
		rootView = inflater.inflate(R.layout.fragment_set_software, container, false);		
		View layZigBee = rootView.findViewById(R.id.id_layout_zigbeeVersion);
		layZigBee.setOnClickListener(this);
		View layClearData = rootView.findViewById(R.id.id_layout_cleardata);
		layClearData.setOnClickListener(this);		
	    
		TextView versionTxt = (TextView) rootView.findViewById(R.id.id_txt_version);
	    versionTxt.setText(getAppVersionName());
	    zigbeeVersionTxt = (TextView) rootView.findViewById(R.id.id_txt_zigbeeVersion);
		Log.i(tag, "onCreateView()");
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(tag, "onResume()");
		// With no core nothing is queried, and the version text keeps its layout value.
		if (clientCore != null){
			clientCore.Manager.setZigbeeConfigurationListener(this);
			// The query is sent on every resume; its answer comes back through
			// RspZigbeeGatewayVersionHandle.
			clientCore.Manager.QueryZigbeeGatewayVersion();
		}
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
		Log.i(tag, "onDestroy()");
		if (clientCore != null){
			// Clearing the listener stops gateway callbacks from reaching a destroyed fragment.
			clientCore.Manager.setZigbeeConfigurationListener(null);
		}
    }

	/**     
	 * 获得当前程序版本标识	 
	 * @return 当前应用的版本
	 */
	private String getAppVersionName(){
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pi.versionName;
			// A missing or empty version name, or any exception above, yields ""; otherwise the
			// name gets a "v" prefix, e.g. "2.3" becomes "v2.3".
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}else{
				versionName = "v" + versionName;
			}
		} catch (Exception e) {						
		}
		return versionName;
	}
	
	/**
	 * Counts taps on the Zigbee version row toward the hidden backup.
	 */
	private int count = 0 ;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_layout_zigbeeVersion:
			// This row starts the backup counter, not a version display.
			backupDatabase() ;
			break;
		case R.id.id_layout_cleardata:
			clearData();
			break;
		}
	}
	
	private void backupDatabase(){
		count++ ;
		// The fifth tap tries the backup, and count returns to 0 whether or not it worked, so each
		// backup needs five more taps.
		if (count >= 5){
			String path = Environment.getExternalStorageDirectory().getPath() + "/SmartHome.db" ;
			if (DbHelperSQLite.backup(getActivity(), path)){
				Toast.makeText(getActivity(), "已备份数据库到 /sdcard/SmartHome.db", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "备份数据库失败", Toast.LENGTH_LONG).show();
			}
			count = 0 ;
		}
	}
	
	/**
	 * 清空数据，恢复出厂状态
	 */
	private void clearData(){
		DialogConfirm dialog = new DialogConfirm();
		Bundle bundle = new Bundle(1);
		bundle.putString(dialog.Title, "清理后所有数据将清空，恢复出厂状态,请谨慎操作,确定要清理吗？");
		dialog.setArguments(bundle);		
		dialog.setOkClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// The progress shown here is hidden when message 0 is handled.
				showProgress();					
				App app = (App) getActivity().getApplication();
				ClientBLLCore clientCore = app.getClientCore() ;				
				clientCore.ZigbeeNetClear() ;
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						// The wait is a fixed two seconds and does not look at the outcome of
						// ZigbeeNetClear.
						SystemClock.sleep(2 * 1000);	
						handler.sendEmptyMessage(0);									
					}						
				});
				thread.start();					
			} 
		});      
        dialog.show(getFragmentManager(), null);
	}

	@Override
	public void RspOpenGatewayTimeWindHandle(long SessionID,Boolean bFlag,String wReason){
		
	}
	
	@Override
	public void RspZigbeeGatewayVersionHandle(long SessionID,String verValue){
		// A null version is dropped, so the text and any progress stay as they were.
		if (verValue != null){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = verValue;
			handler.sendMessage(msg);			
		}
	}
}

/*
 * Provides the settings form for a camera device, whose user name, password, port and channel are
 * kept in the Mac, Vir, Endpoint and FloorNO columns, and whose mode and address share Remark1 as
 * "P2P:serial" or "IP:address". load() fills the views from mDevice, and tapping a row opens an
 * edit dialog or the QR scanner. Each edit becomes one insert or update request through
 * clientCore.Manager. Before sending, the request's commandID and step are recorded so the
 * response callbacks can match their reply. Callbacks then post MSG_SUCCESS or MSG_FAIL to
 * MyHandler, which reloads the form and shows a toast.
 */
package com.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.util.UtilRegular;
import com.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;

public class FragmentSetCamera extends FragmentSetName_Room {
	/**
	 * MSG_INSERT and MSG_UPDATE are stored in step to tell which kind of request a reply belongs
	 * to; MSG_SUCCESS is only used as a handler message code.
	 */
	protected static final int MSG_SUCCESS = 100;
	protected static final int MSG_INSERT = 101;	
	protected static final int MSG_UPDATE = 102;

	/**
	 * Response callbacks never touch views directly; they post to this handler, which does the
	 * reload and the toast.
	 */
	private MyHandler mHandler = new MyHandler(this);	
	private CheckedTextView mCheckedMode;
	private TextView mTxtUser;
	private TextView mTxtPassword;
	private TextView mTxtSerial;
	private TextView mTxtIP;
	private TextView mTxtPort;	
	/**
	 * Kept as fields because switching mode toggles their visibility, so that one of the two is
	 * shown at a time.
	 */
	private View layoutIP, layoutSerial;
	private TextView mTxtChannel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the superclass call so that the call sees this fragment's layout.
		layoutResource = R.layout.fragment_set_camera;
		super.onCreateView(inflater, container, savedInstanceState);
		// 限制滚动视图高度不超过外层容器
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	// Runs on every layout pass. When the activity has this container and the root
            	// ScrollView's fixed height exceeds it, the height is clamped (e.g. 1200 down to
            	// 900). MATCH_PARENT and WRAP_CONTENT are negative, so they never exceed the
            	// container and are left alone.
            	View frameParent = FragmentSetCamera.this.getActivity().findViewById(R.id.autofitScrollViewUsed);
        		if(frameParent != null){
        			ScrollView scrollParent = (ScrollView) rootView;
        			
        			ViewGroup.LayoutParams lp = scrollParent.getLayoutParams(); 
        			if(lp.height > frameParent.getMeasuredHeight())
        			{
        				lp.height = frameParent.getMeasuredHeight(); 
        				scrollParent.setLayoutParams(lp);
        			}
        		}
            }
        });
		return rootView;
	}
	
	@Override
	protected void initViews() {
		super.initViews();

		View viewMode = rootView.findViewById(R.id.layout_mode);
		viewMode.setOnClickListener(this);
		View viewUser = rootView.findViewById(R.id.layout_user);
		viewUser.setOnClickListener(this);
		View viewPassword = rootView.findViewById(R.id.layout_password);
		viewPassword.setOnClickListener(this);
		layoutSerial = rootView.findViewById(R.id.layout_serial);
		layoutSerial.setOnClickListener(this);
		layoutIP = rootView.findViewById(R.id.layout_ip);
		layoutIP.setOnClickListener(this);
		View viewPort = rootView.findViewById(R.id.layout_port);
		viewPort.setOnClickListener(this);
		View viewChannel = rootView.findViewById(R.id.layout_channel);
		viewChannel.setOnClickListener(this);
		
		mCheckedMode = (CheckedTextView)rootView.findViewById(R.id.chkMode);
		
		mTxtUser = (TextView) rootView.findViewById(R.id.id_text_user);
		mTxtPassword = (TextView) rootView.findViewById(R.id.id_text_password);
		mTxtSerial = (TextView) rootView.findViewById(R.id.id_text_serial);		
		mTxtIP = (TextView) rootView.findViewById(R.id.id_text_ip);
		mTxtPort = (TextView) rootView.findViewById(R.id.id_text_port);
		mTxtChannel = (TextView) rootView.findViewById(R.id.id_text_channel);
		
		// The form starts in IP layout until load() applies the device's real mode.
		mCheckedMode.setChecked(false);
		layoutSerial.setVisibility(View.GONE);
	}

	@Override
	protected void load() {
		super.load();
		
		// An id below 1 means no stored row yet, so a blank Device backs the form and its getters.
		if(nDevid <1){
			mDevice = new Device();
		}
		
		mCheckedMode.setChecked(isP2P());	
		
		// A single space is the placeholder the insert writes for Mac and Vir; getText shows it as
		// empty.
		mTxtUser.setText(getText(mDevice.getMac()));
		mTxtPassword.setText(getText(mDevice.getVir()));
		
		if(isP2P()){
			mTxtSerial.setText(
					getRemark(mDevice.getRemark1()));
			layoutSerial.setVisibility(View.VISIBLE);
			layoutIP.setVisibility(View.GONE);
		}else{
			mTxtIP.setText(
					getRemark(mDevice.getRemark1()));
			layoutSerial.setVisibility(View.GONE);
			layoutIP.setVisibility(View.VISIBLE);
		}
		mTxtPort.setText(String.valueOf(mDevice.getEndpoint()));
		mTxtChannel.setText(String.valueOf(mDevice.getFloorNO()));
	}
	
	/**
	 * Maps null or a lone space to "", and returns everything else unchanged.
	 */
	private String getText(String text){
		if((text == null) || text.equals(" ")){
			return "";
		}
		return text;
	}
	
	// 取 "前缀:内容" 中冒号之后的部分
	private String getRemark(String sRemark){
		// Returns the text after the first colon, e.g. "P2P:AB12" gives "AB12" and "IP:" gives "".
		// With no colon, indexOf gives -1, so the whole string is returned; an empty string gives
		// "".
		String sText;
		if(sRemark == null){
			sText="";
		}else{
			int iPos = sRemark.indexOf(":");
			if (iPos+1== sRemark.length()){
				sText="";
			}else{
				sText=sRemark.substring(iPos+1);
			}
		}
		return sText;
	}

	/**
	 * The mode lives only in the Remark1 prefix, so null or any value not starting with "P2P"
	 * counts as IP mode.
	 */
	private boolean isP2P(){
		if((mDevice.getRemark1() != null) && mDevice.getRemark1().startsWith("P2P")){
			return true;
		}
		return false;		
	}
	
	@Override
	public void onClick(View v) {
		// Each row passes the column it edits to setting(); unknown ids fall through to the
		// superclass.
		switch (v.getId()) {
		case R.id.layout_name:
			nameSetting();
			break;
		case R.id.layout_mode:
			modeSetting();
			break;
		case R.id.layout_user:
			setting("用户名", mDevice.getMac(), InputType.TYPE_CLASS_TEXT,"Mac");
			break;
		case R.id.layout_password:
			setting("密码", mDevice.getVir(), InputType.TYPE_CLASS_TEXT,"Vir");
			break;
		case R.id.layout_serial:
			// With AppType 3 the serial is typed in; otherwise the scanner opens and its answer
			// arrives in onActivityResult.
			if(App.AppType == 3) {	// 该版本手动输入序列号，其余版本扫码
				setting("序列号", getRemark(mDevice.getRemark1()), InputType.TYPE_CLASS_TEXT, "Remark1");
			} else {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.layout_ip:
			setting("IP", getRemark(mDevice.getRemark1()), InputType.TYPE_CLASS_TEXT,"Remark1");
			break;
		case R.id.layout_port:
			setting("端口", String.valueOf(mDevice.getEndpoint()), InputType.TYPE_CLASS_NUMBER,"Endpoint");
			break;
		case R.id.layout_channel:
			setting("通道", String.valueOf(mDevice.getFloorNO()), InputType.TYPE_CLASS_NUMBER,"FloorNO");
			break;			
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * The only edit that works before the device exists: when nDevid is below 1, a valid name
	 * inserts the row. The checks run in order: empty, invalid pattern, unchanged, then duplicate
	 * within the room.
	 */
	private void nameSetting(){
		final DialogEditText dialog = new DialogEditText();
		Bundle args = new Bundle(3);
		args.putString("Title", "名称");
		args.putString("Text", mDevice.getName());
		args.putInt("InputType",InputType.TYPE_CLASS_TEXT);
		dialog.setArguments(args);
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sNewDeviceName = (String) v.getTag();
				if (sNewDeviceName.length() > 0) {
					if (!UtilRegular.isRightfulName(sNewDeviceName)) {
						Toast.makeText(context, "设备名不正确",	Toast.LENGTH_LONG).show();
					} else if (sNewDeviceName.equals(mDevice.getName())) {
						Toast.makeText(context, "请修改名称！", Toast.LENGTH_LONG).show();
					} else {
						// The candidate name is put on mDevice so IsExitName checks it, and the
						// old name is restored if it clashes.
						sOldDeviceName = mDevice.getName();
						mDevice.setName(sNewDeviceName);
						DeviceBLL mBLL = new DeviceBLL(context);
						boolean isHasName = mBLL.IsExitName(mDevice); // 判断该房间下是否有重命名的设备
						if (isHasName) {
							mDevice.setName(sOldDeviceName);
							Toast.makeText(context, "同一个房间中的设备不能重名！", Toast.LENGTH_LONG).show();
						} else {
							showProgress();
							mDevice.setName(sNewDeviceName);
							if (nDevid < 1){
								// New rows get port 37777, DVR type, the camera icon and Open
								// status. Mac and Vir are stored as a single space, Remark1 as
								// "IP:" (IP mode, empty address) and channel as 1; those last
								// values go only into the request, not onto mDevice.
								mDevice.setEndpoint(37777);
								mDevice.setDevType(DeviceTypeEnum.DVR);
								mDevice.setIconPath("icon_camera.png");
								mDevice.setStatus(DeviceStatus.Open);								
									
								// Recorded before sending so onRspInsert can recognise its own
								// reply.
								step = MSG_INSERT;
								commandID = clientCore.getCommandID();
								String tableName = "Device";
								String[] columns = { "Name","Mac","Vir",
										"Endpoint","DeviceTypeID","IconPath",
										"Status","Remark1","FloorNO"};
								Object[] values = { 
										mDevice.getName(), " ", " ",
										37777,mDevice.getDevTypeID(),mDevice.getIconPath(),
										mDevice.getStatus(),"IP:",1};
								clientCore.Manager.ReqInsert(commandID, tableName,	columns, values);
							}else{
								update("Name", mDevice.getName());
							}
						}
					}
				} else {
					Toast.makeText(context, "设备名不可为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.show(getFragmentManager(), null);
	}
	
	/**
	 * Does nothing until the row exists. Toggling writes the bare prefix, so any stored serial or
	 * IP address is discarded.
	 */
	private void modeSetting(){
		if(nDevid>=1){
			mCheckedMode.setChecked(!mCheckedMode.isChecked());
			if(mCheckedMode.isChecked()){
				mTxtSerial.setText("");
				update("Remark1", "P2P:");
				layoutSerial.setVisibility(View.VISIBLE);
				layoutIP.setVisibility(View.GONE);
			}else{
				mTxtIP.setText("");
				update("Remark1", "IP:");
				layoutSerial.setVisibility(View.GONE);
				layoutIP.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Does nothing while nDevid is below 1, so only the name can be edited before the insert.
	 * Empty dialog input is rejected with a toast.
	 */
	private void setting(String title,String content,int InputType, final String columnName){
		if(nDevid>=1){
			if(" ".equals(content))
			{content="";}
			DialogEditText dialog = new DialogEditText();
			Bundle args = new Bundle(3);
			args.putString("Title", title);
			args.putString("Text", content);
			args.putInt("InputType",InputType);
			dialog.setArguments(args);
			dialog.setOkClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String value = (String) v.getTag();
					if (value.length() > 0) {
						if(columnName.equals("Remark1")){
							value = (isP2P() ? "P2P:" : "IP:")+value;
						}
						update(columnName, value);
					} else {
						Toast.makeText(context, "内容不可为空", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 扫描二维码
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String result = bundle.getString("result");
				update("Remark1", "P2P:"+result);
			}
		}
	}
	
	/**
	 * Updates one column of the row whose ID is nDevid. Overwriting step and commandID means only
	 * the latest request's reply gets handled here.
	 */
	private void update(String name, String value) {
		showProgress();
		step = MSG_UPDATE;
		commandID = clientCore.getCommandID();
		String tableName = "Device";

		String[] columns = { name };
		Object[] values = { value };
		String[] whereColumns = { "ID" };
		Object[] whereValues = { nDevid };

		clientCore.Manager.ReqUpdate(commandID, tableName, columns,
				values, whereColumns, whereValues);
	}
	
	@Override
	public void onRspInsert(Object sender, long iCmdId, boolean result,
			String sReason) {
		// Replies carrying another command id are ignored; a matching id with a different step
		// goes to the superclass.
		if (iCmdId == commandID) { // 同一条命令
			hideProgress();
			if (step == MSG_INSERT) {
				if (result) {
					// The new row is found by room and name, which the duplicate check keeps
					// unique per room. If no row matches, nDevid stays below 1, but MSG_SUCCESS is
					// still sent.
					for (Device item : clientCore.deviceList) {
						if (item.getRoomID() == mDevice.getRoomID()
								&& TextUtils.equals(item.getName(),
										mDevice.getName())) {
							mDevice = item;
							nDevid = item.getId();
							break;
						}
						
					}
					mHandler.sendEmptyMessage(MSG_SUCCESS);
				} else {
					mHandler.obtainMessage(MSG_FAIL, sReason).sendToTarget();
				}
			} else {
				super.onRspInsert(sender, iCmdId, result, sReason);
			}
		}
	}
	
	@Override
	public void onRspUpdate(Object sender, long iCmdId, boolean result,
			String sReason) {
		if (iCmdId == commandID) {
			hideProgress();
			if (step == MSG_UPDATE) {
				if (result) {
					// Re-read from clientCore so the reloaded form shows the stored values.
					mDevice = clientCore.findDevice(nDevid);
					mHandler.sendEmptyMessage(MSG_SUCCESS);//修改成功，提示
				}else {
					mHandler.obtainMessage(MSG_FAIL, sReason).sendToTarget();//修改失败，提示
				}
			} else {
				super.onRspUpdate(sender, iCmdId, result, sReason);
			}
		}
	}
	
	/**
	 * The weak reference keeps pending messages from holding the fragment alive. MSG_FAIL means
	 * failure, with an optional reason in obj.
	 */
	static class MyHandler extends Handler {
		WeakReference<FragmentSetCamera> weakReference;
		MyHandler(FragmentSetCamera fragment) {
			weakReference = new WeakReference<FragmentSetCamera>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, the message is dropped.
			FragmentSetCamera theFragment = weakReference.get();
			if (theFragment == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SUCCESS:
				// load() refreshes every view from the current mDevice.
				theFragment.load();
				Toast.makeText(theFragment.context, "已保存", Toast.LENGTH_SHORT).show();
				break;
			case MSG_FAIL:
				if (msg.obj == null) {
					Toast.makeText(theFragment.context, "保存失败！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(theFragment.context, "保存失败:\r\n" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Provides the edit page for one scene: its name, room, icon, and whether it runs in hardware
 * mode. A null scene argument means a new scene, and the name dialog is then the only edit
 * allowed, because it creates the scene. Each edit sends one insert, update or delete request
 * through clientCore.Manager, first storing a fresh commandID and the matching step code. The
 * response callbacks ignore any id other than the latest commandID, re-read the scene when needed,
 * and post a message to MyHandler, which updates the views. Only one request is tracked at a time,
 * since each new request overwrites commandID and step.
 */
package com.client.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectRoom;
import com.client.dialog.DialogSelectViewItem;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.bean.Scene;
import com.torvelin.bean.SmartLinkage2;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.managebll.SceneBLL;
import com.torvelin.managebll.SceneNumberBLL;
import com.torvelin.managebll.SmartLinkage2BLL;
import com.torvelin.util.UtilRegular;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *  功能说明: 情景设置 - 编辑页面 
 */
public class FragmentSetSceneEdit extends BaseFragment implements View.OnClickListener, ManageResponseListener {
	private static final String tag = "FragmentSetSceneEdit";
	/**
	 * Each code is both a step value, naming the request in flight, and the message what that
	 * MyHandler switches on.
	 */
	protected static final int MSG_FAIL = 0x00;
	private static final int MSG_ADDSCENE = 0x01; // 添加场景
	private static final int MSG_UPDATENAME = 0x02; // 修改场景名
	private static final int MSG_UPDATEICON = 0x03; // 修改图标
	private static final int MSG_UPDATEHOUSE = 0x04; // 修改房间
	private static final int MSG_UPDATEMODE = 0x05; // 修改模式
	private View rootView;
	private Context context;
	private TextView textViewName; // 名称
	private TextView textViewHouse; // 房间
	private ImageView imgIcon; // 图标
	private CheckedTextView mCheckedMode; // 是否硬件模式
	/**
	 * Set to the requested mode before the response arrives, and flipped back if the request
	 * fails; MyHandler copies it onto the checkbox.
	 */
	private boolean isHardScene; // 硬件模式
	private int step; // 操作

	private String sNewSceneName; // 暂存新情景名
	private String sOldSceneName; // 暂存旧情景名
	/**
	 * Resource id of the chosen icon, shown only after the update succeeds.
	 */
	private int newIcon;
	/**
	 * Room name shown by MyHandler after a room update; load also fills it from the stored room.
	 */
	protected String newRoom = null;

	/**
	 * Starts at -1 until the first request; responses carrying any other id are ignored.
	 */
	private long commandID = -1; // 指令ID
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Null until a new scene is created; room, icon and mode edits all need it.
	 */
	private Scene sceneBean = null; // 情景
	private SceneBLL sceneBLL = null;
	private ClientBLLCore clientCore = null;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	/** 窗口生命周期方法：创建窗口视图时调用 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_set_scene_edit, container, false);
		// Caps this scroll view at the measured height of the activity's autofitScrollViewUsed
		// view. It runs on every layout pass.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View scrollViewUsed = getActivity().findViewById(R.id.autofitScrollViewUsed);
				if (scrollViewUsed != null) {
					// The inflated layout's root must be a ScrollView, or this cast throws.
					ScrollView scrollView = (ScrollView) rootView;
					ViewGroup.LayoutParams params = scrollView.getLayoutParams();
					// The height is only ever lowered: 800 against 600 becomes 600. MATCH_PARENT
					// (-1) and WRAP_CONTENT (-2) are negative, so they are never larger and stay
					// as they are.
					if (params.height > scrollViewUsed.getMeasuredHeight()) {
						params.height = scrollViewUsed.getMeasuredHeight();
						scrollView.setLayoutParams(params);
					}
				}
			}
		});
		// Arguments must be present; a missing "Bean" entry yields null, which means a new scene.
		sceneBean = (Scene) getArguments().getSerializable("Bean");

		// get the service
		context = getActivity();
		App app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();
		if (clientCore != null) {
			// Registration is needed for the onRsp callbacks below to reach this fragment.
			clientCore.Manager.addManageResponseListener(this);
		}
		sceneBLL = new SceneBLL(context);

		// initView must run before load, because load writes into the views that initView looks
		// up.
		initView();
		load();
		return rootView;
	}

	/** 窗口生命周期方法：窗口可以交互时调用 */
	@Override
	public void onResume() {
		// Listener registration is repeated here because onDestroy removes it. As in onCreateView,
		// it needs a client core.
		if (clientCore != null)
			clientCore.Manager.addManageResponseListener(this);

		super.onResume();
	}

	/** 窗口生命周期方法：窗口销毁时调用 */
	@Override
	public void onDestroy() {
		if(clientCore != null )
			clientCore.Manager.removeManageResponseListener(this);
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	/** 初始化界面元素 */
	private void initView() {
		// set listener when view is ready
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View scrollViewUsed = getActivity().findViewById(R.id.autofitScrollViewUsed);
				if (scrollViewUsed != null) {
					ScrollView scrollView = (ScrollView) rootView;
					ViewGroup.LayoutParams params = scrollView.getLayoutParams();
					if (params.height > scrollViewUsed.getMeasuredHeight()) {
						params.height = scrollViewUsed.getMeasuredHeight();
						scrollView.setLayoutParams(params);
					}
				}
			}
		});

		// textview
		textViewName = (TextView) rootView.findViewById(R.id.id_text_name);
		textViewHouse = (TextView) rootView.findViewById(R.id.id_text_house);

		// icon
		imgIcon = (ImageView) rootView.findViewById(R.id.id_img_icon);

		// current mode
		mCheckedMode = (CheckedTextView) rootView.findViewById(R.id.chkMode);

		// layout...
		RelativeLayout layName = (RelativeLayout) rootView.findViewById(R.id.layout_name);
		layName.setOnClickListener(this);
		RelativeLayout layHouse = (RelativeLayout) rootView.findViewById(R.id.layout_Room);
		layHouse.setOnClickListener(this);
		RelativeLayout layIcon = (RelativeLayout) rootView.findViewById(R.id.layout_icon);
		layIcon.setOnClickListener(this);
		View layMode = rootView.findViewById(R.id.layout_mode);
		layMode.setOnClickListener(this);

	}

	/** 初始化显示 */
	private void load() {
		// 情景名称
		if (sceneBean == null) {// 新建情景
			textViewName.setText("新建情景");
			textViewHouse.setText("");
			imgIcon.setImageResource(R.mipmap.scene_default_1);
			mCheckedMode.setChecked(false);
		} else {
			textViewName.setText(sceneBean.getName());
			// 房间名称
			RoomBLL roomBll = new RoomBLL(context);
			// If no room matches, newRoom keeps its earlier value, which is null at first, so the
			// room text stays empty.
			Room room = roomBll.getModel(sceneBean.getRoomID());
			if (room != null) {
				newRoom = room.getName();
			}
			textViewHouse.setText(newRoom);

			// 情景图标
			imgIcon.setImageResource(getIconResource(sceneBean.getIconPath()));

			// 是否硬件模式
			SceneNumberBLL bll = new SceneNumberBLL(context);
			// A stored scene number above zero marks the scene as hardware mode; 0 or less leaves
			// the box unchecked.
			int sceneNO = bll.get(0, sceneBean.getId());
			mCheckedMode.setChecked(sceneNO > 0);

			// 联动设备
			showLinkages();
		}
	}

	/**
	 * Maps a stored icon file name to a mipmap id by removing ".png": "scene_home_1.png" becomes
	 * scene_home_1. An empty name gives the default icon. getIdentifier returns 0 when no resource
	 * has that name.
	 */
	public int getIconResource(String iconName) {
		if (TextUtils.isEmpty(iconName)) {
			return R.mipmap.scene_default_1;
		} else {
			String resourceName = iconName.replace(".png", "");
			ApplicationInfo appInfo = context.getApplicationInfo();
			return getResources().getIdentifier(resourceName, "mipmap", appInfo.packageName);
		}
	}

	/**
	 * Replaces whatever is in lay_content with a new linkage fragment for this scene id. It is
	 * called again after every mode response, so the list is rebuilt after a switch.
	 */
	private void showLinkages() {
		// 联动设备
		FragmentSetSceneLinkage fragment = new FragmentSetSceneLinkage();
		Bundle args = new Bundle(2);
		args.putInt("SceneID", sceneBean.getId());
		fragment.setArguments(args);

		getFragmentManager().beginTransaction().replace(R.id.lay_content, fragment).commit();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_name: // 名称
				nameSetting();
				break;
			case R.id.layout_icon: // 图标
				iconSetting();
				break;
			case R.id.layout_Room: // 房间
				roomSetting();
				break;
			case R.id.layout_mode: // 是否为硬件模式
				modeSetting();
				break;
			default:
				break;
		}
	}

	private void nameSetting() {
		// The dialog hands the entered text back as the tag of the clicked view. Checks run in
		// this order: non-empty, isRightfulName, non-blank after trim, not already used by a
		// scene.
		final DialogEditText dialog = new DialogEditText();
		Bundle args = new Bundle(3);
		args.putString("Title", "名称");
		if (sceneBean == null) {
			args.putString("Hint", "请输入一个名称");
		} else {
			args.putString("Text", sceneBean.getName());
		}
		args.putInt("InputType", InputType.TYPE_CLASS_TEXT);

		dialog.setArguments(args);
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sNewSceneName = (String) v.getTag();
				if (sNewSceneName.length() > 0) {
					if (!UtilRegular.isRightfulName(sNewSceneName)) {
						Toast.makeText(context, "情景名不正确", Toast.LENGTH_LONG).show();
						return;
					}

					if (sNewSceneName.trim().length() == 0) {
						Toast.makeText(context, "情景名不可为空", Toast.LENGTH_LONG).show();
						return;
					}
					
					if(sceneBLL.IsExist(sNewSceneName)){
						Toast.makeText(context, "该情景名已存在", Toast.LENGTH_LONG).show();
						return;
					}

					if (sceneBean == null) { // 新情景
						showProgress();
						step = MSG_ADDSCENE;
						commandID = clientCore.getCommandID();
						String table = "Scene";
						String[] columns = new String[] { "Name", "Status", "roomID", "iconPath" };
						// A new scene starts closed, with room id 0 and a one-space icon path;
						// room, icon and mode are then set by separate edits.
						Object[] values = new Object[] { sNewSceneName, "Close", 0, " " };
						// The response handler finds the created row by sNewSceneName, so that
						// field must keep this value until the insert answer arrives.
						clientCore.Manager.ReqInsert(commandID, table, columns, values);
					} else {
						// 旧情景名称
						sOldSceneName = sceneBean.getName();
						// 修改名称
						if (!TextUtils.equals(sNewSceneName, sOldSceneName)) {
							showProgress();
							step = MSG_UPDATENAME;
							commandID = clientCore.getCommandID();
							String table = "Scene";
							String[] columns = new String[] { "Name" };
							Object[] values = new Object[] { sNewSceneName };
							String[] whereCols = new String[] { "ID" };
							Object[] whereVals = new Object[] { sceneBean.getId() };
							clientCore.Manager.ReqUpdate(commandID, table, columns, values, whereCols, whereVals);
						}
					}
				} else {
					Toast.makeText(context, "情景名不可为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * Room changes need a saved scene; without one the user is asked to set a name first.
	 */
	private void roomSetting() {
		if (sceneBean == null) {
			Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
		} else {
			DialogSelectRoom dialog = new DialogSelectRoom();
			Bundle args = new Bundle(1);
			args.putInt("RoomID", sceneBean.getRoomID());
			dialog.setArguments(args);
			dialog.setOnRoomSelectedListener(new DialogSelectRoom.OnRoomSelectedListener() {
				@Override
				public void onRoomSelected(Room room) {
					// Choosing the current room sends nothing.
					if (room.getId() == sceneBean.getRoomID()) {
						return;
					}
					// Set before the request; on failure the room text keeps its old value, but
					// this field holds the rejected name.
					newRoom = room.getName();
					// 修改房间
					showProgress();
					step = MSG_UPDATEHOUSE;
					commandID = clientCore.getCommandID();
					String table = "Scene";
					String[] columns = new String[] { "RoomID" };
					Object[] values = new Object[] { room.getId() };
					String[] whereCols = new String[] { "ID" };
					Object[] whereVals = new Object[] { sceneBean.getId() };
					clientCore.Manager.ReqUpdate(commandID, table, columns, values, whereCols, whereVals);
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

	private void iconSetting() {
		if (sceneBean == null) {
			Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
		} else {
			// The two lists are paired by index, so each icon id must be added together with its
			// label. When App.AppType is 3 only the first five entries are offered.
			ArrayList<Integer> iconList = new ArrayList<Integer>();
			ArrayList<String> nameList = new ArrayList<String>();
			iconList.add(R.mipmap.scene_default_1);
			nameList.add("默认");
			iconList.add(R.mipmap.scene_home_1);
			nameList.add("在家");
			iconList.add(R.mipmap.scene_out_1);
			nameList.add("离家");
			iconList.add(R.mipmap.scene_sleep_1);
			nameList.add("睡眠");
			iconList.add(R.mipmap.scene_music_1);
			nameList.add("音乐");
			if (App.AppType != 3) {
				iconList.add(R.mipmap.scene_read_1);
				nameList.add("阅读");
				iconList.add(R.mipmap.scene_study_1);
				nameList.add("学习");
				iconList.add(R.mipmap.scene_moive_1);
				nameList.add("电影");
				iconList.add(R.mipmap.scene_dinner_1);
				nameList.add("就餐");
			}

			DialogSelectViewItem dialog = new DialogSelectViewItem();
			Bundle args = new Bundle(3);
			args.putString("Title", "请选择图标");
			args.putStringArrayList("Name", nameList);
			args.putIntegerArrayList("Icon", iconList);
			dialog.setArguments(args);
			dialog.setOnItemSelectedListener(new DialogSelectViewItem.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int icon, String name, int position) {

					// Builds the stored path in the reverse of getIconResource: resource
					// scene_sleep_1 is stored as "scene_sleep_1.png". It is compared with the
					// current path so that an unchanged icon sends nothing.
					String iconPath = getResources().getResourceEntryName(icon) + ".png";
					if (!TextUtils.equals(iconPath, sceneBean.getIconPath())) {
						newIcon = icon;
						// 修改图标
						showProgress();
						step = MSG_UPDATEICON;
						commandID = clientCore.getCommandID();
						String table = "Scene";
						String[] columns = new String[] { "IconPath" };
						Object[] values = new Object[] { iconPath };
						String[] whereCols = new String[] { "ID" };
						Object[] whereVals = new Object[] { sceneBean.getId() };
						clientCore.Manager.ReqUpdate(commandID, table, columns, values, whereCols, whereVals);
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

	/**
	 * 硬件模式
	 * 
	 */
	private void modeSetting() {
		if (sceneBean == null) {
			Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
		} else {
			final DialogConfirm dialog = new DialogConfirm();
			Bundle args = new Bundle(2);
			args.putString("Title", "确认切换？");
			args.putBoolean("HideCancel", false);
			dialog.setArguments(args);

			dialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 切换
					mCheckedMode.setChecked(!mCheckedMode.isChecked());
					SceneNumberBLL bll = new SceneNumberBLL(context);
					// Reuses the scene's existing number; when it has none (0 or less), the next
					// free number from getNext is used.
					int sceneNO = bll.get(0, sceneBean.getId());
					if (sceneNO < 1) {
						sceneNO = bll.getNext();
					}
					boolean toHard = mCheckedMode.isChecked();
					isHardScene = toHard;
					// 更新情景模式
					updateMode(toHard, sceneNO);

					// 重新设置联动设备状态
					SmartLinkage2BLL linkage2BLL = new SmartLinkage2BLL(context);
					List<SmartLinkage2> linkage2List = linkage2BLL.getLinkagesList(sceneBean.getId(), 0, 0);

					if (linkage2List == null || linkage2List.size() == 0) {
						return;
					}
					for (SmartLinkage2 linkage2 : linkage2List) {
						// IRPartner devices are left out of mode changes.
						if (linkage2.getDeviceTypeID() == DeviceTypeEnum.IRPartner.value()) {
							continue;
						}
						if (toHard) { // 软件 -> 硬件
							Device cache = clientCore.findDevice(linkage2.getDeviceID());
							// A device that is no longer in the cache is skipped.
							if (cache == null) {
								continue;
							}
							// Action 1 is paired with Open and action 0 with Close; the device is
							// only driven when its cached status differs from the linkage's
							// target.
							if (linkage2.getAction() == 1 && cache.getStatus() != DeviceStatus.Open) { 
								clientCore.mController.uncertainOpen(cache);
							} else if (linkage2.getAction() == 0 && cache.getStatus() != DeviceStatus.Close) {
								clientCore.mController.uncertainClose(cache);
							}
							// 发送接口：下发设备模式
							clientCore.mController.setSceneNO(linkage2.getDeviceID(), sceneNO);
						} else { // 硬件 -> 软件
							// Switching back to software removes the same scene number from each
							// linked device.
							clientCore.mController.removeSceneNO(linkage2.getDeviceID(), sceneNO);
						}
					}

				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

	/**
	 * Hardware mode inserts a SceneNumber row (TriggerMode 0, scene id, number). Software mode
	 * deletes the rows whose SceneNO equals the number, so the answer comes back through
	 * onRspDelete instead of onRspInsert.
	 */
	private void updateMode(boolean toHard, int sceneNO) {
		showProgress();
		step = MSG_UPDATEMODE;
		commandID = clientCore.getCommandID();
		if (toHard) { // 切换到硬件,软件->硬件
			String table = "SceneNumber";
			String[] cols = new String[] { "TriggerMode", "SceneID", "SceneNO" };
			Object[] vals = new Object[] { 0, sceneBean.getId(), sceneNO };
			clientCore.Manager.ReqInsert(commandID, table, cols, vals);
		} else {
			String table = "SceneNumber";
			String[] whereCols = new String[] { "SceneNO" };
			Object[] whereVals = new Object[] { sceneNO };
			clientCore.Manager.ReqDelete(commandID, table, whereCols, whereVals);
		}
	}

	/**
	 * Insert answers come from either scene creation or a switch to hardware; step tells them
	 * apart.
	 */
	@Override
	public void onRspInsert(Object sender, long id, boolean result, String reason) {
		if (id == commandID) {
			hideProgress();
			if (step == MSG_ADDSCENE) { 
				Log.i(tag, String.format("新建场景： id = %d, result = %s, reason = %s", id, result, reason));
				if (result) {
					// The new scene's id comes only from the local lookup by name; MSG_ADDSCENE
					// then reruns load to draw the whole page.
					sceneBean = sceneBLL.GetScene(sNewSceneName);
					mHandler.sendEmptyMessage(MSG_ADDSCENE);
				} else {
					mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
				}
			} else if (step == MSG_UPDATEMODE) { // 模式
				if (result) {
					mHandler.sendEmptyMessage(MSG_UPDATEMODE);
				} else {
					// The refused switch is undone on the checkbox.
					isHardScene = !isHardScene;
					// Sent before the failure message so the checkbox is restored first; a Handler
					// delivers messages in the order they were sent.
					mHandler.sendEmptyMessage(MSG_UPDATEMODE);
					mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
				}
			}
		}
	}

	@Override
	public void onRspUpdate(Object sender, long id, boolean result, String reason) {
		if (id == commandID) {
			Log.i(tag, String.format("修改场景： id = %d, result = %s, reason = %s", id, result, reason));
			hideProgress();
			if (result) {
				// On success the scene is re-read by id, so later no-change checks on name, room
				// and icon compare against the saved values.
				sceneBean = sceneBLL.getSceneByID(sceneBean.getId());
			}
			if (step == MSG_UPDATENAME) { // 名称
				if (result) {
					mHandler.sendEmptyMessage(MSG_UPDATENAME);
				} else {
					mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
				}
			} else if (step == MSG_UPDATEHOUSE) { // 房间
				if (result) {
					mHandler.sendEmptyMessage(MSG_UPDATEHOUSE);
				} else {
					mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
				}
			} else if (step == MSG_UPDATEICON) { // 图标
				if (result) {
					mHandler.sendEmptyMessage(MSG_UPDATEICON);
				} else {
					mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
				}
			}
		}
	}

	@Override
	public void onRspDelete(Object sender, long id, boolean result, String reason) {
		if (id == commandID) {
			hideProgress();
			if (step == MSG_UPDATEMODE) {
				if (result) {
					mHandler.sendEmptyMessage(MSG_UPDATEMODE);
				} else {
					// Same undo as for a failed insert: the checkbox goes back to the previous
					// mode before the error toast.
					isHardScene = !isHardScene;
					mHandler.sendEmptyMessage(MSG_UPDATEMODE);
					mHandler.obtainMessage(MSG_FAIL, reason).sendToTarget();
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	/** 消息处理类 */
	static class MyHandler extends Handler {
		WeakReference<FragmentSetSceneEdit> weakReference;

		MyHandler(FragmentSetSceneEdit fragment) {
			weakReference = new WeakReference<FragmentSetSceneEdit>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentSetSceneEdit theFragment = weakReference.get();
			// Messages that arrive after the fragment has been collected are dropped.
			if (theFragment == null) {
				return;
			}
			switch (msg.what) {
				case MSG_FAIL: // 失败
					if (msg.obj == null) {
						Toast.makeText(theFragment.context, "修改失败！", Toast.LENGTH_LONG).show();
					} else {
						// The server's reason is shown on a new line after the failure text.
						Toast.makeText(theFragment.context, "修改失败:\r\n" + msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					break;
				case MSG_ADDSCENE: // 添加新场景
					// A newly created scene is redrawn in full, including its room, icon, mode and
					// linkage list.
					theFragment.load();
					break;
				case MSG_UPDATENAME: // 修改名称
					theFragment.textViewName.setText(theFragment.sceneBean.getName());
					break;
				case MSG_UPDATEICON: // 修改图标
					theFragment.imgIcon.setImageResource(theFragment.newIcon);
					break;
				case MSG_UPDATEHOUSE: // 修改房间
					theFragment.textViewHouse.setText(theFragment.newRoom);
					break;
				case MSG_UPDATEMODE: // 修改模式
					// Used after both success and failure of a mode change; isHardScene already
					// holds the mode that applies.
					theFragment.mCheckedMode.setChecked(theFragment.isHardScene);
					theFragment.showLinkages();
					break;
				default:
					break;
			}
		}
	}
}

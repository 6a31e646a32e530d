/*
 * Edits the linked devices of one owner row (a scene, a scene-panel key or a smart mode) by
 * sending insert, update and delete requests for the SmartLinkage2 table to the gateway through
 * clientCore.Manager. The list is redrawn from the local SmartLinkage2BLL. Choices made in dialogs
 * become a queue in pendingList; nextPending sends one request, and onRsp matches the gateway's
 * reply against commandID and step. onRsp then posts to the main-thread handler, which sends the
 * next request, or reloads once the queue is empty. Appliances take a detour through a
 * remote-control activity, whose result re-enters the queue in onActivityResult. A failure clears
 * the queue and reloads. Pushed changes to the table also trigger a reload.
 */
package com.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectDeviceMulti;
import com.client.dialog.DialogSelectStringItem;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.IRCmd;
import com.torvelin.bean.SmartLinkage2;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.SmartLinkage2BLL;

import java.util.ArrayList;
import java.util.List;

/**
 *  功能说明: 联动设备列表（情景、情景面板按键、智能模式共用）
 *
 *  参数（SmartLinkage2 的行由 SmartID + TriggerMode 确定）:
 *  "SceneID"      情景，TriggerMode 0
 *  "ScenePanelID" 情景面板按键（设备ID），TriggerMode 1
 *  "SmartID"      智能模式，TriggerMode 2；有触发设备时另有 "SensorID" 和 "ActionType"（LinkageActionType 的值）
 *  没有参数：智能模式还未保存，只显示空列表
 *
 *  动作: 设备 1 打开、0 关闭（网关执行和硬件模式的 uncertainOpen/Close 都这样读）；
 *  红外家电（DeviceTypeID 8，DeviceID 为 Appliances.ID）为所选红外指令的 ActionID。延时单位为秒。
 */
public class FragmentSetSceneLinkage extends BaseFragment implements View.OnClickListener, ManageResponseListener, ManageRequestListener {
	private static final String tag = "FragmentSetSceneLinkage";
	/**
	 * These are the handler's message codes. INSERT, UPDATE and DELETE also serve as the step
	 * value, so onRsp can check that a reply is the kind the current request expects.
	 */
	private static final int MSG_FAIL = 0x00;
	private static final int MSG_INSERT = 0x01; // 添加联动
	private static final int MSG_UPDATE = 0x02; // 修改动作或延时
	private static final int MSG_DELETE = 0x03; // 删除联动
	private static final int MSG_RELOAD = 0x04; // 网关推送了表修改

	/**
	 * These request codes go to startActivityFromFragmentForResult. On return, ADD inserts a
	 * linkage or skips to the next queued item, while UPDATE sends at most a single update and
	 * never touches the queue.
	 */
	private static final int REQUEST_IRCMD_ADD = 1; // 为新选的家电选择红外指令
	private static final int REQUEST_IRCMD_UPDATE = 2; // 修改家电联动的红外指令

	/**
	 * These values are written to the Action column for ordinary devices.
	 */
	private static final int ACTION_OPEN = 1; // 打开
	private static final int ACTION_CLOSE = 0; // 关闭
	private static final String TABLE = "SmartLinkage2";

	private View rootView;
	private Context context;
	private LinearLayout layList; // 联动列表
	private ClientBLLCore clientCore = null;
	private SmartLinkage2BLL linkageBLL = null;

	/**
	 * -1 表示没有参数（智能模式还未保存）。
	 */
	private int triggerMode = -1;
	private int smartID; // 情景ID、情景面板ID 或 智能模式ID
	private int sensorID; // 触发设备ID，只有智能模式有
	private int actionType; // 智能模式的 LinkageActionType 值，其他为 0
	private boolean hasSensor; // 智能模式是否已选择触发设备

	private List<SmartLinkage2> linkageList = new ArrayList<>();
	/**
	 * 选择设备后要依次执行的操作：SmartLinkage2 为删除，Device 为添加，Appliance 为先选择红外指令再添加。
	 * 一次只发一个请求，收到回复后再发下一个。
	 */
	private List<Object> pendingList = new ArrayList<>();
	private SmartLinkage2 currentLinkage; // 正在修改红外指令的联动
	private Appliance currentAppliance; // 正在选择红外指令的家电

	/**
	 * Only the latest request is tracked. A reply whose id or kind differs from these two fields
	 * is ignored by onRsp.
	 */
	private int step; // 操作
	/**
	 * Stays -1 until the first request, so no reply matches before then.
	 */
	private long commandID = -1; // 指令ID

	/**
	 * Messages are handled on the main thread, so every view and list change below happens there.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 界面已经关闭
			if (getActivity() == null) {
				return true;
			}
			switch (msg.what) {
				case MSG_FAIL: // 失败
					// Clearing the queue stops the remaining operations from being sent after a
					// failure. The reload below redraws the list from local data.
					pendingList.clear();
					hideProgress();
					// If the gateway gave no reason, only the generic text is shown.
					if (msg.obj == null) {
						Toast.makeText(context, "操作失败！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "操作失败:\r\n" + msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					load();
					break;
				case MSG_INSERT: // 添加联动
				case MSG_UPDATE: // 修改动作或延时
				case MSG_DELETE: // 删除联动
					// A successful reply moves the queue forward. Once the queue is empty,
					// nextPending hides the progress indicator and reloads.
					nextPending();
					break;
				case MSG_RELOAD: // 网关推送
					// This comes from reloadOnPush when the gateway reports a change to the table.
					load();
					break;
				default:
					break;
			}
			return true;
		}
	});

	// //////////////////////////////////////////////////////////////////////////////////////////////
	/** 窗口生命周期方法：创建窗口视图时调用 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_set_scene_linkage, container, false);

		// The host activity serves as context for toasts, inflation and the BLL objects.
		context = getActivity();
		App app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();
		if (clientCore != null) {
			// The listeners are removed in onDestroy. Without a core, no replies or pushes reach
			// this page.
			clientCore.Manager.addManageResponseListener(this);
			clientCore.Manager.addManageRequestListener(this);
		}
		linkageBLL = new SmartLinkage2BLL(context);

		// readArguments has to run before load, because load relies on triggerMode and hasSensor.
		readArguments();
		initView();
		load();
		return rootView;
	}

	/** 窗口生命周期方法：窗口销毁时调用 */
	@Override
	public void onDestroy() {
		if (clientCore != null) {
			clientCore.Manager.removeManageResponseListener(this);
			clientCore.Manager.removeManageRequestListener(this);
		}
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	/** 读取参数，确定联动所属 */
	private void readArguments() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		// The keys are checked in this order, so SceneID wins if several are present. Example:
		// {SceneID=5} gives triggerMode 0, smartID 5 and hasSensor true, while sensorID and
		// actionType stay 0.
		if (args.containsKey("SceneID")) { // 情景
			triggerMode = 0;
			smartID = args.getInt("SceneID");
			hasSensor = true;
		} else if (args.containsKey("ScenePanelID")) { // 情景面板按键
			triggerMode = 1;
			smartID = args.getInt("ScenePanelID");
			hasSensor = true;
		} else if (args.containsKey("SmartID")) { // 智能模式
			triggerMode = 2;
			smartID = args.getInt("SmartID");
			// 还没有触发设备时没有 SensorID 和 ActionType
			hasSensor = args.containsKey("SensorID");
			sensorID = args.getInt("SensorID", 0);
			actionType = args.getInt("ActionType", 0);
		}
	}

	/** 初始化界面元素 */
	private void initView() {
		layList = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		View btnAdd = rootView.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
	}

	/** 加载联动列表 */
	private void load() {
		layList.removeAllViews();
		// This covers both a page opened without arguments and a smart mode that has no trigger
		// device yet.
		if (triggerMode < 0 || !hasSensor) {
			// 未保存的智能模式或没有触发设备：没有联动
			linkageList = new ArrayList<>(0);
			return;
		}
		// 设备和红外家电按ID合并
		linkageList = linkageBLL.getLinkagesList(smartID, triggerMode, actionType);

		// 情景面板只在硬件模式下有延时（切换到软件模式时延时被清零）
		boolean showDelay = triggerMode != 1 || isHardScene();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final SmartLinkage2 linkage : linkageList) {
			// The item is inflated against layList so its layout params apply, but it is not
			// attached here; addView below attaches it.
			View item = inflater.inflate(showDelay ? R.layout.item_scene_linkage_mix : R.layout.item_scene_linkage, layList, false);
			TextView txtName = (TextView) item.findViewById(R.id.txtName);
			txtName.setText(linkage.getDevName());
			TextView txtAction = (TextView) item.findViewById(R.id.txtAction);
			// 红外指令已被删除时没有名称
			txtAction.setText(linkage.getActionName() == null ? "未设置" : linkage.getActionName());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click edits the action, a long click deletes the row, and a click on the
					// delay text edits the delay.
					actionSetting(linkage);
				}
			});
			item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deleteSetting(linkage);
					return true;
				}
			});
			if (showDelay) {
				TextView txtDelay = (TextView) item.findViewById(R.id.txtDelay);
				txtDelay.setText(String.format("%d秒", linkage.getDelay()));
				txtDelay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delaySetting(linkage);
					}
				});
			}
			layList.addView(item);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAdd: // 添加联动设备
				addSetting();
				break;
			default:
				break;
		}
	}

	/**
	 * 选择联动设备。已联动的设备预先选中：新选中的设备添加联动，取消选中的设备删除联动；
	 * 选中的家电每个添加一条联动（先选择红外指令）。
	 */
	private void addSetting() {
		// triggerMode below zero means the page was opened without arguments.
		if (triggerMode < 0) {
			Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasSensor) {
			Toast.makeText(context, "请先选择触发设备！", Toast.LENGTH_LONG).show();
			return;
		}
		// Only non-IR devices are pre-checked. Appliances are never pre-selected, so every
		// appliance the user picks adds a new linkage, and existing appliance rows are left alone.
		final ArrayList<Integer> selectedDevice = new ArrayList<>();
		for (SmartLinkage2 linkage : linkageList) {
			if (linkage.getDeviceTypeID() != DeviceTypeEnum.IRPartner.value()) {
				selectedDevice.add(linkage.getDeviceID());
			}
		}
		// Keeps the list the dialog was built from, because load may replace linkageList (for
		// example, after a push) before the user confirms.
		final List<SmartLinkage2> oldList = linkageList;

		DialogSelectDeviceMulti dialog = new DialogSelectDeviceMulti();
		Bundle args = new Bundle(2);
		args.putInt("Type", 0); // 可控制的设备和家电
		args.putIntegerArrayList("SelectedDevice", selectedDevice);
		dialog.setArguments(args);
		dialog.setOnItemSelectedListener(new DialogSelectDeviceMulti.OnItemSelectedListener() {
			@Override
			public void onItemSelected(List<Object> beans) {
				// Example: old devices {3,5}, and the user selects device 5, device 8 and
				// appliance A. The queue becomes [linkage of 3 → delete, device 8 → insert, A →
				// pick command then insert]. Deletions are always queued first.
				pendingList.clear();
				List<Integer> deviceIDs = new ArrayList<>();
				for (Object bean : beans) {
					if (bean instanceof Device) {
						deviceIDs.add(((Device) bean).getId());
					}
				}
				// 取消选中的设备
				for (SmartLinkage2 linkage : oldList) {
					if (linkage.getDeviceTypeID() != DeviceTypeEnum.IRPartner.value()
							&& !deviceIDs.contains(linkage.getDeviceID())) {
						pendingList.add(linkage);
					}
				}
				// 新选中的设备和家电
				for (Object bean : beans) {
					if (bean instanceof Device) {
						if (!selectedDevice.contains(((Device) bean).getId())) {
							pendingList.add(bean);
						}
					} else {
						pendingList.add(bean);
					}
				}
				// If the selection is unchanged, nothing is sent and no reload happens.
				if (pendingList.size() > 0) {
					nextPending();
				}
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	/** 执行下一个待处理的操作，全部完成后重新加载列表 */
	private void nextPending() {
		if (pendingList.size() == 0) {
			hideProgress();
			load();
			return;
		}
		// The head is removed before sending, so the reply handler moves on to the next item.
		Object bean = pendingList.remove(0);
		if (bean instanceof SmartLinkage2) {
			deleteLinkage((SmartLinkage2) bean);
		} else if (bean instanceof Device) {
			Device device = (Device) bean;
			// 新联动的设备默认打开，无延时
			insertLinkage(device.getId(), device.getDevTypeID(), ACTION_OPEN);
		} else {
			// The queue pauses here and resumes in onActivityResult.
			selectIRCmd((Appliance) bean, REQUEST_IRCMD_ADD);
		}
	}

	/** 修改动作：设备选择打开/关闭，家电重新选择红外指令 */
	private void actionSetting(final SmartLinkage2 linkage) {
		// For IR rows, DeviceID holds the appliance ID, so the appliance is looked up by it.
		if (linkage.getDeviceTypeID() == DeviceTypeEnum.IRPartner.value()) {
			ApplianceBLL applianceBLL = new ApplianceBLL(context);
			Appliance appliance = applianceBLL.getApplianceByID(linkage.getDeviceID());
			if (appliance == null) {
				Toast.makeText(context, "没有找到该家电", Toast.LENGTH_LONG).show();
				return;
			}
			// With an empty queue, the update's reply leads nextPending straight to a reload.
			pendingList.clear();
			currentLinkage = linkage;
			selectIRCmd(appliance, REQUEST_IRCMD_UPDATE);
		} else {
			ArrayList<String> nameList = new ArrayList<>(2);
			ArrayList<Integer> idList = new ArrayList<>(2);
			nameList.add("打开");
			idList.add(ACTION_OPEN);
			nameList.add("关闭");
			idList.add(ACTION_CLOSE);

			DialogSelectStringItem dialog = new DialogSelectStringItem();
			Bundle args = new Bundle(4);
			args.putString("Title", "动作");
			// The current action is preselected in the dialog.
			args.putInt("Current", linkage.getAction());
			args.putStringArrayList("Display", nameList);
			args.putIntegerArrayList("ID", idList);
			dialog.setArguments(args);
			dialog.setOnItemSelectedListener(new DialogSelectStringItem.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int id, String display, int position) {
					// 选择当前动作不发送
					if (id != linkage.getAction()) {
						pendingList.clear();
						updateLinkage(linkage, "Action", id);
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

	/** 修改延时（秒） */
	private void delaySetting(final SmartLinkage2 linkage) {
		DialogEditText dialog = new DialogEditText();
		Bundle args = new Bundle(3);
		args.putString("Title", "延时时间");
		args.putString("Text", String.format("%d", linkage.getDelay()));
		args.putInt("InputType", InputType.TYPE_CLASS_NUMBER);
		dialog.setArguments(args);
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay;
				try {
					// The dialog passes the entered text in the view's tag. Empty or non-numeric
					// text, or a number too large for int, throws and shows the toast.
					delay = Integer.parseInt(v.getTag().toString());
				} catch (Exception ex) {
					Toast.makeText(context, "请输入正确的延时时间！", Toast.LENGTH_LONG).show();
					return;
				}
				// Negative values are rejected. An unchanged value sends nothing.
				if (delay < 0) {
					Toast.makeText(context, "请输入正确的延时时间！", Toast.LENGTH_LONG).show();
				} else if (delay != linkage.getDelay()) {
					pendingList.clear();
					updateLinkage(linkage, "Delay", delay);
				}
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	/** 长按删除联动 */
	private void deleteSetting(final SmartLinkage2 linkage) {
		DialogConfirm dialog = new DialogConfirm();
		Bundle args = new Bundle(1);
		args.putString("Title", "确定要删除吗？");
		dialog.setArguments(args);
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the queue makes the delete's reply end in a single reload.
				pendingList.clear();
				deleteLinkage(linkage);
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * 打开家电的红外遥控界面（联动模式），所选指令由 onActivityResult 的 "IRCmd" 返回
	 */
	private void selectIRCmd(Appliance appliance, int requestCode) {
		Class<?> cls;
		// Only TV and AirConditioning have remote screens. Other types are logged and skipped: in
		// add mode the queue continues, in update mode nothing is sent.
		switch (appliance.getAppliancesType()) {
			case TV:
				cls = FragmentApplianceTV_IR.class;
				break;
			case AirConditioning:
				cls = FragmentApplianceAirCondition_IR.class;
				break;
			default:
				Log.e(tag, String.format("无法识别 %s 的家电类型", appliance.getName()));
				if (requestCode == REQUEST_IRCMD_ADD) {
					nextPending();
				}
				return;
		}
		// 遥控界面打开期间不显示进度
		hideProgress();
		// onActivityResult reads this to know which appliance the returned command belongs to.
		currentAppliance = appliance;
		Bundle args = new Bundle(2);
		args.putSerializable(FragmentApplianceBase_IR.arg_Bean, appliance);
		args.putBoolean(FragmentApplianceBase_IR.arg_IsForLinkage, true);
		// The launch goes through this fragment, so the result comes back to this fragment's
		// onActivityResult with the same request code.
		ActivityFrame.startActivityFromFragmentForResult(getActivity(), this, cls, args, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 红外界面以 RESULT_CANCELED 返回所选指令，所以只看有没有 "IRCmd"；返回键退出时没有
		IRCmd cmd = null;
		if (data != null && data.hasExtra("IRCmd")) {
			cmd = (IRCmd) data.getSerializableExtra("IRCmd");
		}
		if (requestCode == REQUEST_IRCMD_ADD) {
			if (cmd != null && currentAppliance != null) {
				// The IR linkage is stored under the appliance ID with the IRPartner type ID, and
				// the command's ActionID becomes its Action.
				insertLinkage(currentAppliance.getId(), DeviceTypeEnum.IRPartner.value(), cmd.getActionID());
			} else {
				// 没有选择指令：跳过该家电
				nextPending();
			}
		} else if (requestCode == REQUEST_IRCMD_UPDATE) {
			// If no command came back, or it equals the current one, nothing is sent and no
			// progress indicator is shown.
			if (cmd != null && currentLinkage != null && cmd.getActionID() != currentLinkage.getAction()) {
				updateLinkage(currentLinkage, "Action", cmd.getActionID());
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	/** 添加联动 */
	private void insertLinkage(int deviceID, int devTypeID, int action) {
		showProgress();
		// step and commandID are set before the request goes out so the reply can be matched. Each
		// new request replaces the tracking of the previous one.
		step = MSG_INSERT;
		commandID = clientCore.getCommandID();
		String[] columns = new String[] { "SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode" };
		// The values follow the order of columns. Delay is always 0, and for scenes and panel keys
		// sensorID and actionType stay 0.
		Object[] values = new Object[] { smartID, sensorID, deviceID, devTypeID, actionType, action, 0, triggerMode };
		clientCore.Manager.ReqInsert(commandID, TABLE, columns, values);
	}

	/** 修改联动的一列（Action 或 Delay） */
	private void updateLinkage(SmartLinkage2 linkage, String column, int value) {
		showProgress();
		step = MSG_UPDATE;
		commandID = clientCore.getCommandID();
		String[] columns = new String[] { column };
		Object[] values = new Object[] { value };
		String[] whereCols = new String[] { "ID" };
		// The change targets a single row by its ID.
		Object[] whereVals = new Object[] { linkage.getId() };
		clientCore.Manager.ReqUpdate(commandID, TABLE, columns, values, whereCols, whereVals);
	}

	/** 删除联动 */
	private void deleteLinkage(SmartLinkage2 linkage) {
		showProgress();
		step = MSG_DELETE;
		commandID = clientCore.getCommandID();
		String[] whereCols = new String[] { "ID" };
		Object[] whereVals = new Object[] { linkage.getId() };
		clientCore.Manager.ReqDelete(commandID, TABLE, whereCols, whereVals);
	}

	/** 情景面板是否硬件模式（Remark1 为 "HardScene"） */
	private boolean isHardScene() {
		DeviceBLL deviceBLL = new DeviceBLL(context);
		Device panel = deviceBLL.GetDeviceByID(smartID);
		// TextUtils.equals tolerates a null Remark1, and a panel that is not found counts as not
		// hardware.
		return panel != null && TextUtils.equals(panel.getRemark1(), "HardScene");
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onRspInsert(Object sender, long id, boolean result, String reason) {
		onRsp(id, MSG_INSERT, result, reason);
	}

	@Override
	public void onRspUpdate(Object sender, long id, boolean result, String reason) {
		onRsp(id, MSG_UPDATE, result, reason);
	}

	@Override
	public void onRspDelete(Object sender, long id, boolean result, String reason) {
		onRsp(id, MSG_DELETE, result, reason);
	}

	/** 网关对本界面当前请求（step）的应答 */
	private void onRsp(long id, int what, boolean result, String reason) {
		// Replies to other commands, or to a superseded request, are dropped. Accepted replies are
		// posted to the handler so the follow-up runs on the main thread.
		if (id == commandID && step == what) {
			Message msg = handler.obtainMessage();
			// A failed reply becomes MSG_FAIL, with the gateway's reason as obj.
			msg.what = result ? what : MSG_FAIL;
			msg.obj = reason;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void OnReqInsert(Object sender, long id, String table, String columns, String values) {
		reloadOnPush(table);
	}

	@Override
	public void OnReqUpdate(Object sender, long id, String table, String columns, String values, String whereColumns, String whereValues) {
		reloadOnPush(table);
	}

	@Override
	public void OnReqDelete(Object sender, long id, String table, String whereColumns, String whereValues) {
		reloadOnPush(table);
	}

	/** 联动表有修改时重新加载 */
	private void reloadOnPush(String table) {
		// Any insert, update or delete reported for this table triggers a full reload; other
		// tables are ignored.
		if (TextUtils.equals(table, TABLE)) {
			handler.sendEmptyMessage(MSG_RELOAD);
		}
	}
}

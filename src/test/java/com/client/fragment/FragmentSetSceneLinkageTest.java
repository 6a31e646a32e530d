/*
 * Tests the linked-device list FragmentSetSceneLinkage as it appears inside the scene, smart-mode
 * and scene-panel editors, against a gateway run by the test. Each test seeds gateway rows through
 * gateway.insert or gateway.device and refreshes the core's device list. It then opens an editor
 * through start or open and drives pickers and dialogs, which it finds by type among the
 * activity's fragments. Results are checked in two places: the local SmartLinkage2 table, which
 * awaitRows compares with an expected string of comma-separated columns and semicolon-separated
 * rows, and the gateway's own tables through gateway.master. setUp signs in and installs the core
 * on the App before any screen exists, and tearDown finishes the last activity and stops the core,
 * then the gateway.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectDeviceMulti;
import com.client.dialog.DialogSelectDeviceSingle;
import com.client.dialog.DialogSelectStringItem;
import com.client.fragment.setting.FragmentSettingSmartList;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.LinkageActionType;
import com.torvelin.bean.SmartScene2;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.managebll.SceneBLL;
import com.torvelin.managebll.SceneNumberBLL;
import com.torvelin.managebll.SmartScene2BLL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 联动设备列表（FragmentSetSceneLinkage），放在情景和智能模式的编辑界面里，连网关模拟程序（StandIn）：
 * 每次修改是 SmartLinkage2 的表修改，网关写入自己的库并推送回来，列表随推送重新加载。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class FragmentSetSceneLinkageTest {

	/**
	 * Column order for Device inserts; each values array must follow it, for example "Outlet", its
	 * Mac, its Vir, EndPoint 1, DeviceTypeID 33, RoomID 0, Status "Open" and the icon.
	 */
	private static final String[] DEVICE = {"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "RoomID", "Status", "IconPath"};

	private final Context context = RuntimeEnvironment.getApplication();
	private final StandIn gateway = new StandIn(context);
	private ClientBLLCore core;
	/**
	 * The screen currently open; start replaces it, so tests that open several editors finish each
	 * one first, and tearDown only finishes the last.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		gateway.start();
		core = gateway.core();
		gateway.signIn(core, "alice", "secret1");
		((App) context).setClientCore(core);
	}

	@After
	public void tearDown() throws Exception {
		if (activity != null) {
			activity.finish();
		}
		// core stays null if setUp fails before gateway.core() returns, so it is checked before it
		// is stopped.
		if (core != null) {
			core.stop();
		}
		gateway.stop();
	}

	/** 情景联动两个设备，插座关闭，灯打开、延时 2 秒；运行情景时网关按联动切换它们 */
	@Test
	public void aSceneLinksTwoDevicesWithActionsAndADelay() throws Exception {
		int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0001020304");
		int outlet = gateway.insert(core, "Device", DEVICE, new Object[]{"Outlet", "00124B0009090909", "0001", 1, 33, 0, "Open", "outlet.png"});
		int scene = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Home", "Close", 0, " "});
		// Reloads the core's device cache so that rows inserted at the gateway appear in the
		// pickers the editor opens.
		core.refreshDeviceList();

		Bundle args = new Bundle();
		args.putSerializable("Bean", new SceneBLL(context).getSceneByID(scene));
		// The scene editor puts its linkage list in lay_content; open casts whatever fragment it
		// finds there.
		FragmentSetSceneLinkage fragment = open(FragmentSetSceneEdit.class, args, R.id.lay_content);

		// 添加：选中两个设备（默认打开、无延时）
		DialogSelectDeviceMulti select = click(fragment.getView().findViewById(R.id.btnAdd), DialogSelectDeviceMulti.class);
		// In the multi-select picker, each device entry has the view ID 1000 plus the device ID;
		// each click toggles that entry before OK.
		select.getView().findViewById(1000 + lamp).performClick();
		select.getView().findViewById(1000 + outlet).performClick();
		select.getView().findViewById(R.id.btnOK).performClick();
		// There are two rows in insertion order. Each has the scene as SmartID, SensorID 0, the
		// device, its DeviceTypeID (1 for the lamp, 33 for the outlet), ActionType 0, Action 1,
		// Delay 0 and TriggerMode 0.
		awaitRows(fragment, String.format("%d,0,%d,1,0,1,0,0;%d,0,%d,33,0,1,0,0", scene, lamp, scene, outlet));

		// 插座改为关闭
		DialogSelectStringItem action = click(rows(fragment).getChildAt(1), DialogSelectStringItem.class);
		((ListView) action.getView().findViewById(R.id.listView)).performItemClick(null, 1, 1);// 关闭
		// Only the outlet's Action column changes, from 1 to 0; the lamp's row is untouched.
		awaitRows(fragment, String.format("%d,0,%d,1,0,1,0,0;%d,0,%d,33,0,0,0,0", scene, lamp, scene, outlet));

		// 灯延时 2 秒
		DialogEditText delay = click(rows(fragment).getChildAt(0).findViewById(R.id.txtDelay), DialogEditText.class);
		((EditText) delay.getView().findViewById(R.id.txtText)).setText("2");
		delay.getView().findViewById(R.id.btnOK).performClick();
		// The lamp's Delay column becomes 2, the value typed into the dialog.
		awaitRows(fragment, String.format("%d,0,%d,1,0,1,2,0;%d,0,%d,33,0,0,0,0", scene, lamp, scene, outlet));
		assertEquals("Lamp 打开 2秒", rowText(fragment, 0));
		assertEquals("Outlet 关闭 0秒", rowText(fragment, 1));

		// 运行情景：插座马上关闭，灯 2 秒后打开
		long start = System.currentTimeMillis();
		core.mController.SceneOpen(new SceneBLL(context).getSceneByID(scene));
		gateway.until("outlet closed", () -> core.findDevice(outlet).getStatus() == DeviceStatus.Close);
		// When the outlet has closed, the lamp is still closed, which shows that the two linkages
		// ran at different times.
		assertEquals(DeviceStatus.Close, core.findDevice(lamp).getStatus());
		gateway.until("lamp open", () -> core.findDevice(lamp).getStatus() == DeviceStatus.Open);
		// At least 2000 ms have passed, which matches the 2 in the lamp's Delay column read as
		// seconds.
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	/** 选中的家电在遥控界面（联动模式）选指令，指令以 RESULT_CANCELED 和 "IRCmd" 返回，联动的动作为其 ActionID */
	@Test
	public void anIRCommandChosenOnTheRemoteIsLinked() throws Exception {
		// The lamp is created but never picked; only the TV is linked below.
		gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0001020304");
		int ir = gateway.device(core, "IR", DeviceTypeEnum.IRPartner.value(), "00124B0008080808");
		int tv = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"TV", "TV", ir});
		gateway.insert(core, "IRCmd", new String[]{"Name", "AppliancesID", "ActionID"}, new Object[]{"电视机电源", tv, 3});
		int scene = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Movie", "Close", 0, " "});
		core.refreshDeviceList();

		Bundle args = new Bundle();
		args.putSerializable("Bean", new SceneBLL(context).getSceneByID(scene));
		FragmentSetSceneLinkage fragment = open(FragmentSetSceneEdit.class, args, R.id.lay_content);
		DialogSelectDeviceMulti select = click(fragment.getView().findViewById(R.id.btnAdd), DialogSelectDeviceMulti.class);
		// Appliance entries in the picker use the view ID 100000 plus the appliance ID.
		select.getView().findViewById(100000 + tv).performClick();
		select.getView().findViewById(R.id.btnOK).performClick();
		// Picking an appliance makes the fragment start the remote screen for a result instead of
		// adding a row at once, so the test waits and then looks for that started activity.
		StandIn.idle(100);

		// 遥控界面：按“电视机电源”
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		Activity remote = Robolectric.buildActivity(ActivityFrame.class, started.intent).setup().get();
		StandIn.idle(100);
		remote.findViewById(R.id.id_btn_open_tv).performClick();
		// The remote finishes itself when the button is pressed and reports RESULT_CANCELED, yet
		// its result intent still carries the chosen command, which is passed back by hand below.
		assertTrue(remote.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(remote).getResultCode());
		shadowOf(activity).receiveResult(started.intent, shadowOf(remote).getResultCode(), shadowOf(remote).getResultIntent());

		// The single row stores the TV as DeviceID and 3 as Action, which is the ActionID of the
		// "电视机电源" command inserted above.
		awaitRows(fragment, String.format("%d,0,%d,8,0,3,0,0", scene, tv));
		assertEquals("TV 电视机电源 0秒", rowText(fragment, 0));
	}

	/** 智能模式的联动记在触发设备和动作类型（上限 Up）下；未保存的智能模式不能添加 */
	@Test
	public void aSmartModeLinkageIsSavedUnderItsSensorAndActionType() throws Exception {
		int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0001020304");
		int thermo = gateway.device(core, "Thermo", DeviceTypeEnum.SensorWD.value(), "00124B0007070707");
		// Seeds a mode-0 SmartScene2 triggered by the thermo, with UpLimit 28, DownLimit 18 and
		// Value 2.
		Bundle args = smart("Hot", 0, thermo, DeviceTypeEnum.Sensor.value(), 28, 18, 2);
		int smart = ((SmartScene2) args.getSerializable("Bean")).getId();
		core.refreshDeviceList();

		// 新建（未保存）的智能模式：没有参数，列表为空，添加时提示先添加名称
		FragmentSetSceneLinkage unsaved = open(FragmentSetSmartSensorEdit.class, new Bundle(), R.id.id_lay_content_1);
		// Given an empty Bundle, the editor creates the linkage list without arguments, and the
		// add button then only shows a toast.
		assertNull(unsaved.getArguments());
		unsaved.getView().findViewById(R.id.btnAdd).performClick();
		assertEquals("请先添加名称！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(unsaved).getChildCount());
		// Finished here because the next open replaces the activity field.
		activity.finish();

		FragmentSetSceneLinkage up = open(FragmentSetSmartSensorEdit.class, args, R.id.id_lay_content_1);
		// The editor holds two linkage lists, one in id_lay_content_1 and one in id_lay_content_2;
		// the second is read to show that the new row stays out of it.
		FragmentSetSceneLinkage down = (FragmentSetSceneLinkage) activity.getFragmentManager().findFragmentById(R.id.id_lay_content_2);
		DialogSelectDeviceMulti select = click(up.getView().findViewById(R.id.btnAdd), DialogSelectDeviceMulti.class);
		select.getView().findViewById(1000 + lamp).performClick();
		select.getView().findViewById(R.id.btnOK).performClick();
		// SensorID is the thermo and ActionType is LinkageActionType.Up, because the lamp was
		// added through the list in the first container.
		awaitRows(up, String.format("%d,%d,%d,1,%d,1,0,2", smart, thermo, lamp, LinkageActionType.Up.value()));

		assertEquals("Lamp 打开 0秒", rowText(up, 0));
		StandIn.idle(100);
		assertEquals(0, rows(down).getChildCount());// 下限（Down）的列表不含它
	}

	/** 配对时加入的情景面板带着网关给的情景号；切到硬件模式，联动的设备存到这个情景号下，切回软件模式时移除 */
	@Test
	public void aJoinedScenePanelSwitchesModeUnderItsOwnSceneNumber() throws Exception {
		gateway.device(core, "Spare", DeviceTypeEnum.Scene.value(), "00124B0005050505");// 另一个情景面板，先占用一个情景号
		int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0001020304");
		// Opens the gateway's join window for 60 seconds with a fresh command ID; the log line
		// confirms this before the join event is sent.
		core.Manager.OpenGatewayTimeWindowControl(core.getCommandID(), 60);
		gateway.awaitLog("join window open for 60 s");
		gateway.event("join 10 Panel");
		gateway.awaitLog("join: device ");
		// (?s) lets . match line breaks, so the whole log is replaced by the captured device ID,
		// and the greedy leading .* picks the last matching join line. If no line matched, the log
		// would come back unchanged and parseInt would throw, which is why awaitLog runs first.
		final int panel = Integer.parseInt(gateway.log().replaceAll("(?s).*join: device (\\d+) Panel.*", "$1"));
		// A linkage stored directly under the panel's ID as SmartID, with TriggerMode 1.
		gateway.insert(core, "SmartLinkage2", new String[]{"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"},
				new Object[]{panel, 0, lamp, 1, 0, 1, 0, 1});
		final SceneNumberBLL numbers = new SceneNumberBLL(context);
		// The scene number reaches the local table asynchronously, so the test polls until it is
		// positive.
		gateway.until("the panel's scene number", () -> numbers.get(1, panel) > 0);
		int no = numbers.get(1, panel);
		assertEquals(2, no);
		core.refreshDeviceList();

		Bundle args = new Bundle();
		args.putInt("deviceID", panel);// 如设置里的情景列表
		open(FragmentSetScenePanelEdit.class, args, R.id.lay_content);
		// Clicking the mode row asks for confirmation, and the switch happens only after OK.
		DialogConfirm confirm = click(activity.findViewById(R.id.layout_mode), DialogConfirm.class);
		confirm.getView().findViewById(R.id.btnOK).performClick();
		gateway.awaitLog("scene number " + no + " stores device " + lamp);
		// The switch is also written to the panel's Device row, whose Remark1 becomes "HardScene".
		gateway.until("HardScene", () -> "HardScene".equals(gateway.master("select Remark1 from Device where ID=?", panel)));

		// The same row and dialog switch back to the other mode, after which the gateway drops the
		// lamp from the same scene number.
		confirm = click(activity.findViewById(R.id.layout_mode), DialogConfirm.class);
		confirm.getView().findViewById(R.id.btnOK).performClick();
		gateway.awaitLog("scene number " + no + " drops device " + lamp);
	}

	/** 新情景的名称不可重复，新名称由网关插入 Scene 行；硬件模式加 SceneNumber 行并把联动的设备存到情景号下，切回时两者都移除 */
	@Test
	public void aNewSceneTakesAFreeNameAndSwitchesToHardwareAndBack() throws Exception {
		int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0001020304");
		gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Home", "Close", 0, " "});
		core.refreshDeviceList();

		Bundle args = new Bundle();
		// A null Bean opens the editor for a scene that is not yet saved.
		args.putSerializable("Bean", null);// 如设置里的“+ 新建情景模式”
		start(FragmentSetSceneEdit.class, args);
		enter(activity.findViewById(R.id.layout_name), "Home");
		// The name of the seeded "Home" scene is refused with a toast.
		assertEquals("该情景名已存在", ShadowToast.getTextOfLatestToast());
		enter(activity.findViewById(R.id.layout_name), "Party");
		// Waits until both the gateway's Scene row and a fragment in lay_content exist; the
		// linkage inserted below needs the new scene's ID.
		gateway.until("Scene Party and its linkage list", () -> !gateway.master("select ID from Scene where Name='Party'").isEmpty()
				&& activity.getFragmentManager().findFragmentById(R.id.lay_content) != null);
		int scene = Integer.parseInt(gateway.master("select ID from Scene where Name='Party'"));
		gateway.insert(core, "SmartLinkage2", new String[]{"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"},
				new Object[]{scene, 0, lamp, 1, 0, 1, 0, 0});

		click(activity.findViewById(R.id.layout_mode), DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
		// Hardware mode adds a SceneNumber row for this scene with TriggerMode 0 and SceneNO 1,
		// and the gateway then stores the lamp under number 1.
		gateway.until("SceneNumber row", () -> "0,1".equals(gateway.master("select TriggerMode,SceneNO from SceneNumber where SceneID=?", scene)));
		gateway.awaitLog("scene number 1 stores device " + lamp);
		// The mode check mark follows the saved mode.
		assertTrue(((CheckedTextView) activity.findViewById(R.id.chkMode)).isChecked());

		click(activity.findViewById(R.id.layout_mode), DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
		// Switching back removes the SceneNumber row entirely, which the test checks through an
		// empty query result.
		gateway.until("SceneNumber row gone", () -> gateway.master("select * from SceneNumber where SceneID=?", scene).isEmpty());
		gateway.awaitLog("scene number 1 drops device " + lamp);
	}

	/** 在智能模式列表新建（选类型、起名、选触发设备），长按删除后网关的 SmartScene2 和 SmartSensor2 行都没有了 */
	@Test
	public void aSmartModeIsCreatedFromTheListAndDeletedByLongPress() throws Exception {
		int thermo = gateway.device(core, "Thermo", DeviceTypeEnum.SensorWD.value(), "00124B0007070707");
		core.refreshDeviceList();
		Intent intent = new Intent(context, ActivityFrame.class);// 如设置页的“智能模式”（ActivityFrame.startActivityFromFragment）
		intent.putExtra("Fragment", FragmentSettingSmartList.class.getName());
		// The controller is kept so that the list can later be paused and resumed to reload it.
		ActivityController<ActivityFrame> list = Robolectric.buildActivity(ActivityFrame.class, intent).setup();
		activity = list.get();
		DialogSelectStringItem type = click(activity.findViewById(R.id.btnAdd), DialogSelectStringItem.class);
		((ListView) type.getView().findViewById(R.id.listView)).performItemClick(null, 2, 2);// 传感器联动

		// The list starts the editor instead of showing it, so the editor is built from the list's
		// next started intent and replaces activity.
		activity = Robolectric.buildActivity(ActivitySettingEditBase.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		enter(activity.findViewById(R.id.layout_name), "Cool");
		gateway.until("created", () -> "Cool".equals(((TextView) activity.findViewById(R.id.id_text_name)).getText().toString()));
		// The new mode is saved at the gateway with Mode 0, and its ID is needed for the sensor
		// query below.
		int smart = Integer.parseInt(gateway.master("select ID from SmartScene2 where Name='Cool' and Mode=0"));
		// Picking the thermo in the single-select picker saves it straight away, without an OK
		// click.
		click(activity.findViewById(R.id.layout_add_sensor), DialogSelectDeviceSingle.class).getView().findViewById(1000 + thermo).performClick();
		// The editor stores the picked device with UpLimit 28, DownLimit 18 and Value 2.
		gateway.until("its SmartSensor2", () -> (thermo + ",28,18,2").equals(
				gateway.master("select DeviceID,UpLimit,DownLimit,Value from SmartSensor2 where SmartID=?", smart)));
		activity.finish();

		activity = list.pause().resume().get();// 回到列表时重新加载
		ListView rows = (ListView) activity.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		// Calls the long-click listener directly for position 0, the only row, which brings up a
		// confirm dialog.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		dialog(DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
		// Deletion removes both the SmartScene2 row and its SmartSensor2 row at the gateway, and
		// the list's adapter empties as well.
		gateway.until("deleted", () -> gateway.master("select ID from SmartScene2").isEmpty()
				&& gateway.master("select ID from SmartSensor2").isEmpty() && rows.getAdapter().getCount() == 0);
	}

	/** 传感器上限超出范围被拒绝；感应延时不得少于 10 秒，合格的存为 SmartSensor2.Value；门磁有撤防联动，烟感没有 */
	@Test
	public void theSmartEditorsCheckTheirValuesAndShowDisarmingForDoorsOnly() throws Exception {
		int thermo = gateway.device(core, "Thermo", DeviceTypeEnum.SensorWD.value(), "00124B0007070707");
		int door = gateway.device(core, "Door", DeviceTypeEnum.SecurityDoor.value(), "00124B0005050505");
		int smoke = gateway.device(core, "Smoke", DeviceTypeEnum.SecuritySmoke.value(), "00124B0004040404");
		core.refreshDeviceList();

		open(FragmentSetSmartSensorEdit.class, smart("Hot", 0, thermo, DeviceTypeEnum.Sensor.value(), 28, 18, 2), R.id.id_lay_content_1);
		// 9999999999 does not fit in an int, and the down limit answers with its own range toast,
		// -20 to 24.
		enter(activity.findViewById(R.id.id_layout_downlimit), "9999999999");
		assertEquals("当前可取值范围：-20 - 24", ShadowToast.getTextOfLatestToast());
		enter(activity.findViewById(R.id.id_layout_uplimit), "9999999999");
		// The up limit gives the same range toast, 22 to 50, for the oversized number and for 60.
		assertEquals("当前可取值范围：22 - 50", ShadowToast.getTextOfLatestToast());
		enter(activity.findViewById(R.id.id_layout_uplimit), "60");
		assertEquals("当前可取值范围：22 - 50", ShadowToast.getTextOfLatestToast());
		// 触发设备被删除后，上限要先选传感器
		core.Manager.ReqDelete(core.getCommandID(), "Device", new String[]{"ID"}, new Object[]{thermo});
		gateway.until("Thermo deleted", () -> core.findDevice(thermo) == null);
		// With the trigger device gone, the up-limit row shows a toast instead of an input dialog.
		activity.findViewById(R.id.id_layout_uplimit).performClick();
		assertEquals("请选择一个传感器！", ShadowToast.getTextOfLatestToast());
		activity.finish();

		open(FragmentSetSmartInductionEdit.class, smart("Away", 2, door, DeviceTypeEnum.Security.value(), 0, 0, 10), R.id.id_lay_content_1);
		// 5 is under the 10-second minimum and is refused with a toast.
		enter(activity.findViewById(R.id.id_layout_delay), "5");
		assertEquals("延时时间最短为10秒！", ShadowToast.getTextOfLatestToast());
		enter(activity.findViewById(R.id.id_layout_delay), "30");
		// 30 is saved as SmartSensor2.Value for the "Away" mode, and the row shows it as "30秒".
		gateway.until("Value 30", () -> "30".equals(gateway.master("select Value from SmartSensor2 where SmartID=(select ID from SmartScene2 where Name='Away')"))
				&& "30秒".equals(((TextView) activity.findViewById(R.id.id_text_delay)).getText().toString()));
		activity.finish();

		open(FragmentSetSmartSecurityEdit.class, smart("Guard", 1, door, DeviceTypeEnum.Security.value(), 0, 0, 0), R.id.id_lay_content_1);
		// A door trigger shows the second container with a linkage list in it.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_lay_content_2).getVisibility());
		assertNotNull(activity.getFragmentManager().findFragmentById(R.id.id_lay_content_2));// 撤防联动的列表
		activity.finish();
		open(FragmentSetSmartSecurityEdit.class, smart("Fire", 1, smoke, DeviceTypeEnum.Security.value(), 0, 0, 0), R.id.id_lay_content_1);
		// A smoke trigger hides both the second title and its container.
		assertEquals(View.GONE, activity.findViewById(R.id.id_lay_title_2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.id_lay_content_2).getVisibility());
	}

	/** 编辑界面的“启用”只随它自己的智能模式改变，不随别的智能模式 */
	@Test
	public void theSmartEditorFollowsOnlyItsOwnModesEnable() throws Exception {
		int thermo = gateway.device(core, "Thermo", DeviceTypeEnum.SensorWD.value(), "00124B0007070707");
		Bundle hot = smart("Hot", 0, thermo, DeviceTypeEnum.Sensor.value(), 28, 18, 2);
		final SmartScene2 cold = (SmartScene2) smart("Cold", 0, thermo, DeviceTypeEnum.Sensor.value(), 28, 18, 2).getSerializable("Bean");
		core.refreshDeviceList();
		open(FragmentSetSmartSensorEdit.class, hot, R.id.id_lay_content_1);
		// Enables Cold through the controller while the Hot editor is open.
		core.mController.SmartScene2Enable(cold, true);// 如在别的界面启用 Cold
		gateway.until("Cold enabled", () -> new SmartScene2BLL(context).get(cold.getId()).isEnable());
		// Gives any push about Cold time to reach the open Hot editor before the test checks that
		// Hot's box stayed unchecked.
		StandIn.idle(200);
		assertFalse(((CheckedTextView) activity.findViewById(R.id.chkEnable)).isChecked());
	}

	// ------------------------------------------------------------------

	/** 在设置编辑界面中打开 fragmentClass */
	private void start(Class<?> fragmentClass, Bundle args) throws Exception {
		// Builds the settings editor with the extras it reads: a title, the fragment class name
		// and the argument Bundle.
		Intent intent = new Intent(context, ActivitySettingEditBase.class);
		intent.putExtra("Title", "test");
		intent.putExtra("Fragment", fragmentClass.getName());
		intent.putExtra("Bundle", args);
		activity = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
		StandIn.idle(100);
	}

	/** 在设置编辑界面中打开 fragmentClass，返回放在 containerId 里的联动列表 */
	private FragmentSetSceneLinkage open(Class<?> fragmentClass, Bundle args, int containerId) throws Exception {
		start(fragmentClass, args);
		// Fails here if the editor put nothing in containerId; a fragment of another type would
		// fail at the cast instead.
		Fragment fragment = activity.getFragmentManager().findFragmentById(containerId);
		assertNotNull(fragment);
		return (FragmentSetSceneLinkage) fragment;
	}

	/** 点击后出现的对话框 */
	private <T> T click(View view, Class<T> cls) throws Exception {
		view.performClick();
		return dialog(cls);
	}

	/** 已出现的对话框 */
	private <T> T dialog(Class<T> cls) throws Exception {
		// Returns the first fragment of the wanted type and throws an AssertionError naming the
		// class if there is none.
		StandIn.idle(100);
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** 点击 view，在出现的输入框里输入 text 并确定 */
	private void enter(View view, String text) throws Exception {
		// Confirms without waiting for a save; callers check the toast or poll for the result
		// themselves.
		DialogEditText dialog = click(view, DialogEditText.class);
		((EditText) dialog.getView().findViewById(R.id.txtText)).setText(text);
		dialog.getView().findViewById(R.id.btnOK).performClick();
		StandIn.idle(100);
	}

	/** 智能模式（SmartScene2 行和它的触发设备 SmartSensor2 行），作为编辑界面的参数 "Bean"，如智能模式列表 */
	private Bundle smart(String name, int mode, int sensor, int typeId, int up, int down, int value) throws Exception {
		// Enable 0 makes the mode start disabled, which the enable test relies on; the bean is
		// then read back through SmartScene2BLL, the form the editors take as "Bean".
		int smart = gateway.insert(core, "SmartScene2", new String[]{"Name", "Enable", "Mode"}, new Object[]{name, 0, mode});
		gateway.insert(core, "SmartSensor2", new String[]{"SmartID", "DeviceID", "DeviceTypeID", "UpLimit", "DownLimit", "Value"},
				new Object[]{smart, sensor, typeId, up, down, value});
		Bundle args = new Bundle();
		args.putSerializable("Bean", new SmartScene2BLL(context).get(smart));
		return args;
	}

	private static ViewGroup rows(FragmentSetSceneLinkage fragment) {
		// Linkage rows are child views of linearLayout1, not ListView items, so counts and rows
		// come from getChildCount and getChildAt.
		return (ViewGroup) fragment.getView().findViewById(R.id.linearLayout1);
	}

	private static String rowText(FragmentSetSceneLinkage fragment, int index) {
		View row = rows(fragment).getChildAt(index);
		// Joins name, action and delay with spaces; for example "Lamp", "打开" and "2秒" give "Lamp
		// 打开 2秒".
		return ((TextView) row.findViewById(R.id.txtName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txtAction)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txtDelay)).getText();
	}

	/**
	 * 等 SmartLinkage2 成为 expected（SmartID,SensorID,DeviceID,DeviceTypeID,ActionType,Action,Delay,TriggerMode；按 ID），
	 * 且列表已重新加载。本机库只由网关的推送写入（请求不写本机库），所以这是网关存下并推送的行。
	 */
	private void awaitRows(final FragmentSetSceneLinkage fragment, final String expected) throws Exception {
		// Both the table and the number of child rows must match; the expected row count is the
		// number of ';'-separated entries in expected, for example 2 for two linkages.
		gateway.until("SmartLinkage2 " + expected, () -> expected.equals(linkages())
				&& rows(fragment).getChildCount() == expected.split(";").length);
		StandIn.idle(200);// 回复之后的重新加载
	}

	private String linkages() {
		// Reads the app's local database in ID order, so rows come out in insertion order.
		Cursor cursor = DbHelperSQLite.getInstance(context).getReadableDatabase().rawQuery(
				"select SmartID,SensorID,DeviceID,DeviceTypeID,ActionType,Action,Delay,TriggerMode from SmartLinkage2 order by ID", null);
		StringBuilder all = new StringBuilder();
		while (cursor.moveToNext()) {
			// Puts ';' before every row but the first and ',' before every column but the first,
			// for example "5,0,7,1,0,1,0,0;5,0,8,33,0,1,0,0"; an empty table gives "".
			all.append(all.length() == 0 ? "" : ";");
			for (int i = 0; i < 8; i++) {
				all.append(i == 0 ? "" : ",").append(cursor.getInt(i));
			}
		}
		cursor.close();
		return all.toString();
	}
}

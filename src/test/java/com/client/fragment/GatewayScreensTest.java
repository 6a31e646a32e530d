/*
 * Runs the app's own phone screens against the gateway. openApp builds ActivityWelcome over the
 * signed-in core and waits until the screen shows it is logged in; tab switches tabs, tile waits
 * for a device's view, and started builds the ActivityFrame that a tile launched. Each test seeds
 * devices or appliances at the gateway and acts through clicks, touches or gateway events such as
 * "alarm" and "join". It then polls the views, the core's device cache or the gateway log until
 * the pushed state arrives. Dialogs are found by type among the current activity's fragments.
 * setUp signs in once, and tearDown stops the core before the gateway.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.ActivityWelcome;
import com.client.activity.App;
import com.client.dialog.DialogAlarm;
import com.client.dialog.DialogConfirm;
import com.client.view.ViewBase;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.ApplianceTypeEnum;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Value_IR_AirConditioning;
import com.torvelin.bean.Yodar;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * 经应用自己的界面对网关模拟程序：手机根界面 ActivityWelcome → FragmentMainTab 自动登录（用户、家庭数据已由
 * StandIn 经 Login/Manage 建好），在各标签页点选；网关的推送回来后界面显示新状态。每个测试一件工作。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class GatewayScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StandIn gateway = new StandIn(context);
    private ClientBLLCore core;
    /**
     * Set by openApp; tab and the tile lookups work on it, so openApp must run first.
     */
    private ActivityWelcome welcome;

    @Before
    public void setUp() throws Exception {
        gateway.start();
        core = gateway.core();
        gateway.signIn(core, "alice", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        core.stop();
        gateway.stop();
    }

    /** The phone root over the core that holds the home: it signs in again and shows the tabs. */
    private ActivityWelcome openApp() throws Exception {
        ((App) context).setClientCore(core);
        // The core is installed on the App before the activity is built, so the welcome screen
        // uses it.
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        final TextView btnLogin = (TextView) welcome.findViewById(R.id.btnLogin);
        // The login button reads "注销" once the screen is signed in, so that text is the readiness
        // signal.
        gateway.until("signed in", () -> "注销".equals(btnLogin.getText().toString()));
        return welcome;
    }

    private void tab(int button) throws Exception {
        welcome.findViewById(button).performClick();
        StandIn.idle(200);
    }

    private ViewBase tile(Activity activity, int viewId) throws Exception {
        // Polls because the tile may not exist yet when the tab first shows; callers pass 1000
        // plus a device ID, 10000 plus a scene ID or 100000 plus an appliance ID.
        gateway.until("tile " + viewId, () -> activity.findViewById(viewId) != null);
        return (ViewBase) activity.findViewById(viewId);
    }

    /** The screen a tile opened in a new ActivityFrame. */
    private ActivityFrame started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a clear message when the click started nothing, instead of failing later
        // inside buildActivity.
        assertNotNull("no screen started", intent);
        return Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
    }

    @Test
    public void lightTileShowsTheStateTheGatewayPushes() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000201");
        openApp();
        tab(R.id.btnDevice);
        final ViewBase tile = tile(welcome, 1000 + lamp);
        // A new lamp starts closed; each click sends a switch request, and the tile changes only
        // when the gateway's push arrives, so the test polls.
        assertEquals(DeviceStatus.Close, tile.getStatus());
        tile.performClick();
        gateway.until("lamp tile on", () -> tile.getStatus() == DeviceStatus.Open);
        tile.performClick();
        gateway.until("lamp tile off", () -> tile.getStatus() == DeviceStatus.Close);
    }

    @Test
    public void dimmerDragReachesTheLevel() throws Exception {
        final int dimmer = gateway.device(core, "Dimmer", DeviceTypeEnum.LightDimmable.value(), "00124B0000000202");
        openApp();
        tab(R.id.btnDevice);
        final ViewBase tile = tile(welcome, 1000 + dimmer);
        final SeekBar bar = (SeekBar) tile.findViewById(R.id.seekbar);
        assertTrue("the bar is laid out", bar.getWidth() > 0);
        // Touch positions are offset by the left padding, so the percentages below fall on the
        // track and not on the whole view: down at 10 %, moves to 40 % and 70 %, and up at 70 %.
        int left = bar.getPaddingLeft();
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left + width * 0.1f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, left + width * 0.4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, left + width * 0.7f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, left + width * 0.7f, y, 0));
        final int level = bar.getProgress();
        // The test accepts any progress from 65 to 75 as the 70 % drag.
        assertTrue("dragged to about 70: " + level, level >= 65 && level <= 75);
        // The gateway log must show the same level the bar computed, written as "level":N in the
        // request.
        gateway.awaitLog("\"level\":" + level);
        // The core's Value1 and the tile's status change only after the gateway's push.
        gateway.until("dimmer at " + level, () -> (int) core.findDevice(dimmer).getValue1() == level);
        gateway.until("dimmer tile on", () -> tile.getStatus() == DeviceStatus.Open);
        // After the push the bar still shows the dragged level.
        assertEquals(level, bar.getProgress());
    }

    @Test
    public void sceneTileSwitchesItsLinkedDevices() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000203");
        int socket = gateway.device(core, "Socket", DeviceTypeEnum.Outlet.value(), "00124B0000000204");
        int scene = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Evening", "Close", 0, "scene_home_1.png"});
        String[] columns = {"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"};
        // The lamp's linkage has Delay 0 and the socket's has Delay 1, so the socket turns on
        // after the lamp.
        gateway.insert(core, "SmartLinkage2", columns, new Object[]{scene, 0, lamp, DeviceTypeEnum.LightGeneral.value(), 0, 1, 0, 0});
        gateway.insert(core, "SmartLinkage2", columns, new Object[]{scene, 0, socket, DeviceTypeEnum.Outlet.value(), 0, 1, 1, 0});
        openApp();
        tab(R.id.btnScene);
        tile(welcome, 10000 + scene).performClick();
        // Waits for the gateway's log line for the scene request before leaving the scene tab.
        gateway.awaitLog("-> apps 32/5/1");

        tab(R.id.btnDevice);
        final ViewBase lampTile = tile(welcome, 1000 + lamp);
        final ViewBase socketTile = tile(welcome, 1000 + socket);
        gateway.until("lamp on", () -> lampTile.getStatus() == DeviceStatus.Open);
        gateway.until("socket on after its delay", () -> socketTile.getStatus() == DeviceStatus.Open);
    }

    @Test
    public void armedDoorAlarmOpensTheDialogAndTheAlarmLog() throws Exception {
        final int door = gateway.device(core, "FrontDoor", DeviceTypeEnum.SecurityDoor.value(), "00124B0000000205");
        openApp();
        tab(R.id.btnEnvironment);
        final ViewBase tile = tile(welcome, 1000 + door);
        tile.performClick();// arm
        gateway.until("door armed", () -> tile.getStatus() == DeviceStatus.Open);

        // Raises an alarm for the armed door at the gateway; the dialog is looked for on
        // App.currentActivity.
        gateway.event("alarm " + door);
        gateway.until("alarm dialog", () -> alarmDialog() != null);
        View dialog = alarmDialog().getView();
        // The dialog text is the device name followed by "报警".
        assertEquals("FrontDoor报警", ((TextView) dialog.findViewById(R.id.id_txt_alarmcontent)).getText().toString());
        dialog.findViewById(R.id.id_btn_clearclose).performClick();// stop the sound and disarm
        // The clear-and-close button disarms the door, which shows as Close in the core's cache.
        gateway.until("door disarmed", () -> core.findDevice(door).getStatus() == DeviceStatus.Close);

        tab(R.id.btnSetting);
        // The alarm-log row in settings starts ActivitySettingEditBase, built here from the
        // recorded intent.
        welcome.findViewById(R.id.txtAlarm).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivitySettingEditBase.class.getName(), intent.getComponent().getClassName());
        Activity log = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
        final ListView list = (ListView) log.findViewById(R.id.list);
        // the rows arrive on the network thread, their device names are filled in on the main thread
        gateway.until("a named row in the alarm log", () -> list.getAdapter().getCount() == 1
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.alarmName)).length() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("FrontDoor", ((TextView) row.findViewById(R.id.alarmName)).getText().toString());
        // The row shows the device name and the alarm type, "门磁报警" for a door.
        assertEquals("门磁报警", ((TextView) row.findViewById(R.id.alarmType)).getText().toString());
    }

    /** Leaving the set-top box's launcher (the app lives on) while an alarm sounds stops the sound with the dialog. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "television")
    public void leavingTheLauncherStopsASoundingAlarm() throws Exception {
        final int door = gateway.device(core, "SideDoor", DeviceTypeEnum.SecurityDoor.value(), "00124B000000020B");
        // The door is armed through the controller before any screen exists.
        core.mController.SecurityOpen(core.findDevice(door));// arm
        gateway.until("door armed", () -> core.findDevice(door).getStatus() == DeviceStatus.Open);
        ((App) context).setClientCore(core);
        // The controller is kept so that the launcher can later be paused, stopped and destroyed.
        ActivityController<ActivityWelcome> launcher = Robolectric.buildActivity(ActivityWelcome.class).setup();
        // Polls the core's login flag instead of a view.
        gateway.until("signed in", () -> core.isLogin);
        gateway.event("alarm " + door);
        gateway.until("alarm dialog", () -> alarmDialog() != null);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The alarm vibrates through the system Vibrator, which Robolectric's shadow tracks.
        assertTrue("it vibrates", shadowOf(vibrator).isVibrating());
        // Takes the launcher through pause, stop and destroy, as leaving it would.
        launcher.pause().stop().destroy();
        assertFalse("it still vibrates", shadowOf(vibrator).isVibrating());
    }

    private DialogFragment alarmDialog() {
        // App.currentActivity can be null, and then no dialog is reported.
        Activity top = App.currentActivity;
        if (top == null) {
            return null;
        }
        for (Fragment f : top.getFragmentManager().getFragments()) {
            // Only a DialogAlarm whose view already exists counts, so a dialog still being created
            // is not returned.
            if (f instanceof DialogAlarm && ((DialogFragment) f).getView() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aDeviceJoiningDuringPairingShowsInStepTwo() throws Exception {
        openApp();
        Intent intent = new Intent(welcome, ActivityFrame.class);// as the device lists' "+ 添加设备" → 智能设备 opens it
        intent.putExtra("Fragment", FragmentDeviceRegisterStep1.class.getName());
        final ActivityFrame frame = Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
        frame.findViewById(R.id.id_btn_start).performClick();
        // The start button replaces step 1 with step 2 in fragment_container and opens the join
        // window, which the log line confirms.
        gateway.until("step 2", () -> frame.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentDeviceRegisterStep2);
        gateway.awaitLog("join window open for 60 s");

        // Sends a join event for a device named HallLamp.
        gateway.event("join 1 HallLamp");
        gateway.until("found dialog", () -> found(frame) != null);
        // The title is "发现设备 " followed by the joined device's name.
        assertEquals("发现设备 HallLamp", found(frame));
        // Takes the new device's ID from the last "join: device N HallLamp" log line ((?s) lets .
        // span lines) and checks that the core knows it.
        assertNotNull(core.findDevice(Integer.parseInt(gateway.log().replaceAll("(?s).*join: device (\\d+) HallLamp.*", "$1"))));
    }

    /** A device that joins while step 2 is in the background (its state saved) shows when the screen comes back. */
    @Test
    public void aDeviceJoiningWhileStepTwoIsInTheBackgroundShowsOnReturn() throws Exception {
        openApp();
        Intent intent = new Intent(welcome, ActivityFrame.class);
        intent.putExtra("Fragment", FragmentDeviceRegisterStep1.class.getName());
        ActivityController<ActivityFrame> controller = Robolectric.buildActivity(ActivityFrame.class, intent).setup();
        final ActivityFrame frame = controller.get();
        frame.findViewById(R.id.id_btn_start).performClick();
        gateway.until("step 2", () -> frame.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentDeviceRegisterStep2);
        gateway.awaitLog("join window open for 60 s");
        // Saving state after stop puts the screen in the background the way the system would, so
        // the join arrives while step 2 is not resumed.
        controller.pause().stop().saveInstanceState(new Bundle());

        gateway.event("join 1 HallLamp");
        gateway.awaitLog("join: device");
        // Gives the join push time to be handled while the screen is stopped.
        StandIn.idle(500);
        // Coming back must show the dialog for the device that joined in the meantime.
        controller.start().resume();
        gateway.until("found dialog", () -> found(frame) != null);
        assertEquals("发现设备 HallLamp", found(frame));
    }

    private String found(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // The first DialogConfirm with a view is taken as the found-device dialog, and its
            // title is returned; the method returns null when there is none.
            if (f instanceof DialogConfirm && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.txtTitle)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void airConditionerScreenShowsTheStateTheGatewaySendsBack() throws Exception {
        int ac = gateway.device(core, "BedroomAC", DeviceTypeEnum.KT_DaJin_2.value(), "00124B0000000206");
        openApp();
        tab(R.id.btnEnvironment);
        tile(welcome, 1000 + ac).performClick();
        final ActivityFrame screen = started(welcome);
        final View open = screen.findViewById(R.id.id_btn_open);
        final TextView value = (TextView) screen.findViewById(R.id.id_text_value);
        open.performClick();
        // Switching on shows 26 once the gateway's state comes back; each later button changes one
        // setting and waits for the echoed state, and up raises 26 to 27.
        gateway.until("on, 26 °C", () -> open.isSelected() && "26".equals(value.getText().toString()));
        screen.findViewById(R.id.id_btn_up).performClick();
        gateway.until("27 °C", () -> "27".equals(value.getText().toString()));
        screen.findViewById(R.id.id_btn_gaosu).performClick();
        gateway.until("high speed", () -> screen.findViewById(R.id.id_fengsu_5).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.id_btn_gaosu).isSelected());
        screen.findViewById(R.id.id_btn_zhire).performClick();
        gateway.until("heating", () -> screen.findViewById(R.id.id_btn_zhire).isSelected());
        screen.findViewById(R.id.id_btn_close).performClick();
        // Off selects the close button and clears the open button.
        gateway.until("off", () -> screen.findViewById(R.id.id_btn_close).isSelected() && !open.isSelected());
    }

    @Test
    public void yodarScreenShowsTheStateTheGatewaySendsBack() throws Exception {
        final int music = gateway.device(core, "Music", DeviceTypeEnum.BGM_Yodar.value(), "00124B0000000207");
        openApp();
        tab(R.id.btnDevice);// the tab asks every Yodar for its state (0x21)
        gateway.awaitLog("32/20/33");
        // The volume of 12 comes from the gateway's reply to the tab's state request, so the tile
        // is opened only once it is known.
        gateway.until("its state known", () -> core.findDeviceEx(music, Yodar.class).getVolume() == 12);
        tile(welcome, 1000 + music).performClick();
        final ActivityFrame screen = started(welcome);
        final TextView playing = (TextView) screen.findViewById(R.id.txtPlaying);
        final TextView album = (TextView) screen.findViewById(R.id.txtAlbum);
        final TextView volume = (TextView) screen.findViewById(R.id.txtVolume);
        // Before power-on the screen shows the off text and volume 12.
        assertEquals("关机状态", playing.getText().toString());
        assertEquals("音量：12", volume.getText().toString());

        screen.findViewById(R.id.btnPowerOn).performClick();
        gateway.awaitLog("32/20/1 ");
        screen.findViewById(R.id.btnMP3).performClick();
        gateway.until("now playing", () -> "专辑01".equals(album.getText().toString()) && "歌曲01-01".equals(playing.getText().toString()));
        screen.findViewById(R.id.id_btn_right).performClick();
        // The right button raises the volume from 12 to 15.
        gateway.until("volume 15", () -> "音量：15".equals(volume.getText().toString()));

        screen.findViewById(R.id.btnBack_Yodar).performClick();// the folders, 4 a page
        final ListView list = (ListView) screen.findViewById(R.id.listView1);
        // The folder list shows 4 entries per page, with the selection layout visible.
        gateway.until("a page of folders", () -> list.getAdapter().getCount() == 4 && screen.findViewById(R.id.layoutSelect).getVisibility() == View.VISIBLE);
        assertEquals("专辑02", content(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);// 专辑02: 5 songs
        // 专辑02 has 5 songs, so the first page shows 4, starting with 歌曲02-01.
        gateway.until("its songs", () -> list.getAdapter().getCount() == 4 && "歌曲02-01".equals(content(list, 0)));
        screen.findViewById(R.id.btnNextPage).performClick();
        // The next page holds the remaining 5 - 4 = 1 song, 歌曲02-05.
        gateway.until("the last song page", () -> list.getAdapter().getCount() == 1 && "歌曲02-05".equals(content(list, 0)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        final TextView play = (TextView) screen.findViewById(R.id.id_btn_ok);
        // Choosing the song plays it: the album and song texts update, the play button reads "暂停",
        // and the playing layout is visible again.
        gateway.until("playing 歌曲02-05", () -> "专辑02".equals(album.getText().toString()) && "歌曲02-05".equals(playing.getText().toString())
                && "暂停".equals(play.getText().toString()) && screen.findViewById(R.id.layoutPlaying).getVisibility() == View.VISIBLE);
    }

    /** The IR air conditioner sends a learned command; a mode never learned asks to be learned first. */
    @Test
    public void irAirConditionerSendsOnlyLearnedCommands() throws Exception {
        int partner = gateway.device(core, "IR", DeviceTypeEnum.IRPartner.value(), "00124B0000000208");
        int ac = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"HallAC", "AirConditioning", partner});
        String[] columns = {"Name", "AppliancesID", "ActionID"};
        int on = gateway.insert(core, "IRCmd", columns, new Object[]{"电源开", ac, 1});
        int cool = gateway.insert(core, "IRCmd", columns, new Object[]{"制冷", ac, 2});
        Appliance appliance = new Appliance();
        appliance.setId(ac);
        // Each command is learned and confirmed by its log line before the next, so both codes
        // exist before the screen opens.
        for (int cmd : new int[]{on, cool}) {// their codes learned on the partner
            core.mIRApplianceControl.study(appliance, cmd);
            gateway.awaitLog(" learns " + cmd + " ");
        }
        openApp();
        tab(R.id.btnDevice);
        // Appliance tiles use the view ID 100000 plus the appliance ID.
        tile(welcome, 100000 + ac).performClick();
        ActivityFrame screen = started(welcome);
        screen.findViewById(R.id.id_btn_open).performClick();
        // The open button sends the learned 电源开 command, named in the log by appliance and command
        // IDs.
        gateway.awaitLog("IR: appliance " + ac + " sends " + on + " 电源开");

        screen.findViewById(R.id.id_btn_zhire).performClick();// 制热 was never learned
        // The toast names the unlearned command, and nothing is sent for it.
        assertEquals("指令 “制热” 没有学习，请先学习", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.id_btn_zhileng).performClick();
        gateway.awaitLog("IR: appliance " + ac + " sends " + cool + " 制冷");
        assertFalse("制热 reached the gateway", gateway.log().contains("制热"));
    }

    /** An IR air conditioner's remote as FragmentSetSceneLinkage (linkage) or a tile opens it. */
    private Activity remote(int ac, boolean linkage) {
        ((App) context).setClientCore(core);
        // Carries the appliance bean read from the local table and the linkage flag, under the
        // keys defined on FragmentApplianceBase_IR.
        Bundle args = new Bundle(2);
        args.putSerializable(FragmentApplianceBase_IR.arg_Bean, new ApplianceBLL(context).getApplianceByID(ac));
        args.putBoolean(FragmentApplianceBase_IR.arg_IsForLinkage, linkage);
        Intent intent = new Intent(context, ActivityFrame.class);
        intent.putExtra("Fragment", FragmentApplianceAirCondition_IR.class.getName());
        intent.putExtra("Bundle", args);
        return Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
    }

    /** Commands picked on the remote for a linkage are not sent, and leave the air conditioner's stored state as it was. */
    @Test
    public void irAirConditionerPickedForALinkageKeepsItsState() throws Exception {
        int partner = gateway.device(core, "IR", DeviceTypeEnum.IRPartner.value(), "00124B000000020A");
        int ac = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"HallAC", "AirConditioning", partner});
        Activity remote = remote(ac, true);
        remote.findViewById(R.id.id_btn_open).performClick();
        remote.findViewById(R.id.id_btn_zhire).performClick();
        // In linkage mode the remote writes neither the power key nor the mode key to Config; both
        // keys are the appliance ID followed by a suffix.
        assertFalse(Config.contains(context, ac + "conditionpower"));
        assertFalse(Config.contains(context, ac + "conditionmoshi"));
        // The core's stored air-conditioner value keeps power false.
        assertFalse(((Value_IR_AirConditioning) core.findApplianceValue(ac, ApplianceTypeEnum.AirConditioning)).power);
    }

    /** An appliance whose IR partner is not in the home: a tap or a long press on its remote does nothing. */
    @Test
    public void irAirConditionerWithoutItsPartnerIgnoresItsButtons() throws Exception {
        // IRPartnerID 999 has no device in this home.
        int ac = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"HallAC", "AirConditioning", 999});
        Activity remote = remote(ac, false);
        // Opening the remote shows one toast naming the appliance.
        assertEquals("没找到 HallAC 对应的红外伴侣", ShadowToast.getTextOfLatestToast());
        remote.findViewById(R.id.id_btn_open).performClick();
        assertTrue(remote.findViewById(R.id.id_btn_open).performLongClick());
        // The count stays 1, so neither the click nor the long press showed another toast;
        // performLongClick returning true means a listener took the press.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The Yodar screen opened without its device (STB: no Yodar record yet) shows its layout. */
    @Test
    public void yodarScreenWithoutItsDeviceOpens() throws Exception {
        ((App) context).setClientCore(core);
        Intent intent = new Intent(context, ActivityFrame.class);
        intent.putExtra("Fragment", FragmentApplianceYodar_485.class.getName());
        Activity screen = Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
        // One view from the layout is enough to show the screen inflated without a device.
        assertNotNull(screen.findViewById(R.id.txtVolume));
    }

    /** A door whose ring is switched off in its editor still opens the alarm dialog, without sound. */
    @Test
    public void aDoorWithItsRingOffAlarmsSilently() throws Exception {
        final int door = gateway.device(core, "BackDoor", DeviceTypeEnum.SecurityDoor.value(), "00124B0000000209");
        final List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the test can see whether an alarm
        // sound started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openApp();
        tab(R.id.btnEnvironment);
        final ViewBase tile = tile(welcome, 1000 + door);
        tile.performClick();// arm
        gateway.until("door armed", () -> tile.getStatus() == DeviceStatus.Open);

        Bundle args = new Bundle(1);// as the device list (FragmentSettingDeviceList) opens a door's editor
        args.putInt("deviceID", door);
        // Under Robolectric this start is only recorded; the editor is built from the recorded
        // intent on the next line.
        ActivityFrame.startActivity(welcome, ActivitySettingEditBase.class, "BackDoor", FragmentSetSecurity_CanClose.class, args);
        Activity editor = Robolectric.buildActivity(ActivitySettingEditBase.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ToggleButton ring = (ToggleButton) editor.findViewById(R.id.id_togglebtn_alarmRing);
        assertTrue("rings by default", ring.isChecked());
        editor.findViewById(R.id.id_layout_alarmRing).performClick();
        assertFalse(ring.isChecked());
        // The ring setting lives in Config under "isRing_" plus the device ID; the default true
        // passed here means an absent key would read as ringing.
        assertFalse(Config.getBoolean(context, "isRing_" + door, true));

        gateway.event("alarm " + door);
        gateway.until("alarm dialog", () -> alarmDialog() != null);
        assertEquals("BackDoor报警", ((TextView) alarmDialog().getView().findViewById(R.id.id_txt_alarmcontent)).getText().toString());
        // No MediaPlayer was created for this alarm.
        assertTrue("an alarm sound was started", players.isEmpty());
        assertFalse("it vibrates", shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @SuppressWarnings("unchecked")
    private static String content(ListView list, int position) {
        // Adapter items are maps whose "content" entry holds the shown text; String.valueOf turns
        // a missing entry into "null".
        return String.valueOf(((java.util.Map<String, Object>) list.getAdapter().getItem(position)).get("content"));
    }
}

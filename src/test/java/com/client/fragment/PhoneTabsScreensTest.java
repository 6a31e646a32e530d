/*
 * Runs the phone's five tabs against the running gateway under Robolectric. Each test first builds
 * home data through gateway helpers, then openApp gives the signed-in core to App and opens
 * ActivityWelcome. Tabs are switched by clicking their buttons, and tiles are found by view ID:
 * 1000 plus a device ID, 10000 plus a scene ID, 100000 plus an appliance ID. Long-press menus,
 * confirm dialogs and toasts are driven by helpers that wait on the fragment manager or the latest
 * toast. Afterwards gateway.master queries the gateway's database to confirm the change reached
 * it.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.ActivityWelcome;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogSelectStringItem;
import com.client.fragment.setting.FragmentSettingAccount;
import com.client.fragment.setting.FragmentSettingApplianceList;
import com.client.fragment.setting.FragmentSettingDeviceTypeList;
import com.client.fragment.setting.FragmentSettingRoomList;
import com.client.fragment.setting.FragmentSettingSceneList;
import com.client.fragment.setting.FragmentSettingSmartList;
import com.client.view.ViewBase;
import com.client.view.ViewSensor;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 手机版五个标签页：FragmentMainTab → FragmentTab*（FragmentControl、TabViewAdapter）→ Control / Manage → 网关模拟程序。
 * 家庭数据经 StandIn（应用自己的 Login / Manage）建好；输入是界面上的点按、长按、DialogSelectStringItem 选择和确认。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class PhoneTabsScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StandIn gateway = new StandIn(context);
    private ClientBLLCore core;
    private ActivityWelcome welcome;

    @Before
    public void setUp() throws Exception {
        gateway.start();
        core = gateway.core();
        gateway.signIn(core, "alice", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // App's core is only ever set to core in openApp, so stopping core alone ends the session.
        core.stop();
        gateway.stop();
    }

    private void openApp() throws Exception {
        ((App) context).setClientCore(core);
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        final TextView btnLogin = (TextView) welcome.findViewById(R.id.btnLogin);
        gateway.until("signed in", () -> "注销".equals(btnLogin.getText().toString()));
    }

    private void tab(int button) throws Exception {
        welcome.findViewById(button).performClick();
        // A fixed pause for the tab's fragment to replace the last one; tile waits on its own for
        // the tiles.
        StandIn.idle(200);
    }

    private ViewBase tile(final int viewId) throws Exception {
        // Tiles are built after the tab's data arrives, so the view is waited for rather than
        // looked up once.
        gateway.until("tile " + viewId, () -> welcome.findViewById(viewId) != null);
        return (ViewBase) welcome.findViewById(viewId);
    }

    /** A tile on screen (the list keeps a hidden one in a reused row). */
    private boolean shown(int viewId) {
        // isShown, not just a non-null view, because a recycled list row can keep a hidden tile.
        View view = welcome.findViewById(viewId);
        return view != null && view.isShown();
    }

    private int room(String name) throws Exception {
        // IsDefault 0 makes it an ordinary room; the new row's ID is returned for use as a
        // device's room.
        return gateway.insert(core, "Room", new String[]{"Name", "IsDefault"}, new Object[]{name, 0});
    }

    private int device(String name, DeviceTypeEnum type, int room, String mac) throws Exception {
        // Room 0 puts the device in no room, which the tabs list under 未分组.
        return gateway.device(core, name, type.value(), room, mac);
    }

    /** The texts of the current tab's room titles, in order. */
    private List<String> titles() {
        // The tab content's view is a ListView whose adapter mixes room titles, as Strings, with
        // tile rows; only the Strings are collected.
        ListView list = (ListView) welcome.getFragmentManager().findFragmentById(R.id.tabContent).getView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof String) {
                titles.add((String) list.getAdapter().getItem(i));
            }
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(final Class<T> type) throws Exception {
        gateway.until(type.getSimpleName(), () -> find(type) != null);
        return (T) find(type);
    }

    private Fragment find(Class<?> type) {
        for (Fragment f : welcome.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    /** Long-presses the tile; the menu's choices, then picks one of them (or none when choice is null). */
    private List<String> menu(ViewBase tile, String choice) throws Exception {
        // performLongClick returns true only when a listener handled it, so the assertion proves
        // the tile has a long-press menu.
        assertTrue(tile.performLongClick());
        DialogSelectStringItem dialog = dialog(DialogSelectStringItem.class);
        ListView list = (ListView) dialog.getView().findViewById(R.id.listView);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each menu entry is a Map whose "Display" value is the text shown.
            items.add(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("Display")));
        }
        if (choice != null) {
            // The choice must be one of the displayed items so its row position can be clicked.
            int position = items.indexOf(choice);
            list.performItemClick(list.getChildAt(position), position, position);
        } else {
            // With no choice the menu is dismissed, so it does not stay in the fragment list for
            // later helpers.
            dialog.dismiss();
        }
        StandIn.idle(100);
        return items;
    }

    private void confirm(String title) throws Exception {
        DialogConfirm dialog = dialog(DialogConfirm.class);
        // Checks the title before OK so the wrong confirm dialog cannot be accepted.
        assertEquals(title, ((TextView) dialog.getView().findViewById(R.id.txtTitle)).getText().toString());
        dialog.getView().findViewById(R.id.btnOK).performClick();
    }

    private void toast(final String text) throws Exception {
        gateway.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachTabButtonShowsItsTabAndMarksItself() throws Exception {
        openApp();
        // The three arrays line up by index: button, selected icon and tab fragment.
        int[] buttons = {R.id.btnHome, R.id.btnDevice, R.id.btnEnvironment, R.id.btnScene, R.id.btnSetting};
        int[] selected = {R.mipmap.icon_home_2, R.mipmap.icon_device_2, R.mipmap.icon_sur_2, R.mipmap.icon_scene_2, R.mipmap.icon_set_2};
        Class<?>[] tabs = {FragmentTabHome.class, FragmentTabDevice.class, FragmentTabEnvironment.class, FragmentTabScene.class, FragmentTabSetting.class};
        assertTrue(welcome.getFragmentManager().findFragmentById(R.id.tabContent) instanceof FragmentTabHome);
        // Runs backwards and ends on home, so each icon is seen selected once and device is
        // deselected afterwards.
        for (int i = buttons.length - 1; i >= 0; i--) {
            tab(buttons[i]);
            assertEquals(tabs[i], welcome.getFragmentManager().findFragmentById(R.id.tabContent).getClass());
            assertEquals(selected[i], icon(buttons[i]));
        }
        assertEquals(R.mipmap.icon_device_1, icon(R.id.btnDevice));
    }

    private int icon(int button) {
        ImageView image = (ImageView) ((ViewGroup) welcome.findViewById(button)).getChildAt(0);
        // getCreatedFromResId gives the mipmap the image's drawable was loaded from, which tells
        // the selected icon (_2) from the plain one (_1).
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFavouriteAddedByLongPressShowsOnHomeAndIsRemovedThere() throws Exception {
        int lamp = device("Lamp", DeviceTypeEnum.LightGeneral, 0, "00124B0000000401");
        openApp();
        tab(R.id.btnDevice);
        menu(tile(1000 + lamp), "收藏");
        toast("收藏成功");
        // One Favorite row of alice's user ID, the lamp's ID and type Device, e.g. "1,5,Device".
        assertEquals(gateway.master("SELECT ID FROM [User] WHERE Name=?", "alice") + "," + lamp + ",Device", gateway.master("SELECT UserID, ContentID, ContentType FROM [Favorite]"));

        tab(R.id.btnHome);
        // On the home tab a long press asks to remove the favourite directly, with no menu.
        assertTrue(tile(1000 + lamp).performLongClick());
        confirm("确认取消收藏？");
        gateway.until("the home tile gone", () -> !shown(1000 + lamp));
        // master returns an empty string when no row matches.
        assertEquals("", gateway.master("SELECT ID FROM [Favorite]"));
    }

    @Test
    public void aFavouriteTheGatewayRefusesIsReportedAsFailed() throws Exception {
        int lamp = device("Lamp", DeviceTypeEnum.LightGeneral, 0, "00124B0000000402");
        // The trigger aborts every insert into Favorite in the gateway's database, so the request
        // fails and the app must show 收藏失败.
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite:" + gateway.masterDb().getPath())) {
            db.createStatement().execute("CREATE TRIGGER refuse BEFORE INSERT ON [Favorite] BEGIN SELECT RAISE(ABORT, '收藏已满'); END");
        }
        openApp();
        tab(R.id.btnDevice);
        menu(tile(1000 + lamp), "收藏");
        toast("收藏失败");
    }

    @Test
    public void aDeviceFavouriteIsRemovedAfterACameraFavourite() throws Exception {
        int lamp = device("Lamp", DeviceTypeEnum.LightGeneral, 0, "00124B0000000403");
        gateway.insert(core, "Favorite", new String[]{"UserID", "ContentID", "ContentType"},
                new Object[]{gateway.master("SELECT ID FROM [User] WHERE Name=?", "alice"), lamp, "Device"});
        // The camera favourite is kept in the app's Config, not in the gateway's database.
        Config.putStringSet(context, "cameraFavorites", new HashSet<String>(Collections.singleton("4E0ABC1234567")));
        openApp();
        // The camera tile comes after all device tiles: with 3 devices in DeviceArray its ID is
        // 1000 + 3 + 1 = 1004.
        final int camera = 1000 + core.DeviceArray.length + 1;
        assertTrue(tile(camera).performLongClick());
        confirm("确认取消收藏？");
        gateway.until("the camera tile gone", () -> !shown(camera));
        assertTrue(tile(1000 + lamp).performLongClick());
        confirm("确认取消收藏？");
        // The lamp's removal is checked in the database, since it must still work after the
        // camera's.
        gateway.until("the lamp's favourite gone", () -> gateway.master("SELECT ID FROM [Favorite]").isEmpty());
    }

    /** A progress shown again right after it was hidden keeps its whole timeout: the earlier watcher counts no beat of it. */
    @Test
    public void aProgressShownAgainAfterHidingKeepsItsWholeTimeout() throws Exception {
        openApp();
        // The home tab is a FragmentControl, which owns the progress dialog.
        FragmentControl home = (FragmentControl) welcome.getFragmentManager().findFragmentById(R.id.tabContent);
        home.showProgress(5000);
        home.hideProgress();
        home.showProgress(5000);
        Dialog progress = ShadowDialog.getLatestDialog();
        // 3500 ms is past the 2750 ms a doubled count would need but short of 5000 ms, so the
        // dialog still shows only if the first watcher stopped counting.
        Thread.sleep(3500);// 11 beats of 500 ms: about 5500 ms, or 2750 ms if both watchers count
        StandIn.idle(100);
        assertTrue(progress.isShowing());
        home.hideProgress();
    }

    @Test
    public void devicesTabListsControlDevicesAndAppliancesByRoom() throws Exception {
        int kitchen = room("Kitchen");
        int lamp = device("Lamp", DeviceTypeEnum.LightGeneral, kitchen, "00124B0000000411");
        int curtain = device("Curtain", DeviceTypeEnum.Curtain, 0, "00124B0000000412");
        int sensor = device("Temp", DeviceTypeEnum.SensorWD, kitchen, "00124B0000000413");
        int partner = device("IR", DeviceTypeEnum.IRPartner, kitchen, "00124B0000000414");
        // The TV appliance is tied to the IR partner device through IRPartnerID.
        int tv = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"TV", "TV", partner});
        openApp();
        tab(R.id.btnDevice);
        // Waits for a tile first so titles reads a filled list.
        tile(1000 + lamp);
        // The named room comes first, then 未分组 for the curtain with no room.
        assertEquals("[Kitchen, 未分组]", titles().toString());
        assertEquals("Curtain", tile(1000 + curtain).getName());
        assertEquals("TV", tile(100000 + tv).getName());
        // Sensors and IR partners belong to other tabs and have no tile here.
        assertFalse(shown(1000 + sensor));
        assertFalse(shown(1000 + partner));
    }

    @Test
    public void environmentTabListsSensorsAndSecurityByRoomWithLiveReadings() throws Exception {
        int hall = room("Hall");
        int sensor = device("Temp", DeviceTypeEnum.SensorWD, hall, "00124B0000000421");
        int door = device("Door", DeviceTypeEnum.SecurityDoor, 0, "00124B0000000422");
        int lamp = device("Lamp", DeviceTypeEnum.LightGeneral, hall, "00124B0000000423");
        openApp();
        tab(R.id.btnEnvironment);
        final ViewSensor temp = (ViewSensor) tile(1000 + sensor);
        assertEquals("[Hall, 未分组]", titles().toString());
        assertEquals("Door", tile(1000 + door).getName());
        assertFalse(shown(1000 + lamp));

        // A sensor event of 23 must reach the tile as 23℃, with no space before the unit.
        gateway.event("sensor " + sensor + " 23");
        final TextView value = (TextView) temp.findViewById(R.id.txtValue);
        gateway.until("23 ℃ shown", () -> "23℃".equals(value.getText().toString()));
    }

    @Test
    public void scenesTabGroupsScenesAndPanelsAndShowsANewScene() throws Exception {
        int hall = room("Hall");
        int evening = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Evening", "Close", hall, "scene_home_1.png"});
        int panel = device("Panel", DeviceTypeEnum.Scene, hall, "00124B0000000431");
        openApp();
        tab(R.id.btnScene);
        assertEquals("Evening", tile(10000 + evening).getName());
        assertEquals("Panel", tile(1000 + panel).getName());
        assertEquals("[Hall, 未分组]", titles().toString());
        // ID 10001 is the first default scene, 居家模式, present without any insert.
        assertEquals("居家模式", tile(10001).getName());

        int night = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Night", "Close", hall, "scene_sleep_1.png"});
        // A scene added after the tab opened shows up without reopening it.
        assertEquals("Night", tile(10000 + night).getName());
    }

    @Test
    public void scenesTabEmptiesWhenTheLastSceneIsDeleted() throws Exception {
        openApp();
        tab(R.id.btnScene);
        // Waits for the last default scene tile before deleting.
        tile(10003);
        for (int id = 1; id <= 3; id++) {// the three default scenes, the only ones
            // Deleted straight through the core's Manager, so only the tab's reaction to the
            // deletion is exercised.
            core.Manager.ReqDelete(id, "Scene", new String[]{"ID"}, new Object[]{id});
        }
        gateway.until("no scene tile", () -> !shown(10001) && !shown(10002) && !shown(10003));
    }

    @Test
    public void longPressDeletesADeviceAndOpensItsEditor() throws Exception {
        int lamp = device("Lamp", DeviceTypeEnum.LightGeneral, 0, "00124B0000000441");
        int socket = device("Socket", DeviceTypeEnum.Outlet, 0, "00124B0000000442");
        openApp();
        tab(R.id.btnDevice);
        // A device's menu has 收藏, 删除 and 编辑, in that order.
        assertEquals("[收藏, 删除, 编辑]", menu(tile(1000 + socket), "删除").toString());
        confirm("确定要删除吗？");
        toast("删除成功");
        gateway.until("the socket tile gone", () -> !shown(1000 + socket));
        // An empty result means the device row is gone from the gateway.
        assertEquals("", gateway.master("SELECT ID FROM [Device] WHERE ID=?", socket));

        menu(tile(1000 + lamp), "编辑");
        // 编辑 starts ActivitySettingEditBase with FragmentSetName_Room_Icon_Schedule and the device
        // ID in the "Bundle" extra.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivitySettingEditBase.class.getName(), intent.getComponent().getClassName());
        assertEquals(FragmentSetName_Room_Icon_Schedule.class.getName(), intent.getStringExtra("Fragment"));
        assertEquals(lamp, intent.getBundleExtra("Bundle").getInt("deviceID"));
        Activity editor = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
        // The editor, built from that intent, shows the device's name as its title.
        assertEquals("Lamp", ((TextView) editor.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void aDefaultSceneOffersNoDelete() throws Exception {
        openApp();
        tab(R.id.btnScene);
        // A default scene offers no 删除; the null choice dismisses the menu.
        assertEquals("[收藏, 编辑]", menu(tile(10001), null).toString());
    }

    @Test
    public void settingsMenuOpensEachSettingsScreen() throws Exception {
        openApp();
        tab(R.id.btnSetting);
        // rows and screens line up by index.
        int[] rows = {R.id.txtDevice, R.id.txtAppliance, R.id.txtScene, R.id.txtSmart, R.id.txtRoom, R.id.txtAlarm, R.id.txtUser, R.id.txtAbout};
        Class<?>[] screens = {FragmentSettingDeviceTypeList.class, FragmentSettingApplianceList.class, FragmentSettingSceneList.class,
                FragmentSettingSmartList.class, FragmentSettingRoomList.class, FragmentSetAlarmLog.class, FragmentSettingAccount.class, FragmentSetSoftware.class};
        for (int i = 0; i < rows.length; i++) {
            welcome.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(welcome).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getStringExtra("Fragment"));
            // The host is chosen from the intent's component, since some rows open
            // ActivitySettingEditBase and the others ActivityFrame.
            Class<? extends Activity> host = ActivitySettingEditBase.class.getName().equals(intent.getComponent().getClassName())
                    ? ActivitySettingEditBase.class : ActivityFrame.class;
            Activity screen = Robolectric.buildActivity(host, intent).setup().get();
            // Each host must actually put the named fragment into its container.
            assertEquals(screens[i], screen.getFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }
        // Each click queues a new intent, which intentTitle takes, so earlier intents do not
        // interfere.
        assertEquals("报警记录", intentTitle(R.id.txtAlarm));
        assertEquals("软件设置", intentTitle(R.id.txtAbout));
    }

    private String intentTitle(int row) {
        welcome.findViewById(row).performClick();
        return shadowOf(welcome).getNextStartedActivity().getStringExtra("Title");
    }
}

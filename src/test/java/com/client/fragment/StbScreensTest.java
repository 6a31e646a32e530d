/*
 * Drives the set-top box screens end to end. Each test seeds a household through the StandIn
 * gateway, opens an ActivityEntry page by its "Index" extra, and clicks or sends keys to tiles. It
 * then polls until the gateway's push has updated the core's device cache or the views. setUp
 * starts the gateway, signs in and puts the core on App before any screen is built, and tearDown
 * destroys the screens before stopping the core and then the gateway. The helpers entry, started
 * and show build screens and record them in screens, and tile waits for a view ID because tiles
 * are filled in after the data arrives.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.client.activity.ActivityEntry;
import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.DialogBrightness;
import com.client.dialog.DialogEditText;
import com.client.view.ViewBase;
import com.client.view.ViewItem;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;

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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * 机顶盒各界面（ActivityEntry 的 "Index"）经应用自己的代码对网关模拟程序：家庭数据由 StandIn 经 Login/Manage 建好，
 * 在界面上点选，网关的推送回来后本机缓存与界面显示新状态。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class, qualifiers = "television")
public class StbScreensTest {

    /**
     * Column order for SmartLinkage2 rows; each Object[] passed with it must follow this order, so
     * {scene, 0, lamp, type, 0, 1, 0, 0} puts the scene in SmartID, the lamp in DeviceID and 0 in
     * TriggerMode.
     */
    private static final String[] LINKAGE = {"SmartID", "SensorID", "DeviceID", "DeviceTypeID", "ActionType", "Action", "Delay", "TriggerMode"};

    /**
     * Cast to App in setUp, so the test application must be an App.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets its own StandIn.
     */
    private final StandIn gateway = new StandIn(context);
    /**
     * Assigned in setUp and read by every helper and assertion; the gateway pushes update the
     * devices this core caches.
     */
    private ClientBLLCore core;
    /** The screens a test opened: destroyed at its end (the live view stops, no thread of one test acts in the next). */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The gateway must be running before core() and signIn can reach it.
        gateway.start();
        core = gateway.core();
        // The core is signed in and set on App before any screen is built, so the screens start
        // against a logged-in core.
        gateway.signIn(core, "alice", "secret1");
        ((App) context).setClientCore(core);
    }

    @After
    public void tearDown() throws Exception {
        // Runs in reverse, so a screen opened from another is taken down first; each one goes
        // through pause, stop and destroy in the order the lifecycle needs.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // The core is stopped before the gateway it is connected to.
        core.stop();
        gateway.stop();
    }

    /**
     * Index 0 is the scenes page (title 情景模式), 1 the rooms, 2 the monitor and 3 the device types,
     * as the tests use them.
     */
    private Activity entry(int index) throws Exception {
        Intent intent = new Intent(context, ActivityEntry.class);
        intent.putExtra("Index", index);
        return show(ActivityEntry.class, intent);
    }

    /** The screen a tile opened in a new ActivityFrame. */
    private Activity started(Activity from) throws Exception {
        // Takes the next intent the shadow recorded for this activity, so successive calls return
        // successive started screens; null means the click started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // The intent is replayed into a new ActivityFrame, so its extras reach that frame the way
        // the click built them.
        return show(ActivityFrame.class, intent);
    }

    private Activity show(Class<? extends Activity> host, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and making it visible.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(host, intent).setup();
        // Recorded before anything can fail, so tearDown also destroys screens of a test that
        // fails later.
        screens.add(screen);
        // Lets work queued by setup run before the activity is returned.
        StandIn.idle(100);
        return screen.get();
    }

    private ViewBase tile(Activity activity, int viewId) throws Exception {
        // Tiles are added only after their data is loaded, so this polls with a label for the
        // failure message instead of looking once.
        gateway.until("tile " + viewId, () -> activity.findViewById(viewId) != null);
        // Every view looked up through tile must be a ViewBase, or this cast throws.
        return (ViewBase) activity.findViewById(viewId);
    }

    private String title(Activity activity) {
        // Each screen passed in must contain R.id.txtTitle.
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** A scene tile runs the scene, a scene panel's tile runs the panel's keys; a new scene shows up. */
    @Test
    public void scenesRunTheSceneAndThePanel() throws Exception {
        // device(core, name, type, mac) returns the new device's ID; the overload at 142 also
        // takes a room ID.
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000301");
        int socket = gateway.device(core, "Socket", DeviceTypeEnum.Outlet.value(), "00124B0000000302");
        int panel = gateway.device(core, "Panel", DeviceTypeEnum.Scene.value(), "00124B0000000303");
        // insert returns the new row's ID; this scene has RoomID 0.
        int scene = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Evening", "Close", 0, "scene_home_1.png"});
        // The lamp is linked to the scene with TriggerMode 0, and the socket to the panel with
        // TriggerMode 1, which is the only column that differs.
        gateway.insert(core, "SmartLinkage2", LINKAGE, new Object[]{scene, 0, lamp, DeviceTypeEnum.LightGeneral.value(), 0, 1, 0, 0});
        gateway.insert(core, "SmartLinkage2", LINKAGE, new Object[]{panel, 0, socket, DeviceTypeEnum.Outlet.value(), 0, 1, 0, 1});

        Activity entry = entry(0);
        assertEquals("情景模式", title(entry));
        // A scene tile's ID is 10000 plus the scene ID; the test waits on the core's cache, which
        // changes only when the gateway pushes the lamp's new state.
        tile(entry, 10000 + scene).performClick();
        gateway.until("lamp on", () -> core.findDevice(lamp).getStatus() == DeviceStatus.Open);
        // A device tile's ID is 1000 plus the device ID.
        tile(entry, 1000 + panel).performClick();
        gateway.until("socket on", () -> core.findDevice(socket).getStatus() == DeviceStatus.Open);
        // Inserted after the screen is open, so the tile can only come from the pushed change.
        int night = gateway.insert(core, "Scene", new String[]{"Name", "Status", "RoomID", "IconPath"}, new Object[]{"Night", "Close", 0, "scene_sleep_1.png"});
        tile(entry, 10000 + night);// a scene added meanwhile shows up
    }

    /** When the last scene is deleted, its tile goes too. */
    @Test
    public void theLastSceneDeletedLeavesNoTile() throws Exception {
        Activity entry = entry(0);
        // Waiting for the last of the three tiles ensures the scenes have loaded, so the later
        // absence comes from the deletes and not from an unloaded list.
        tile(entry, 10003);
        for (int id = 1; id <= 3; id++) {// the three default scenes, the only ones
            // Deletes each scene row through the Manager, by ID.
            core.Manager.ReqDelete(id, "Scene", new String[]{"ID"}, new Object[]{id});
        }
        // Checks the first and last scene tiles.
        gateway.until("no scene tile", () -> entry.findViewById(10001) == null && entry.findViewById(10003) == null);
    }

    /** A room's tile opens that room's devices (and the appliances of its IR partner); a tile there switches its device. */
    @Test
    public void aRoomShowsItsDevicesAndSwitchesThem() throws Exception {
        // A room row; its ID is used both as the devices' room and for the room tile.
        int kitchen = gateway.insert(core, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Kitchen", 0});
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), kitchen, "00124B0000000311");
        int ir = gateway.device(core, "IR", DeviceTypeEnum.IRPartner.value(), kitchen, "00124B0000000312");
        int tv = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"TV", "TV", ir});
        // Has no room, so it must not appear in the Kitchen.
        int hall = gateway.device(core, "HallLamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000313");

        Activity rooms = entry(1);
        // A room tile's ID is 100 plus the room ID.
        tile(rooms, 100 + kitchen).performClick();
        Activity room = started(rooms);
        assertEquals("Kitchen", title(room));
        // An appliance tile's ID is 100000 plus the appliance ID; it is listed because its IR
        // partner is in this room.
        tile(room, 100000 + tv);
        // The IR partner itself gets no device tile here.
        assertNull(room.findViewById(1000 + ir));
        assertNull(room.findViewById(1000 + hall));
        // Final so the polling lambda can read it.
        final ViewBase tile = tile(room, 1000 + lamp);
        tile.performClick();
        // Polls the tile's own status, so the view must follow the pushed state and not only the
        // cache.
        gateway.until("lamp tile on", () -> tile.getStatus() == DeviceStatus.Open);
    }

    /** A type's tile opens the devices of that type; 家电 lists the IR appliances. */
    @Test
    public void aTypeShowsItsDevicesAndTheAppliances() throws Exception {
        int socket = gateway.device(core, "Socket", DeviceTypeEnum.Outlet.value(), "00124B0000000321");
        int door = gateway.device(core, "Door", DeviceTypeEnum.SecurityDoor.value(), "00124B0000000322");
        int ir = gateway.device(core, "IR", DeviceTypeEnum.IRPartner.value(), "00124B0000000323");
        int tv = gateway.insert(core, "Appliances", new String[]{"Name", "Type", "IRPartnerID"}, new Object[]{"TV", "TV", ir});

        Activity types = entry(3);
        // Type tiles start at ID 100.
        tile(types, 100).performClick();// 控制设备
        Activity control = started(types);
        assertEquals("控制设备", title(control));
        // The door sensor is not listed among the controllable devices.
        assertNull(control.findViewById(1000 + door));
        final ViewBase tile = tile(control, 1000 + socket);
        tile.performClick();
        gateway.until("socket tile on", () -> tile.getStatus() == DeviceStatus.Open);

        // The types screen is still alive (only tearDown destroys it), so a second tile on it can
        // start another screen.
        tile(types, 103).performClick();// 家电
        Activity appliances = started(types);
        assertEquals("家电", title(appliances));
        tile(appliances, 100000 + tv).performClick();
        // The appliance tile's intent is only inspected, not shown; a TV appliance names
        // FragmentApplianceTV_IR in its "Fragment" extra.
        assertEquals(FragmentApplianceTV_IR.class.getName(), shadowOf(appliances).getNextStartedActivity().getStringExtra("Fragment"));
    }

    /** A volume key on the focused dimmable light opens DialogBrightness; a key there steps the level by 5. */
    @Test
    public void aVolumeKeyOnAFocusedDimmerSetsItsLevel() throws Exception {
        int dimmer = gateway.device(core, "Dimmer", DeviceTypeEnum.LightDimmable.value(), "00124B0000000341");
        // Without touch mode, requestFocus on a focusable tile succeeds, as it does when a remote
        // moves the focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);// a remote control, no touch screen
        Activity rooms = entry(1);
        // 100 plus room 0: the dimmer was added without a room.
        tile(rooms, 100).performClick();// 未分配
        Activity room = started(rooms);
        assertTrue("the remote moves the focus to the dimmer", tile(room, 1000 + dimmer).requestFocus());
        // dispatchKeyEvent returns true only if the key was handled.
        assertTrue(room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        StandIn.idle(100);
        // The brightness dialog is looked up among the activity's fragments.
        DialogBrightness dialog = (DialogBrightness) room.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogBrightness).findFirst().orElse(null);
        assertNotNull("no brightness dialog", dialog);
        // Sent to the dialog's window; one volume-up step moves the level from 0 to 5, which the
        // request logged at the gateway must carry.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        gateway.awaitLog("\"level\":5");
        // The cache's Value1 holds the level once the gateway has pushed it.
        gateway.until("dimmer at 5", () -> (int) core.findDevice(dimmer).getValue1() == 5);
    }

    /** A long press on a curtain's tile pauses the curtain, with the toast "<name> 暂停". */
    @Test
    public void aLongPressPausesACurtain() throws Exception {
        int curtain = gateway.device(core, "Blind", DeviceTypeEnum.Curtain.value(), "00124B0000000351");
        Activity rooms = entry(1);
        tile(rooms, 100).performClick();// 未分配
        Activity room = started(rooms);
        // performLongClick returns true only if the long press was handled.
        assertTrue(tile(room, 1000 + curtain).performLongClick());
        assertEquals("Blind 暂停", ShadowToast.getTextOfLatestToast());
        gateway.awaitLog("-> apps 32/4/3 {\"deviceid\":" + curtain + ",");// the gateway's curtain now Pause
        // The log line shows the request reached the gateway, and this checks that the pushed
        // Pause reached the cache.
        gateway.until("curtain paused", () -> core.findDevice(curtain).getStatus() == DeviceStatus.Pause);
    }

    /** The monitor lists the DVRs; a tile opens the live view of that DVR. */
    @Test
    public void theMonitorOpensTheLiveViewOfADvr() throws Exception {
        // Columns for writing a DVR directly as a Device row; the values at 219 follow this order.
        String[] columns = {"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "RoomID", "Status", "IconPath", "Remark1", "FloorNO"};
        int nvr = gateway.insert(core, "Device", columns, new Object[]{"NVR", "admin", "admin123", 37777, DeviceTypeEnum.DVR.value(), 0, "Open", "icon_camera.png", "IP:127.0.0.1", 1});
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000331");

        Activity monitor = entry(2);
        // Only DVRs are listed on the monitor, so the lamp has no tile.
        assertNull(monitor.findViewById(1000 + lamp));
        tile(monitor, 1000 + nvr).performClick();
        Activity live = started(monitor);
        assertEquals("NVR", title(live));
        final TextView message = (TextView) live.findViewById(R.id.txtMessage);
        // getText returns a CharSequence, hence contentEquals instead of equals.
        gateway.until("playing", () -> "正在实时预览".contentEquals(message.getText()));
    }

    /** The settings' rooms list (FragmentSettingList, Type 7) lists the rooms and the add tile; a name in use is refused, a new one reaches the master. */
    @Test
    public void theRoomsSettingListAddsOnlyANewName() throws Exception {
        int hall = gateway.insert(core, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Hall", 0});
        int bedroom = gateway.insert(core, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Bedroom", 0});
        Bundle bundle = new Bundle(2);// as FragmentSetting.onClick builds it for its row 房间设置
        bundle.putString("Title", "房间设置");
        bundle.putInt("Type", 7);
        Intent intent = new Intent(context, ActivityFrame.class);
        intent.putExtra("Fragment", FragmentSettingList.class.getName());
        intent.putExtra("Bundle", bundle);
        Activity rooms = show(ActivityFrame.class, intent);
        assertEquals("房间设置", title(rooms));
        // Settings list items use the room ID itself as their view ID and are ViewItem.
        assertEquals("Hall", ((ViewItem) tile(rooms, hall)).getName());
        assertEquals("Bedroom", ((ViewItem) tile(rooms, bedroom)).getName());
        // Bedroom already exists, so the add must be refused with the toast checked next.
        addRoom(rooms, "Bedroom");
        assertEquals("该房间名称已存在", ShadowToast.getTextOfLatestToast());
        addRoom(rooms, "Study");
        // The master returns rows joined by ';' and columns by ','; Study must be the only row
        // added.
        gateway.until("Study on the master", () -> gateway.master("select Name, IsDefault from Room order by ID").equals("Hall,0;Bedroom,0;Study,0"));
        // The ID is read back from the master because the room was created through the UI.
        int study = Integer.parseInt(gateway.master("select ID from Room where Name='Study'"));
        assertEquals("Study", ((ViewItem) tile(rooms, study)).getName());// the list reloads with the new room
    }

    /** The add tile of a settings list, the name typed in its DialogEditText, OK. */
    private void addRoom(Activity rooms, String name) throws Exception {
        // The add tile of the list has view ID 10000001.
        tile(rooms, 10000001).performClick();
        StandIn.idle(100);
        // Only a DialogEditText whose view exists is taken, since the code below reads its view.
        DialogEditText dialog = (DialogEditText) rooms.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogEditText && f.getView() != null).findFirst().orElse(null);
        assertNotNull("no name dialog", dialog);
        ((EditText) dialog.getView().findViewById(R.id.txtText)).setText(name);
        // OK submits the name; the name check and the request happen in the dialog's handler.
        dialog.getView().findViewById(R.id.btnOK).performClick();
    }
}

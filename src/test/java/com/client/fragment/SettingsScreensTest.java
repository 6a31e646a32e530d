/*
 * Robolectric tests that drive the client's settings screens against a gateway started anew for
 * each test. Each test seeds rows through the gateway, opens a host activity naming a fragment,
 * then clicks rows, buttons and dialog controls. It then waits with gateway.until until both the
 * screen and the gateway's own database, queried through master, show the change. setUp starts the
 * gateway, takes its client core, signs in and gives the core to the App before any screen opens.
 * open, started and detail all go through show, which records each controller in screens so
 * tearDown can destroy them. Schedule details are started for a result, and returned hands that
 * result back by hand using the shared detailRequest field.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.dialog.DialogSelectRoom;
import com.client.dialog.DialogSelectStringItem;
import com.client.dialog.DialogSelectViewItem;
import com.client.fragment.setting.FragmentSettingAccount;
import com.client.fragment.setting.FragmentSettingApplianceList;
import com.client.fragment.setting.FragmentSettingDeviceList;
import com.client.fragment.setting.FragmentSettingDeviceTypeList;
import com.client.fragment.setting.FragmentSettingRoomList;
import com.client.view.UCScheduleItem;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.util.Config;
import com.torvelin.util.UtilMD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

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
 * 手机的设置界面经应用自己的代码对网关模拟程序：列表与编辑界面里点选、在对话框里输入，每次修改是一次表修改，
 * 网关写入自己的库（StandIn.master 读它）并推送回来，界面随之显示。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class SettingsScreensTest {

    /**
     * The Robolectric application; setUp casts it to App, so the test application must be that
     * class.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets its own gateway, started in
     * setUp and stopped in tearDown.
     */
    private final StandIn gateway = new StandIn(context);
    /**
     * Set in setUp from the gateway and stopped in tearDown before the gateway itself.
     */
    private ClientBLLCore core;
    /** The screens a test opened: destroyed at its end, so no progress watcher of one test acts in the next. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The order matters: the gateway must run before its core is taken, and the sign-in must
        // finish before any screen reads data through the App's core.
        gateway.start();
        core = gateway.core();
        gateway.signIn(core, "alice", "secret1");
        ((App) context).setClientCore(core);
    }

    @After
    public void tearDown() throws Exception {
        // Walks backwards so screens started later, such as editors and details, go down before
        // the lists that started them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and paused by the test itself
            }
        }
        // The core is stopped before the gateway it talks to.
        core.stop();
        gateway.stop();
    }

    // ------------------------------------------------------------------ tests

    /** The type list counts the devices, a type lists them, a tap opens the editor, a long-press deletes. */
    @Test
    public void deviceListsOpenTheEditorAndDelete() throws Exception {
        // The lamp's ID is kept to check the deviceID the list puts in the editor's intent.
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000401");
        gateway.device(core, "Lamp2", DeviceTypeEnum.LightGeneral.value(), "00124B0000000402");
        Activity types = open(ActivityFrame.class, FragmentSettingDeviceTypeList.class, null);
        ListView typeList = (ListView) types.findViewById(R.id.listView);
        // Row 0 of the type list joins its name and device count; the two lights seeded above give
        // the count 2.
        assertEquals("普通灯光 2", row(typeList, 0, "name") + " " + row(typeList, 0, "count"));
        // Clicking type row 0 starts a new ActivityFrame, which started builds and records.
        typeList.performItemClick(null, 0, 0);
        Activity lights = started(types, ActivityFrame.class);
        ListView list = (ListView) lights.findViewById(R.id.listView);
        assertEquals("Lamp", row(list, 0, "name"));

        list.performItemClick(null, 0, 0);
        // The tap on a device is only checked as an intent; the editor is not launched here.
        Intent editor = shadowOf(lights).getNextStartedActivity();
        assertEquals(FragmentSetName_Room_Icon_Schedule.class.getName(), editor.getStringExtra("Fragment"));
        assertEquals(lamp, editor.getBundleExtra("Bundle").getInt("deviceID"));

        // The long-press listener is called directly for position 0, the Lamp row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog(lights, DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
        // Waits until the gateway's table holds only Lamp2 and the list has refreshed to that
        // single row.
        gateway.until("Lamp deleted", () -> gateway.master("select Name from Device").equals("Lamp2")
                && list.getAdapter().getCount() == 1 && "Lamp2".equals(row(list, 0, "name")));
    }

    /** An IP camera, kept in the settings' cameraSet, is deleted there by a long-press. */
    @Test
    public void anIPCameraIsDeletedFromTheSettings() throws Exception {
        // The camera is kept only in the local cameraSet setting, with one serial, not in the
        // gateway's tables.
        Config.putStringSet(context, "cameraSet", new HashSet<>(Collections.singleton("SN0001")));
        Bundle args = new Bundle();
        // Cameras are selected by the enum's name, while gateway devices are seeded by its
        // value().
        args.putString("deviceType", DeviceTypeEnum.IPCamera.name());// as the type list passes it
        Activity cameras = open(ActivityFrame.class, FragmentSettingDeviceList.class, args);
        final ListView list = (ListView) cameras.findViewById(R.id.listView);
        assertEquals("摄像机", row(list, 0, "name"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog(cameras, DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
        // A fixed wait instead of polling; both the list and the stored set are then checked once.
        StandIn.idle(300);
        assertEquals(0, list.getAdapter().getCount());
        // Read with a null default, so the assertion also requires the key to remain, holding an
        // empty set.
        assertTrue(Config.getStringSet(context, "cameraSet", null).isEmpty());
    }

    /** A light's editor changes its name, room and icon. */
    @Test
    public void aDeviceEditorChangesNameRoomAndIcon() throws Exception {
        // insert returns the new row's ID, which becomes part of the string expected at the end.
        int kitchen = gateway.insert(core, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Kitchen", 0});
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000411");
        Activity editor = editor(lamp);

        editor.findViewById(R.id.layout_name).performClick();
        type(dialog(editor, DialogEditText.class), "Desk");
        awaitText(editor, R.id.id_text_name, "Desk");
        editor.findViewById(R.id.layout_Room).performClick();
        // Picks the first room offered; the next line expects it to be Kitchen.
        pick(dialog(editor, DialogSelectRoom.class), 0);
        awaitText(editor, R.id.id_text_house, "Kitchen");
        // The test row switches the light, and the status text must follow it.
        editor.findViewById(R.id.id_layout_test).performClick();
        awaitText(editor, R.id.id_text_status, "打开");
        editor.findViewById(R.id.layout_icon).performClick();
        // View ID 102 is looked up directly inside the icon dialog.
        dialog(editor, DialogSelectViewItem.class).getView().findViewById(102).performClick();// 主灯
        // master joins the selected columns with commas, so this waits for the name, the room's ID
        // and the icon path all to be saved, for example "Desk,7,light_main_1.png" when Kitchen
        // got ID 7.
        gateway.until("saved", () -> gateway.master("select Name, RoomID, IconPath from Device where ID=?", lamp)
                .equals("Desk," + kitchen + ",light_main_1.png"));
        // The core's own copy of the device follows the change too.
        assertEquals("Desk", core.findDevice(lamp).getName());
    }

    /** A name taken in the room is refused, and the device keeps its own name everywhere. */
    @Test
    public void aNameTakenInTheRoomIsRefusedAndTheDeviceKeepsItsName() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000412");
        gateway.device(core, "Desk", DeviceTypeEnum.LightGeneral.value(), "00124B0000000413");
        Activity editor = editor(lamp);
        editor.findViewById(R.id.layout_name).performClick();
        type(dialog(editor, DialogEditText.class), "Desk");
        // Checked with no wait, so the refusal toast must come straight from the OK click.
        assertEquals("同一个房间中的设备不能重名！", ShadowToast.getTextOfLatestToast());
        assertEquals("Lamp", core.findDevice(lamp).getName());// as the device tabs show it
        editor.findViewById(R.id.layout_name).performClick();
        // Reopened, the name dialog is prefilled with the name the device kept.
        assertEquals("Lamp", ((EditText) dialog(editor, DialogEditText.class).getView().findViewById(R.id.txtText)).getText().toString());
        assertEquals("Lamp", gateway.master("select Name from Device where ID=?", lamp));
    }

    /** A device's schedule is added, edited, switched off and deleted. */
    @Test
    public void schedulesAreAddedEditedSwitchedOffAndDeleted() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000421");
        Activity editor = editor(lamp);
        // lay_content holds one UCScheduleItem child for each schedule of the device.
        final ViewGroup list = (ViewGroup) editor.findViewById(R.id.lay_content);

        // Add starts the schedule detail for a result, which detail picks up.
        editor.findViewById(R.id.layoutAdd).performClick();
        Activity detail = detail(editor);
        detail.findViewById(R.id.id_checkbox_monday).performClick();
        detail.findViewById(R.id.id_btn_ok).performClick();
        // returned waits for the detail to finish, then feeds its result back to the editor.
        returned(editor, detail);
        gateway.until("a schedule row", () -> list.getChildCount() == 1);
        UCScheduleItem row = (UCScheduleItem) list.getChildAt(0);
        assertEquals("重复 周一 ", ((TextView) row.findViewById(R.id.id_textView_schedule)).getText().toString());
        // Columns are DeviceID, IsMondayOpen, IsFridayOpen and IsScheduleOpen: a new schedule is
        // Monday only and switched on.
        assertEquals(lamp + ",1,0,1", gateway.master("select DeviceID, IsMondayOpen, IsFridayOpen, IsScheduleOpen from Schedule"));

        // The same row object is asserted again below, so the edit must update the existing row
        // rather than only add a new child.
        row.getLayoutRow().performClick();
        detail = detail(editor);
        detail.findViewById(R.id.id_checkbox_friday).performClick();
        detail.findViewById(R.id.id_btn_ok).performClick();
        returned(editor, detail);
        assertEquals("重复 周一 周五 ", ((TextView) row.findViewById(R.id.id_textView_schedule)).getText().toString());
        assertEquals(lamp + ",1,1,1", gateway.master("select DeviceID, IsMondayOpen, IsFridayOpen, IsScheduleOpen from Schedule"));
        row.getLayoutRow().performClick();// opened again, the detail shows the edited days
        detail = detail(editor);
        assertTrue(((CheckBox) detail.findViewById(R.id.id_checkbox_friday)).isChecked());
        // Cancelled; returned is still needed so the editor gets the detail's result.
        detail.findViewById(R.id.id_btn_no).performClick();
        returned(editor, detail);

        row.getToggleButton().performClick();
        gateway.until("switched off", () -> !row.getToggleButtonCheck()
                && gateway.master("select IsScheduleOpen from Schedule").equals("0"));

        // A long click on the row's layout asks for confirmation before deleting.
        row.getLayoutRow().performLongClick();
        dialog(editor, DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
        gateway.until("deleted", () -> list.getChildCount() == 0
                && gateway.master("select count(*) from Schedule").equals("0"));
    }

    /** A schedule detail left with the back key before the gateway answers lets go of the client core. */
    @Test
    public void aScheduleDetailLeftBeforeTheAnswerLetsGoOfTheCore() throws Exception {
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000422");
        Activity editor = editor(lamp);
        editor.findViewById(R.id.layoutAdd).performClick();
        Activity detail = detail(editor);
        // OK and then back are pressed at once, so the back key comes before the gateway's answer.
        detail.findViewById(R.id.id_btn_ok).performClick();
        detail.onBackPressed();
        // Destroyed here and removed from screens so tearDown does not destroy it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // The schedule still reaches the gateway although its screen is gone.
        gateway.until("stored", () -> gateway.master("select count(*) from Schedule").equals("1"));
        StandIn.idle(300);// the late answer must not try to finish the screen that is gone
    }

    /** A room is added and renamed; a used room's delete is refused, an unused one is deleted. */
    @Test
    public void roomsAreAddedRenamedAndOnlyUnusedOnesDeleted() throws Exception {
        int hall = gateway.insert(core, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Hall", 0});
        // This overload places the lamp in Hall, which makes Hall a used room.
        gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), hall, "00124B0000000431");
        Activity rooms = open(ActivityFrame.class, FragmentSettingRoomList.class, null);
        final ListView list = (ListView) rooms.findViewById(R.id.listView);

        rooms.findViewById(R.id.btnAdd).performClick();
        type(dialog(rooms, DialogEditText.class), "Kitchen");
        // Kitchen is added as row 1, after Hall.
        gateway.until("Kitchen added", () -> list.getAdapter().getCount() == 2 && "Kitchen".equals(row(list, 1, "name")));
        list.performItemClick(null, 1, 0);
        type(dialog(rooms, DialogEditText.class), "Galley");
        gateway.until("renamed", () -> "Galley".equals(row(list, 1, "name")));
        // master joins rows with ';', here in ID order, so the rename changed row Kitchen in
        // place.
        assertEquals("Hall;Galley", gateway.master("select Name from Room order by ID"));

        // No dialog opens for a used room; only the toast below is shown.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);// Hall holds the lamp
        assertEquals("该房间已被使用，不可删除", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        dialog(rooms, DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
        gateway.until("Galley deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("Hall", gateway.master("select Name from Room"));
    }

    /** An appliance is added on an IR partner, renamed, given a type and deleted. */
    @Test
    public void appliancesAreAddedRenamedTypedAndDeleted() throws Exception {
        // The appliance is stored with this IR partner's ID.
        int ir = gateway.device(core, "IR", DeviceTypeEnum.IRPartner.value(), "00124B0000000441");
        Activity appliances = open(ActivityFrame.class, FragmentSettingApplianceList.class, null);
        final ListView list = (ListView) appliances.findViewById(R.id.listView);

        appliances.findViewById(R.id.btnAdd).performClick();
        pick(dialog(appliances, DialogSelectStringItem.class), 0);
        Activity editor = started(appliances, ActivitySettingEditBase.class);
        assertEquals("新建家电", ((TextView) editor.findViewById(R.id.txtTitle)).getText().toString());
        editor.findViewById(R.id.layout_name).performClick();
        type(dialog(editor, DialogEditText.class), "TV1");
        // Waits until the gateway holds the appliance with the typed name, type TV and the IR
        // partner's ID.
        gateway.until("added", () -> gateway.master("select Name, Type, IRPartnerID from Appliances").equals("TV1,TV," + ir));
        awaitText(editor, R.id.id_text_name, "TV1");
        editor.findViewById(R.id.layout_name).performClick();
        type(dialog(editor, DialogEditText.class), "Telly");
        awaitText(editor, R.id.id_text_name, "Telly");
        editor.findViewById(R.id.id_layout_type).performClick();
        // The second entry, stored as AirConditioning per the assertion below.
        pick(dialog(editor, DialogSelectStringItem.class), 1);// 空调
        awaitText(editor, R.id.id_text_type, "空调");
        assertEquals("Telly,AirConditioning", gateway.master("select Name, Type from Appliances"));
        // The editor is finished by hand, since it was built by its own controller.
        editor.finish();

        // screens.get(0) is the appliance list opened first; pausing and resuming it makes it
        // reload.
        screens.get(0).pause().resume();// back from the editor to the list
        gateway.until("listed", () -> list.getAdapter().getCount() == 1 && "Telly".equals(row(list, 0, "name")));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog(appliances, DialogConfirm.class).getView().findViewById(R.id.btnOK).performClick();
        gateway.until("deleted", () -> list.getAdapter().getCount() == 0 && gateway.master("select count(*) from Appliances").equals("0"));
    }

    /** The account's name, password, phone and e-mail. */
    @Test
    public void theAccountChangesNamePasswordPhoneAndEmail() throws Exception {
        Activity account = open(ActivityFrame.class, FragmentSettingAccount.class, null);
        final ListView list = (ListView) account.findViewById(R.id.listView);
        // Account rows in order: 0 name, 1 and 2 the password and its repeat, 3 phone, 4 e-mail.
        enter(account, list, 0, "alice2");
        gateway.until("name", () -> "alice2".equals(row(list, 0, "value")) && gateway.master("select Name from User").equals("alice2"));
        enter(account, list, 1, "secret22");
        enter(account, list, 2, "secret22");
        // The row shows asterisks, while the gateway stores the MD5 of the new password and sets
        // IsPwdReset to 1.
        gateway.until("password", () -> "********".equals(row(list, 2, "value"))
                && gateway.master("select Password, IsPwdReset from User").equals(UtilMD5.getMd5String("secret22") + ",1"));
        enter(account, list, 3, "13900000000");
        gateway.until("phone", () -> "13900000000".equals(row(list, 3, "value")) && gateway.master("select Phone1 from User").equals("13900000000"));
        enter(account, list, 4, "alice2@example.org");
        gateway.until("e-mail", () -> "alice2@example.org".equals(row(list, 4, "value"))
                && gateway.master("select EMail from User").equals("alice2@example.org"));
        // The local settings must also end up holding all four new values.
        assertEquals("alice2 secret22 13900000000 alice2@example.org", Config.getString(context, "userName", "") + " "
                + Config.getString(context, "userPassword", "") + " " + Config.getString(context, "userPhone", "") + " "
                + Config.getString(context, "userEmail", ""));
    }

    /** 清除数据, confirmed, clears the gateway's Zigbee net; after it DataVersion is -1 and a toast asks for a restart. */
    @Test
    public void clearingDataClearsTheNetAndForgetsTheDataVersion() throws Exception {
        // Hosted in ActivitySettingEditBase, not ActivityFrame.
        Activity software = open(ActivitySettingEditBase.class, FragmentSetSoftware.class, null);// as the settings tab's 软件设置
        // A DataVersion other than -1 must already be stored, so the -1 at the end can only come
        // from the clearing.
        assertNotEquals(-1, Config.getInt(context, "DataVersion", -1));
        software.findViewById(R.id.id_layout_cleardata).performClick();
        DialogConfirm confirm = dialog(software, DialogConfirm.class);
        assertEquals("清理后所有数据将清空，恢复出厂状态,请谨慎操作,确定要清理吗？",
                ((TextView) confirm.getView().findViewById(R.id.txtTitle)).getText().toString());
        confirm.getView().findViewById(R.id.btnOK).performClick();

        // Waits for the gateway's log to report that the net was cleared.
        gateway.awaitLog(": zigbee net cleared");// 31/0/4
        gateway.until("the restart toast", () -> "清理完成,请重启软件.".equals(ShadowToast.getTextOfLatestToast()));
        // Read with a default of 0, so the -1 must be a stored value.
        assertEquals(-1, Config.getInt(context, "DataVersion", 0));
    }

    // ------------------------------------------------------------------ helpers

    private Activity open(Class<? extends Activity> host, Class<?> fragment, Bundle args) throws Exception {
        // The host reads three extras: Title, Fragment as a class name, and Bundle, which may be
        // null.
        Intent intent = new Intent(context, host);
        intent.putExtra("Title", "test");
        intent.putExtra("Fragment", fragment.getName());
        intent.putExtra("Bundle", args);
        return show(host, intent);
    }

    private Activity show(Class<? extends Activity> host, Intent intent) throws Exception {
        // setup runs the activity through create, start and resume; the controller is kept for
        // tearDown.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(host, intent).setup();
        screens.add(screen);
        // A short idle lets the screen's first loads and answers settle before the test looks at
        // it.
        StandIn.idle(100);
        return screen.get();
    }

    /** The light's editor as the device list opens it. */
    private Activity editor(int deviceId) throws Exception {
        // The editor finds its device by the deviceID argument, as the device list passes it.
        Bundle args = new Bundle();
        args.putInt("deviceID", deviceId);
        return open(ActivitySettingEditBase.class, FragmentSetName_Room_Icon_Schedule.class, args);
    }

    private Activity started(Activity from, Class<? extends Activity> host) throws Exception {
        // getNextStartedActivity consumes the intent, so each call sees the next started screen;
        // it fails if none was started or the host differs.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(host.getName(), intent.getComponent().getClassName());
        return show(host, intent);
    }

    /**
     * Set by detail and read by returned: the request of the schedule detail opened last.
     */
    private ShadowActivity.IntentForResult detailRequest;

    /** The schedule detail the embedded schedule list started for a result. */
    private Activity detail(Activity editor) throws Exception {
        StandIn.idle(100);
        // Taken as a request for a result, so returned can answer it.
        detailRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("no schedule detail", detailRequest);
        // Parcelled so the detail gets copies of the extras, as a real launch would give it.
        return show(ActivityFrame.class, parcelled(detailRequest.intent));
    }

    /** The detail's result handed back once the gateway has answered and it finished. */
    private void returned(Activity editor, final Activity detail) throws Exception {
        // The detail finishes only after the gateway has answered the save or cancel.
        gateway.until("detail finished", detail::isFinishing);
        // receiveResult is given the intent the editor started, so the result goes back to that
        // request; the result intent is parcelled like a real one.
        shadowOf(editor).receiveResult(detailRequest.intent, shadowOf(detail).getResultCode(), parcelled(shadowOf(detail).getResultIntent()));
        StandIn.idle(100);
    }

    /** The intent as another activity gets it: its extras parcelled, so a Serializable arrives as a copy. */
    private static Intent parcelled(Intent intent) {
        // Writes the intent into a parcel, rewinds it with setDataPosition and reads it back; the
        // parcel is recycled in finally even if reading fails.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Idles first so a dialog just shown has been committed; returns the first fragment of the
     * class that has a view, skipping any without one, and fails if none is found.
     */
    private <T extends DialogFragment> T dialog(Activity activity, Class<T> cls) throws Exception {
        StandIn.idle(100);
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private void enter(Activity activity, ListView list, int position, String text) throws Exception {
        // The position is also passed as the row ID.
        list.performItemClick(null, position, position);
        type(dialog(activity, DialogEditText.class), text);
        StandIn.idle(100);
    }

    /**
     * Fills the dialog's text field, then confirms it with OK.
     */
    private static void type(DialogEditText dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.txtText)).setText(text);
        dialog.getView().findViewById(R.id.btnOK).performClick();
    }

    /**
     * Clicks the row at the given position in the dialog's list.
     */
    private static void pick(DialogFragment dialog, int position) {
        ((ListView) dialog.getView().findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /**
     * Polls until the view shows exactly the given text; the text also names the wait.
     */
    private void awaitText(Activity activity, int id, String text) throws Exception {
        gateway.until(text, () -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    @SuppressWarnings("unchecked")
    private static String row(ListView list, int position, String key) {
        if (position >= list.getAdapter().getCount()) {
            return null;
        }
        return String.valueOf(((Map<String, Object>) list.getAdapter().getItem(position)).get(key));
    }
}

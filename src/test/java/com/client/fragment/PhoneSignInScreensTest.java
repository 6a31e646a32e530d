/*
 * Runs the phone sign-in flows end to end under Robolectric, from taps and dialogs on
 * ActivityWelcome and its login and register screens through to the gateway's database. Each test
 * starts the gateway, signs the shared core in as alice and gives it to App, then opens the root
 * screen and acts on it. The helpers wait on visible effects such as header text, the latest
 * toast, started intents, heartbeat log lines and live dialog fragments. Results are checked on
 * screen and with gateway.master, which returns the selected columns joined by commas.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.activity.ActivityWelcome;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.dialog.DialogEditText;
import com.client.fragment.login.FragmentLogin;
import com.client.fragment.login.FragmentRegister;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 手机版登录、注册、注销和重启后的自动登录：从界面输入（点按、DialogEditText、DialogConfirm），经 FragmentMainTab /
 * FragmentLogin / FragmentRegister 和 Login、Manage，到网关模拟程序（它的 SmartHome.db 由 StandIn.master 读出）。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class PhoneSignInScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The cast only holds because the Robolectric application for these tests is App.
     */
    private final App app = (App) context;
    /**
     * Built with the test instance, and JUnit makes a new instance for each test, so every test
     * gets its own gateway.
     */
    private final StandIn gateway = new StandIn(context);
    private ClientBLLCore core;
    private ActivityWelcome welcome;
    private TextView btnLogin;

    @Before
    public void setUp() throws Exception {
        // The gateway must be running before a core is made and signed in, and the core must be
        // signed in before App receives it, so the root screen finds a live session.
        gateway.start();
        core = gateway.core();
        gateway.signIn(core, "alice", "secret1");
        app.setClientCore(core);
    }

    @After
    public void tearDown() throws Exception {
        // App's core can differ from core, because the restart test starts a new one, or be null,
        // so it is stopped separately from core.
        if (app.getClientCore() != null) {
            app.getClientCore().stop();
        }
        core.stop();
        gateway.stop();
    }

    /** The phone root, which signs in by itself; with button, until the header button shows it. */
    private void openApp(final String button) throws Exception {
        // setup() takes the activity through create, start and resume, which starts the automatic
        // sign-in.
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        btnLogin = (TextView) welcome.findViewById(R.id.btnLogin);
        // A null button skips the wait; loginScreen waits for a started activity instead of header
        // text.
        if (button != null) {
            gateway.until("button " + button, () -> button.equals(btnLogin.getText().toString()));
        }
    }

    /** As after a log-out: no stored user and no session, so the root opens the login screen. */
    private ActivityFrame loginScreen() throws Exception {
        // With no stored userName and a stopped core, the root has nothing to sign in with and
        // starts the login screen.
        Config.remove(context, "userName");
        core.stop();
        openApp(null);
        // peek leaves the intent queued, so the manual-login test can still take it with
        // getNextStartedActivity and return a result for it.
        gateway.until("the login screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals("登录", btnLogin.getText().toString());
        Intent intent = shadowOf(welcome).peekNextStartedActivity();
        assertEquals(FragmentLogin.class.getName(), intent.getStringExtra("Fragment"));
        // The intent names the fragment in its "Fragment" extra, so ActivityFrame built from it
        // hosts FragmentLogin.
        return Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();
    }

    /**
     * All three fields are set on each call, so a second attempt overwrites the first.
     */
    private static void type(Activity screen, String name, String password, String phone) {
        ((TextView) screen.findViewById(R.id.txtName)).setText(name);
        ((TextView) screen.findViewById(R.id.txtPassword)).setText(password);
        ((TextView) screen.findViewById(R.id.txtPhone)).setText(phone);
    }

    /** Heartbeat answers the core has seen in time (its check logs 心跳正常). */
    private static int heartbeats() {
        // Counts every matching log line, so callers take a count first and wait for it to grow,
        // e.g. 3 before the click and at least 4 afterwards.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("心跳正常".equals(item.msg)) n++;
        }
        return n;
    }

    private void toast(final String text) throws Exception {
        // Only the latest toast is compared, so consecutive steps must expect different texts to
        // tell one toast from the next.
        gateway.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(final Activity activity, final Class<T> type) throws Exception {
        // find runs once inside the wait and again for the result; both use the same filter.
        gateway.until(type.getSimpleName(), () -> find(activity, type) != null);
        return (T) find(activity, type);
    }

    private static Fragment find(Activity activity, Class<?> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // A fragment with no view yet, or one being removed, is skipped, so a dismissed dialog
            // is never returned.
            if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void manualLoginRefusesAWrongPasswordThenSignsIn() throws Exception {
        ActivityFrame login = loginScreen();
        type(login, "alice", "wrong12", "13800000000");
        // With the wrong password the screen must stay open and the core stay signed out.
        login.findViewById(R.id.btnLogin).performClick();
        toast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(core.isLogin);

        type(login, "alice", "secret1", "13800000000");
        // Counted before the click so only heartbeats of the new session make the count grow.
        final int beats = heartbeats();
        login.findViewById(R.id.btnLogin).performClick();
        gateway.until("the login screen closes", login::isFinishing);
        assertTrue(core.isLogin);
        gateway.until("the heartbeat goes on after the session was stopped", () -> heartbeats() > beats);
        assertEquals(gateway.master("SELECT ID FROM [User] WHERE Name=?", "alice"), String.valueOf(app.userID));
        // Takes the queued login intent and returns a cancel result to the root, which then shows
        // 注销 because the core is signed in.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("注销", btnLogin.getText().toString());
    }

    @Test
    public void registerRefusesAnEmptyFieldAndATakenNameThenAddsTheUser() throws Exception {
        ActivityFrame login = loginScreen();
        login.findViewById(R.id.btnRegist).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FragmentRegister.class.getName(), intent.getStringExtra("Fragment"));
        ActivityFrame register = Robolectric.buildActivity(ActivityFrame.class, intent).setup().get();

        // Pressing add with no rows filled is refused with 请填写完整.
        register.findViewById(R.id.btnAdd).performClick();
        toast("请填写完整");
        // Rows by position: name, password, password again, phone, e-mail. alice already exists
        // from setUp, so the first add is refused.
        String[] rows = {"alice", "secret2", "secret2", "13900000000", "bob@example.org"};
        for (int i = 0; i < rows.length; i++) {
            row(register, i, rows[i]);
        }
        register.findViewById(R.id.btnAdd).performClick();
        toast("用户名已存在");

        // Only the name row changes; the other four rows keep their values.
        row(register, 0, "bob");
        register.findViewById(R.id.btnAdd).performClick();
        toast("注册成功");
        assertTrue(register.isFinishing());
        assertEquals("bob", Config.getString(context, "userName", ""));
        assertEquals("bob,13900000000,bob@example.org", gateway.master("SELECT Name, Phone1, EMail FROM [User] WHERE Name=?", "bob"));
    }

    /** A row of the register list: tap it, type into its DialogEditText, OK. */
    private void row(Activity screen, int position, String text) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // getChildAt needs the row to be laid out, so each of positions 0 to 4 must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        DialogEditText edit = dialog(screen, DialogEditText.class);
        ((EditText) edit.getView().findViewById(R.id.txtText)).setText(text);
        edit.getView().findViewById(R.id.btnOK).performClick();
        // Lets the dialog close and the list refresh before the next row is tapped.
        StandIn.idle(50);
    }

    @Test
    public void logOutForgetsTheUserClosesTheLinkAndOpensLogin() throws Exception {
        // Waits until the automatic sign-in has set the header to 注销.
        openApp("注销");
        btnLogin.performClick();
        DialogConfirm confirm = dialog(welcome, DialogConfirm.class);
        assertEquals("确定注销？", ((TextView) confirm.getView().findViewById(R.id.txtTitle)).getText().toString());
        // Split pieces rise with each ": closed" in the gateway log, so a larger count later means
        // a new close.
        final int closed = gateway.log().split(": closed").length;
        confirm.getView().findViewById(R.id.btnOK).performClick();

        // These checks come right after the click with no wait, so log-out updates the button,
        // config and core before performClick returns.
        assertEquals("登录", btnLogin.getText().toString());
        assertFalse(Config.contains(context, "userName"));
        assertFalse(core.isLogin);
        assertNull(core.client);
        // The gateway sees the close asynchronously, hence the wait.
        gateway.until("the gateway sees the link closed", () -> gateway.log().split(": closed").length > closed);
        assertEquals(FragmentLogin.class.getName(), shadowOf(welcome).getNextStartedActivity().getStringExtra("Fragment"));
    }

    /** The gateway goes away; after the link's retries the root shows 连接失败, its button reads 登录 and login opens. */
    @Test
    public void losingTheGatewayShowsTheFailureAndOpensLogin() throws Exception {
        openApp("注销");
        gateway.stop();
        // TcpClient retries every 2 s; the sixth error in a row (about 10 s) ends the link and tells the resumed root
        toast("连接失败");
        // By the time the toast is seen, the header and core already show the signed-out state.
        assertEquals("登录", btnLogin.getText().toString());
        assertFalse(core.isLogin);
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityFrame.class.getName(), intent.getComponent().getClassName());
        assertEquals(FragmentLogin.class.getName(), intent.getStringExtra("Fragment"));

        // the gateway is back and the same core signs in again: its link starts with a fresh count, so the heartbeat goes on
        gateway.start();
        gateway.signIn(core, "alice", "secret1");
        final int beats = heartbeats();
        gateway.until("the heartbeat after signing in again", () -> heartbeats() > beats);
    }

    @Test
    public void afterARestartTheStoredUserSignsInAndDownloadsTheHome() throws Exception {
        // The device and favourite are created before the restart so they can only reach the new
        // core by download.
        int lamp = gateway.device(core, "Lamp", DeviceTypeEnum.LightGeneral.value(), "00124B0000000301");
        String alice = gateway.master("SELECT ID FROM [User] WHERE Name=?", "alice");
        gateway.insert(core, "Favorite", new String[]{"UserID", "ContentID", "ContentType"}, new Object[]{alice, lamp, "Device"});
        // a restart: no core, no local database, no data version; the user stays stored
        core.stop();
        app.setClientCore(null);
        // Dropping the helper, the database file and DataVersion forces a full download on the
        // next start.
        DbHelperSQLite.destroy();
        context.getDatabasePath("SmartHome.db").delete();
        Config.remove(context, "DataVersion");

        openApp("注销");
        toast("数据更新完成!");
        // The core App started for itself during openApp.
        ClientBLLCore started = app.getClientCore();
        assertNotNull(started.findDevice(lamp));
        assertEquals(alice, String.valueOf(app.userID));
        // Home tiles use view ID 1000 plus the device ID, e.g. lamp 7 gives 1007.
        gateway.until("the user's favourite on the home tab", () -> welcome.findViewById(1000 + lamp) != null);
    }
}

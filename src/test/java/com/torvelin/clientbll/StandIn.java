package com.torvelin.clientbll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.torvelin.bean.LoginResult;
import com.torvelin.bean.User;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.interfaces.DataSyncListener;
import com.torvelin.interfaces.ManageRequestListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.RegisteListener;
import com.torvelin.util.Config;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * 测试用：网关模拟程序（stubs/gateway）作为子进程运行，只监听 127.0.0.1；它的标准输入送物理事件（join、alarm、sensor…）。
 * 家庭数据经应用自己的 Login / Manage 建立：注册、登录、下载数据库，再用 Manage.ReqInsert 添加行（网关推送后本机库也有）。
 * 事件（登录、同步、插入应答、测试自己的监听器）进同一个队列，await 等待时也让主线程 Looper 运行。
 */
public class StandIn {

    public static final String GATEWAY_NO = "GW-TEST";
    /** 手机版 */
    public static final int PHONE = 1;

    /** Login 与 ViewBrightness 等用 SystemClock.sleep 等待；Robolectric 的默认实现只拨快模拟时钟，这里真的等待。 */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final List<String> seen = new ArrayList<String>();
    private final Context context;
    private File stateDir;
    private Process process;
    private Writer stdin;
    private long nextId = 1000;

    public StandIn(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ the process

    /** Starts the stand-in with its command-line options (e.g. "--discovery", "off"); a restart keeps its state. */
    public void start(String... options) throws Exception {
        if (stateDir == null) {
            stateDir = Files.createTempDirectory("gateway-state").toFile();
            context.getDatabasePath("SmartHome.db").delete();
            DbHelperSQLite.destroy();
        }
        StringBuilder classPath = new StringBuilder();
        String testClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        for (String entry : testClassPath.split(File.pathSeparator)) {
            if (!entry.contains("android-all")) {// org.json from its own jar, not Android's
                classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(entry);
            }
        }
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath.toString(),
                "gateway.GatewayStandIn", "--state", stateDir.getPath(), "--gateway-no", GATEWAY_NO));
        command.addAll(Arrays.asList(options));
        // the ports are fixed: another stand-in (a test in another checkout) may still hold them for a while
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.to(new File(stateDir, "gateway.log"))).start();
            while (process.isAlive() && !log().contains("ready:")) {
                Thread.sleep(100);
            }
            if (process.isAlive() || !log().contains("BindException") || System.currentTimeMillis() > deadline) {
                break;
            }
            Thread.sleep(1000);
        }
        stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        awaitLog("ready:");
        Config.putString(context, "discovery_host", "127.0.0.1");
        Config.putString(context, "platform_host", "127.0.0.1");
    }

    /** The gateway restarted: the process again on the same state, with other options. */
    public void restart(String... options) throws Exception {
        kill();
        start(options);
    }

    private void kill() throws Exception {
        if (process != null) {
            process.destroy();
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
            process = null;
        }
    }

    public void stop() throws Exception {
        kill();
        DbHelperSQLite.destroy();
        if (stateDir != null) {
            for (File f : stateDir.listFiles()) {
                f.delete();
            }
            stateDir.delete();
            stateDir = null;// a second stop (a test's own, then tearDown's) finds nothing left to delete
        }
    }

    /** A physical event, one line on the stand-in's standard input. */
    public void event(String line) throws Exception {
        stdin.write(line + "\n");
        stdin.flush();
    }

    /** The stand-in's master SmartHome.db, in its state folder. */
    public File masterDb() {
        return new File(stateDir, "SmartHome.db");
    }

    public String log() {
        try {
            return new String(Files.readAllBytes(new File(stateDir, "gateway.log").toPath()), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    /** Waits until the stand-in's log holds text (the main looper runs meanwhile). */
    public void awaitLog(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!log().contains(text)) {
            if (process == null || !process.isAlive() || System.currentTimeMillis() > deadline) {
                fail("no '" + text + "' in the gateway log:\n" + log());
            }
            idle(100);
        }
    }

    /** The rows of a query on the stand-in's master SmartHome.db (sqlite-jdbc): columns joined by ",", rows by ";". */
    public String master(String sql, Object... args) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite:" + masterDb().getPath());
             java.sql.PreparedStatement query = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                query.setObject(i + 1, args[i]);
            }
            java.sql.ResultSet rs = query.executeQuery();
            while (rs.next()) {
                rows.append(rows.length() == 0 ? "" : ";");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    rows.append(i == 1 ? "" : ",").append(rs.getString(i));
                }
            }
        }
        return rows.toString();
    }

    // ------------------------------------------------------------------ events

    /** Lets the main looper run (posted UI work) for about ms. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next event that starts with prefix (others are kept for the failure message). */
    public String await(String prefix) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event == null) {
                continue;
            }
            seen.add(event);
            if (event.startsWith(prefix)) {
                shadowOf(Looper.getMainLooper()).idle();
                return event;
            }
        }
        fail("no '" + prefix + "' event; seen " + seen + "; gateway log:\n" + log());
        return null;
    }

    /** Waits (the main looper running) until the check holds. */
    public void until(String what, Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > deadline) {
                fail("not reached: " + what + "; seen " + seen + "; gateway log:\n" + log());
            }
            idle(50);
        }
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    // ------------------------------------------------------------------ a home, through the app's Login and Manage

    /** The core's session listeners that feed the event queue: login, sync, table pushes and replies. */
    public ClientBLLCore core() {
        ClientBLLCore core = new ClientBLLCore(context);
        core.Manager.setRegisteListener(new RegisteListener() {
            @Override
            public void onRspRegiste(boolean result, String reason) {
                events.add("registe " + result + " " + reason);
            }
        });
        core.Manager.addManageRequestListener(new ManageRequestListener() {
            @Override
            public void OnReqInsert(Object sender, long id, String table, String columns, String values) {
                events.add("pushed " + table + " " + columns + " " + values);
            }

            @Override
            public void OnReqUpdate(Object sender, long id, String table, String columns, String values, String whereColumns, String whereValues) {
                events.add("pushed update " + table + " " + columns + " " + values);
            }

            @Override
            public void OnReqDelete(Object sender, long id, String table, String whereColumns, String whereValues) {
                events.add("pushed delete " + table + " " + whereColumns + " " + whereValues);
            }
        });
        core.Manager.addManageResponseListener(new ManageResponseListener() {
            @Override
            public void onRspInsert(Object sender, long id, boolean result, String reason) {
                events.add("insert " + id + " " + result + " " + reason);
            }

            @Override
            public void onRspUpdate(Object sender, long id, boolean result, String reason) {
                events.add("update " + id + " " + result + " " + reason);
            }

            @Override
            public void onRspDelete(Object sender, long id, boolean result, String reason) {
                events.add("delete " + id + " " + result + " " + reason);
            }
        });
        core.Manager.setDataSyncListener(new DataSyncListener() {
            @Override
            public void OnRspDataSyncFileHandle(String name, int fileLen, String gateway) {
            }

            @Override
            public void OnRspDataSyncDataHandle(int index, byte[] data, String gateway) {
            }

            @Override
            public void OnRspDataSyncProgressHandle(int progress, String msg, String gateway) {
                if (progress == 100 || progress < 0) {
                    events.add("sync " + progress + " " + msg);
                }
            }
        });
        return core;
    }

    /**
     * Registers the user (as FragmentRegister: on the connection whose login failed), stores it as the app's user,
     * signs in and downloads the home database (as FragmentConnect); the core is then logged in with its device cache.
     */
    public void signIn(final ClientBLLCore core, String name, String password) throws Exception {
        assertEquals("registe true ", register(core, name, password));
        storeUser(name, password);
        login(core).login();
        int version = Integer.parseInt(await("success").substring("success ".length()));
        core.Manager.ReqDataSync();
        assertEquals("sync 100 ", await("sync"));
        Config.putInt(context, "DataVersion", version);
        core.refreshDeviceList();
    }

    /** As FragmentRegister: connects, and on the login's answer sends the registration; the "registe" event. */
    public String register(final ClientBLLCore core, String name, String password) throws Exception {
        final User user = new User();
        user.setName(name);
        user.setPassword(password);
        user.setPhone1("13800000000");
        user.seteMail(name + "@example.org");
        new Login(context, PHONE, core, new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                core.Manager.reqRegister(user);
            }

            @Override
            public void onLoginFailure(int code, String message, boolean gatewayChanged) {
                core.Manager.reqRegister(user);
            }

            @Override
            public void onReqDatabase() {
            }
        }).login();
        return await("registe");
    }

    /** The app's stored user, which Login signs in with. */
    public void storeUser(String name, String password) {
        Config.putString(context, "userName", name);
        Config.putString(context, "userPassword", password);
        Config.putString(context, "userPhone", "13800000000");
    }

    /** A phone Login whose answer is an event: "success VERSION" or "failure CODE MESSAGE". */
    public Login login(ClientBLLCore core) {
        return new Login(context, PHONE, core, new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                events.add("success " + loginResult.getDataVersion());
            }

            @Override
            public void onLoginFailure(int code, String message, boolean gatewayChanged) {
                events.add("failure " + code + " " + message);
            }

            @Override
            public void onReqDatabase() {
            }
        });
    }

    /** A row through Manage.ReqInsert (the gateway pushes it, then answers); the ID the gateway gave it. */
    public int insert(ClientBLLCore core, String table, String[] columns, Object[] values) throws Exception {
        long id = nextId++;
        core.Manager.ReqInsert(id, table, columns, values);
        String pushed = await("pushed " + table + " ");
        assertEquals("insert " + id + " true ", await("insert " + id + " "));
        String[] parts = pushed.split(" ");
        return Integer.parseInt(parts[3].split(",")[0]);
    }

    /** A Device row of the given type in room 0. */
    public int device(ClientBLLCore core, String name, int typeId, String mac) throws Exception {
        return device(core, name, typeId, 0, mac);
    }

    /** A Device row of the given type in the given room. */
    public int device(ClientBLLCore core, String name, int typeId, int room, String mac) throws Exception {
        return insert(core, "Device", new String[]{"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "RoomID", "Status", "IconPath"},
                new Object[]{name, mac, mac.substring(12), 1, typeId, room, "Close", "icon.png"});
    }
}

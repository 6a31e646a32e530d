package com.torvelin.clientbll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemClock;

import com.torvelin.bean.Device;
import com.torvelin.bean.LoginResult;
import com.torvelin.bean.Room;
import com.torvelin.bean.User;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.interfaces.DataSyncListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.RegisteListener;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.managebll.UserBLL;
import com.torvelin.util.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * 登录、注册、数据同步和平台登录，经应用自己的 Login / ClientBLLCore / Manage 连到网关模拟程序（stubs/gateway，
 * 在子进程里运行，只监听 127.0.0.1）。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = GatewayLoginTest.ShadowRealSleep.class)
public class GatewayLoginTest {

    /** 手机版 */
    private static final int PHONE = 1;
    private static final String GATEWAY_NO = "GW-TEST";

    /**
     * Login 发现网关时每 300 ms 发一次查询；Robolectric 的 SystemClock.sleep 只拨快模拟时钟，这里让它真的等待。
     */
    @Implements(SystemClock.class)
    public static class ShadowRealSleep extends ShadowPausedSystemClock {
        @org.robolectric.annotation.Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final List<String> seen = new ArrayList<String>();
    private File stateDir;
    private Process gateway;
    private File gatewayLog;
    private int starts = 0;
    private ClientBLLCore core;

    @Before
    public void setUp() throws Exception {
        stateDir = Files.createTempDirectory("gateway-state").toFile();
        startGateway();
        Config.putString(context, "discovery_host", "127.0.0.1");
        Config.putString(context, "platform_host", "127.0.0.1");
        context.getDatabasePath("SmartHome.db").delete();
        DbHelperSQLite.destroy();
        core = new ClientBLLCore(context);
        core.Manager.setRegisteListener(new RegisteListener() {
            @Override
            public void onRspRegiste(boolean result, String reason) {
                events.add("registe " + result + " " + reason);
            }
        });
        core.Manager.addManageResponseListener(new ManageResponseListener() {
            @Override
            public void onRspInsert(Object sender, long id, boolean result, String reason) {
                events.add("insert " + id + " " + result + " " + reason);
            }

            @Override
            public void onRspUpdate(Object sender, long id, boolean result, String reason) {
            }

            @Override
            public void onRspDelete(Object sender, long id, boolean result, String reason) {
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
    }

    @After
    public void tearDown() throws Exception {
        core.stop();
        stopGateway();
        DbHelperSQLite.destroy();
        File[] files = stateDir.listFiles();
        for (File f : files) {
            f.delete();
        }
        stateDir.delete();
    }

    @Test
    public void signInWithTheStoredUserAndFailWithAWrongPassword() throws Exception {
        register("alice", "secret1");
        storeUser("alice", "secret1");
        login();
        String success = await("success");
        assertEquals("success 2", success);// 版本 1，注册 +1
        assertTrue(core.isLogin);
        assertTrue(core.isLanConnected);
        assertEquals(GATEWAY_NO, Config.getString(context, "gateway_no", ""));

        User wrong = new User();
        wrong.setName("alice");
        wrong.setPassword("secret2");
        new Login(context, PHONE, core, recorder()).login(wrong);
        assertEquals("failure 6 密码错误", await("failure"));
    }

    @Test
    public void registerAUserOnce() throws Exception {
        assertEquals("registe true ", register("bob", "secret1"));
        assertEquals("registe false 用户名已存在", register("bob", "other"));
    }

    @Test
    public void downloadTheHomeDatabaseThenMirrorAChange() throws Exception {
        register("alice", "secret1");
        // 网关上先有一台设备（请求发在注册用的连接上；本机还没有数据库，推送被忽略）
        core.Manager.ReqInsert(41, "Device", new String[]{"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "Status", "IconPath"},
                new Object[]{"Lamp", "00124B0001020304", "0001", 1, 1, "Close", "light.png"});
        assertEquals("insert 41 true ", await("insert"));

        storeUser("alice", "secret1");
        login();
        int version = Integer.parseInt(await("success").substring("success ".length()));
        assertEquals(3, version);
        core.Manager.ReqDataSync();
        assertEquals("sync 100 ", await("sync"));
        Config.putInt(context, "DataVersion", version);// FragmentConnect 在同步完成时保存

        assertTrue(context.getDatabasePath("SmartHome.db").exists());
        ArrayList<Device> devices = new DeviceBLL(context).GetDevices();
        assertEquals(1, devices.size());
        assertEquals("Lamp", devices.get(0).getName());
        assertNotNull(new UserBLL(context).get("alice"));

        // 本机的修改：网关写入后推送给所有客户端，本机的 GenericManage 写入 SmartHome.db
        core.Manager.ReqInsert(42, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Kitchen", 0});
        assertEquals("insert 42 true ", await("insert"));
        ArrayList<Room> rooms = new RoomBLL(context).GetRooms();
        assertEquals(1, rooms.size());
        assertEquals("Kitchen", rooms.get(0).getName());
        assertEquals(version + 1, Config.getInt(context, "DataVersion", -100));
    }

    @Test
    public void withoutAnswerToDiscoveryThePlatformSignInReachesTheWorkServer() throws Exception {
        register("carol", "secret1");
        core.client.Stop();
        stopGateway();
        startGateway("--discovery", "off");// 网关不在局域网里
        storeUser("carol", "secret1");
        login();
        assertEquals("success 2", await("success"));
        assertTrue(core.isRemote);

        core.Manager.ReqDataSync4Platform();// 十六进制数据块
        assertEquals("sync 100 ", await("sync"));
        assertNotNull(new UserBLL(context).get("carol"));
    }

    // ------------------------------------------------------------------

    /** 同 FragmentRegister：没有登录用户时先连网关，在登录失败的回调里发注册请求 */
    private String register(String name, String password) throws Exception {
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

    private void storeUser(String name, String password) {
        Config.putString(context, "userName", name);
        Config.putString(context, "userPassword", password);
        Config.putString(context, "userPhone", "13800000000");
    }

    private void login() {
        new Login(context, PHONE, core, recorder()).login();
    }

    private LoginListener recorder() {
        return new LoginListener() {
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
        };
    }

    /** The next event that starts with prefix (others are kept for the failure message). */
    private String await(String prefix) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            String event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (event == null) {
                break;
            }
            seen.add(event);
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        fail("no '" + prefix + "' event; seen " + seen + "; gateway log:\n" + gatewayLogs());
        return null;
    }

    // ------------------------------------------------------------------ the stand-in in a child process

    private void startGateway(String... extra) throws Exception {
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
        command.addAll(Arrays.asList(extra));
        gatewayLog = new File(stateDir, "gateway-" + (++starts) + ".log");
        gateway = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.to(gatewayLog)).start();
        long deadline = System.currentTimeMillis() + 20000;
        while (!gatewayLog.exists() || !new String(Files.readAllBytes(gatewayLog.toPath()), StandardCharsets.UTF_8).contains("ready:")) {
            if (!gateway.isAlive() || System.currentTimeMillis() > deadline) {
                fail("gateway stand-in did not start:\n" + gatewayLogs());
            }
            Thread.sleep(100);
        }
    }

    private void stopGateway() throws Exception {
        if (gateway != null) {
            gateway.destroy();
            if (!gateway.waitFor(5, TimeUnit.SECONDS)) {
                gateway.destroyForcibly().waitFor();
            }
            gateway = null;
        }
    }

    private String gatewayLogs() {
        try {
            StringBuilder all = new StringBuilder();
            File[] files = stateDir.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().endsWith(".log")) {
                    all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
            return all.toString();
        } catch (Exception ex) {
            return ex.toString();
        }
    }
}

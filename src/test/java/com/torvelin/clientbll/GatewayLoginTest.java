package com.torvelin.clientbll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvelin.bean.Device;
import com.torvelin.bean.Room;
import com.torvelin.bean.User;
import com.torvelin.managebll.DeviceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.managebll.UserBLL;
import com.torvelin.util.Config;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 登录、注册、数据同步和平台登录，经应用自己的 Login / ClientBLLCore / Manage 连到网关模拟程序（stubs/gateway，
 * 在子进程里运行，只监听 127.0.0.1）。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class GatewayLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StandIn gateway = new StandIn(context);
    private ClientBLLCore core;

    @Before
    public void setUp() throws Exception {
        gateway.start();
        core = gateway.core();
    }

    @After
    public void tearDown() throws Exception {
        core.stop();
        gateway.stop();
    }

    @Test
    public void signInWithTheStoredUserAndFailWithAWrongPassword() throws Exception {
        gateway.register(core, "alice", "secret1");
        gateway.storeUser("alice", "secret1");
        gateway.login(core).login();
        String success = gateway.await("success");
        assertEquals("success 2", success);// 版本 1，注册 +1
        assertTrue(core.isLogin);
        assertTrue(core.isLanConnected);
        assertEquals(StandIn.GATEWAY_NO, Config.getString(context, "gateway_no", ""));

        User wrong = new User();
        wrong.setName("alice");
        wrong.setPassword("secret2");
        gateway.login(core).login(wrong);
        assertEquals("failure 6 密码错误", gateway.await("failure"));
    }

    @Test
    public void registerAUserOnce() throws Exception {
        assertEquals("registe true ", gateway.register(core, "bob", "secret1"));
        assertEquals("registe false 用户名已存在", gateway.register(core, "bob", "other"));
    }

    @Test
    public void downloadTheHomeDatabaseThenMirrorAChange() throws Exception {
        gateway.register(core, "alice", "secret1");
        // 网关上先有一台设备（请求发在注册用的连接上；本机还没有数据库，推送被忽略）
        core.Manager.ReqInsert(41, "Device", new String[]{"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "Status", "IconPath"},
                new Object[]{"Lamp", "00124B0001020304", "0001", 1, 1, "Close", "light.png"});
        assertEquals("insert 41 true ", gateway.await("insert"));

        gateway.storeUser("alice", "secret1");
        gateway.login(core).login();
        int version = Integer.parseInt(gateway.await("success").substring("success ".length()));
        assertEquals(3, version);
        core.Manager.ReqDataSync();
        assertEquals("sync 100 ", gateway.await("sync"));
        Config.putInt(context, "DataVersion", version);// FragmentConnect 在同步完成时保存

        assertTrue(context.getDatabasePath("SmartHome.db").exists());
        ArrayList<Device> devices = new DeviceBLL(context).GetDevices();
        assertEquals(1, devices.size());
        assertEquals("Lamp", devices.get(0).getName());
        assertNotNull(new UserBLL(context).get("alice"));

        // 本机的修改：网关写入后推送给所有客户端，本机的 GenericManage 写入 SmartHome.db
        core.Manager.ReqInsert(42, "Room", new String[]{"Name", "IsDefault"}, new Object[]{"Kitchen", 0});
        assertEquals("insert 42 true ", gateway.await("insert"));
        ArrayList<Room> rooms = new RoomBLL(context).GetRooms();
        assertEquals(1, rooms.size());
        assertEquals("Kitchen", rooms.get(0).getName());
        assertEquals(version + 1, Config.getInt(context, "DataVersion", -100));
    }

    @Test
    public void withoutAnswerToDiscoveryThePlatformSignInReachesTheWorkServer() throws Exception {
        gateway.register(core, "carol", "secret1");
        core.client.Stop();
        gateway.restart("--discovery", "off");// 网关不在局域网里
        gateway.storeUser("carol", "secret1");
        gateway.login(core).login();
        assertEquals("success 2", gateway.await("success"));
        assertTrue(core.isRemote);

        core.Manager.ReqDataSync4Platform();// 十六进制数据块
        assertEquals("sync 100 ", gateway.await("sync"));
        assertNotNull(new UserBLL(context).get("carol"));
    }
}

package com.torvelin.clientbll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvelin.bean.User;
import com.torvelin.managebll.UserBLL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 平台登录和平台数据同步，经应用自己的 Login / ClientBLLCore / Manage 连到网关模拟程序（stubs/gateway，
 * 在子进程里运行，只监听 127.0.0.1）。局域网的登录、注册和同步在界面测试里（PhoneSignInScreensTest）。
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
    public void withoutAnswerToDiscoveryThePlatformSignInReachesTheWorkServer() throws Exception {
        gateway.register(core, "carol", "secret1");
        // Stops the client connection used for registration before the gateway process is replaced
        // by the restart.
        core.client.Stop();
        gateway.restart("--discovery", "off");// 网关不在局域网里
        gateway.storeUser("carol", "secret1");
        gateway.login(core).login();
        assertEquals("success 2", gateway.await("success"));
        assertTrue(core.isRemote);

        core.Manager.ReqDataSync4Platform();// 十六进制数据块
        // Only a progress of 100 or below 0 becomes an event, so "sync 100 " with an empty message
        // marks a finished sync.
        assertEquals("sync 100 ", gateway.await("sync"));
        assertNotNull(new UserBLL(context).get("carol"));

        // 已连上工作服务器时再查询：应答经 Control 交给它的监听者
        core.mController.setRegisterLoginListener(server -> gateway.events.add("work server " + server.getHost() + ":" + server.getPort()));
        User carol = new User();
        carol.setName("carol");
        carol.setPassword("secret1");
        core.Manager.ReqLoginPlatfrom(carol);
        assertEquals("work server 127.0.0.1:10001", gateway.await("work server"));
    }
}

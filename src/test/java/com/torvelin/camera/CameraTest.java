package com.torvelin.camera;

import android.content.Context;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Camera's login against the camera SDK stand-ins (stubs/com/company). Preview, PTZ, sound and the
 * P2P login are in com.client.fragment.FragmentCameraTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private Camera camera;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Camera.nStreaMask = 0;
        camera = new Camera(new SurfaceView(context));
        camera.setListener(new CameraListener() {
            @Override
            public void onCameraMessage(String message) {
                messages.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        camera.logout();
    }

    // 登录后在自己的线程里读码流能力: 旧查询不通时经 ToolKits.GetDevConfig
    @Test
    public void loginByIpReadsTheStreamCapability() throws Exception {
        assertTrue(camera.login_IP("admin", "admin123", "192.168.1.108", 37777, 0));
        assertTrue(messages.contains("登陆成功"));
        for (int i = 0; i < 100 && Camera.nStreaMask == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, Camera.nStreaMask);
    }

    @Test
    public void loginWithoutAddressFails() {
        assertFalse(camera.login_IP("admin", "admin123", "", 37777, 0));
        assertTrue(messages.contains("登陆失败"));
    }
}

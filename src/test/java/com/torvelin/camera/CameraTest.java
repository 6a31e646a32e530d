package com.torvelin.camera;

import android.content.Context;
import android.view.SurfaceView;

import com.torvelin.clientbll.StandIn;
import com.torvelin.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Camera's failed logins against the camera SDK and P2P proxy stand-ins (stubs/com/company, stubs/native). The login, preview, PTZ,
 * sound and the P2P login are in com.client.fragment.FragmentCameraTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private Camera camera;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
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

    /** logout() while the P2P login still waits for the device (no serial: never online) ends that login. */
    @Test
    @org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
    public void logoutDuringTheP2PLoginEndsIt() throws Exception {
        Config.putString(RuntimeEnvironment.getApplication(), "p2p_host", "127.0.0.1");
        FutureTask<Boolean> login = new FutureTask<>(() -> camera.login_P2P("admin", "admin123", "", 37777, 0));
        new Thread(login).start();
        Thread.sleep(1000);
        camera.logout();
        assertFalse(login.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void loginWithoutAddressFails() {
        assertFalse(camera.login_IP("admin", "admin123", "", 37777, 0));
        assertTrue(messages.contains("登陆失败"));
    }
}

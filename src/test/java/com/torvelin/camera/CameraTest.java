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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Camera's failed login against the camera SDK stand-ins (stubs/com/company). The login, preview, PTZ,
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

    @Test
    public void loginWithoutAddressFails() {
        assertFalse(camera.login_IP("admin", "admin123", "", 37777, 0));
        assertTrue(messages.contains("登陆失败"));
    }
}

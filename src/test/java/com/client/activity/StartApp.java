package com.client.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README "Start"): the gateway stand-in as a child process on 127.0.0.1, then the launcher ActivityWelcome
 * under Robolectric with the hosts set to 127.0.0.1; after its sign-in attempt it prints the texts the screen shows
 * and writes a PNG of the window to target/start-NAME.png. Not part of `mvn test` (surefire excludes it); run by name:
 * -Dtest=StartApp (all three), -Dtest=StartApp#phone, #phoneWithoutUser, #television.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.RealSleep.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final StandIn gateway = new StandIn(app);

    @Before
    public void setUp() throws Exception {
        gateway.start();// also points discovery_host and platform_host at 127.0.0.1
        com.torvelin.util.Config.putString(app, "p2p_host", "127.0.0.1");
        com.torvelin.util.Config.putString(app, "smtp_host", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        if (app.getClientCore() != null) {
            app.getClientCore().stop();
        }
        gateway.stop();
    }

    /** The phone with a stored user the stand-in knows: it signs in by itself and shows the main tabs. */
    @Test
    public void phone() throws Exception {
        ClientBLLCore seed = gateway.core();
        gateway.signIn(seed, "alice", "secret1");// the stand-in's user, stored as the app's user
        seed.stop();
        show("phone");
    }

    /** The phone without a stored user: the sign-in fails and the login screen opens. */
    @Test
    public void phoneWithoutUser() throws Exception {
        show("phoneWithoutUser");
    }

    /** The set-top box (the television qualifier, App.AppType 3) on a 960x540 dp screen: the launcher with its five buttons. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void television() throws Exception {
        show("television");
    }

    /** Starts the launcher, waits for the end of its sign-in attempt, then prints and draws the screen on top. */
    private void show(String name) throws Exception {
        Activity screen = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        final TextView btnLogin = (TextView) screen.findViewById(R.id.btnLogin);
        if (btnLogin != null) {// phone: the button reads 注销 after the sign-in, 登录 after a failure
            gateway.until("the sign-in attempt", () -> "注销".equals(btnLogin.getText().toString()) || "登录".equals(btnLogin.getText().toString()));
        } else {// set-top box: a toast ends the sign-in (数据更新完成! or the failure)
            gateway.until("the sign-in attempt", () -> ShadowToast.getTextOfLatestToast() != null);
        }
        StandIn.idle(500);
        Intent next = shadowOf(screen).getNextStartedActivity();// the login screen after a failed sign-in
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            StandIn.idle(500);
        }

        List<String> fragments = new ArrayList<String>();
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            fragments.add(f.getClass().getSimpleName());
        }
        List<String> texts = new ArrayList<String>();
        View window = screen.getWindow().getDecorView();
        texts(window, texts);

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = null;// in the build directory, beside test-classes
        for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
            if (entry.endsWith("test-classes")) {
                png = new File(new File(entry).getParentFile(), "start-" + name + ".png");
            }
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + name + ": " + screen.getClass().getSimpleName() + " " + fragments
                + (app.getClientCore() != null && app.getClientCore().isLogin ? ", signed in" : ", not signed in"));
        System.out.println("texts:  " + String.join(" | ", texts));
        System.out.println("toast:  " + ShadowToast.getTextOfLatestToast());
        System.out.println("png:    " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {// an empty field shows its hint
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace("\n", " "));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

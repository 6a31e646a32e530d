/*
 * Drives FragmentCamera inside ActivityFrame and checks outcomes through the on-screen message and
 * the lines the camera SDK logs under the tag "INetSDK". open builds a DVR Device whose remark1
 * chooses IP or P2P login and passes it in the intent's Bundle. awaitMessage polls the main looper
 * until the status text appears. logged finds the first log line that fully matches a regex.
 * tearDown closes any controller still open.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.client.R;
import com.torvelin.clientbll.StandIn;
import com.torvelin.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NVR 实时预览（FragmentCamera → Camera），摄像机 SDK 是 stubs/com/company 的替身，
 * P2P 经 stubs/native 的 libToUProxy.so（target/native，在 java.library.path 上）。
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentCameraTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<ActivityFrame> controller;

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();// stops play and logs out on its own thread
			// Gives the background logout time to run before the next test starts logging.
			Thread.sleep(200);
		}
	}

	/** 按 IP 登录：预览中，云台按下/松开，声音开关 */
	@Test
	public void anIpNvrPlaysAndTakesPtzAndSound() throws Exception {
		// The "IP:" prefix in remark1 selects login by address.
		ActivityFrame activity = open("IP:127.0.0.1");
		awaitMessage(activity, "正在实时预览");

		View up = activity.findViewById(R.id.btnUp);
		// Pressing and then releasing must log one PTZ command with stop=false, then the same
		// command with stop=true.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(logged("SDKPTZControl channel=0 cmd=0 speed=6 stop=false -> true") != null);
		assertTrue(logged("SDKPTZControl channel=0 cmd=0 speed=6 stop=true -> true") != null);

		Button sound = (Button) activity.findViewById(R.id.btnSound);
		// The button text names the action it offers: "静音" while sound is on, "声音" while muted.
		assertEquals("静音", sound.getText().toString());// sound on: the button offers mute
		sound.performClick();
		assertEquals("声音", sound.getText().toString());// muted
		sound.performClick();
		assertEquals("静音", sound.getText().toString());
	}

	/** 按 P2P 序列号：经代理的本地端口（127.0.0.1）登录 */
	@Test
	public void aP2PNvrLogsInThroughTheProxysLocalPort() throws Exception {
		// Points the P2P host at loopback so the proxy tunnel opens locally.
		Config.putString(context, "p2p_host", "127.0.0.1");
		ActivityFrame activity = open("P2P:4E0ABC1234567");
		awaitMessage(activity, "正在实时预览");

		// group(1) captures the local port that the login went through.
		Matcher login = logged("LoginEx 127\\.0\\.0\\.1:(\\d+) user=admin specCap=19 .*");
		assertTrue(login != null);
		// Connecting succeeds only if that port accepts connections; the socket is closed at once.
		new Socket("127.0.0.1", Integer.parseInt(login.group(1))).close();// the tunnel's local end listens
	}

	/** 刚打开就关闭（真实等待）：在 500 ms 的延时内关闭则不再登录；已登录则随后登出，不留下会话 */
	@Test
	@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
	public void aViewClosedBeforeItsLoginLeavesNoSession() throws Exception {
		Intent intent = new Intent(context, ActivityFrame.class);// without a device first: loads the screen's classes, nothing starts
		intent.putExtra("Fragment", FragmentCamera.class.getName());
		// A first build and teardown with no device loads the screen's classes, so the timed open
		// below starts warm.
		Robolectric.buildActivity(ActivityFrame.class, intent).setup().pause().stop().destroy();
		open("IP:127.0.0.1");
		// Closing right after open aims to land inside the fragment's 500 ms delay before login.
		controller.pause().stop().destroy();
		controller = null;
		// A real sleep, because the RealSleep shadow makes Thread.sleep wait in wall time.
		Thread.sleep(1000);
		// login is null when the close came before any login.
		Matcher login = logged("LoginEx .* -> (\\d+)");
		// Polls up to 40 × 100 ms = 4 s for a logout of that same login handle.
		for (int i = 0; i < 40 && login != null && logged("Logout " + login.group(1) + " -> true") == null; i++) {
			Thread.sleep(100);
		}
		// Passes if no login happened, or if the logged-in handle was later logged out.
		assertTrue(login == null || logged("Logout " + login.group(1) + " -> true") != null);
	}

	/**
	 * Builds a DVR device with endpoint 37777 and the given remark1, passed as arg_Bean inside the
	 * "Bundle" extra. The controller is kept in a field so the tests and tearDown can close it.
	 */
	private ActivityFrame open(String remark1) {
		Device nvr = new Device();
		nvr.setName("NVR");
		nvr.setDevType(DeviceTypeEnum.DVR);
		nvr.setMac("admin");
		nvr.setVir("admin123");
		nvr.setRemark1(remark1);
		nvr.setEndpoint(37777);
		nvr.setFloorNO(1);
		Bundle args = new Bundle();
		args.putSerializable(FragmentCamera.arg_Bean, nvr);
		Intent intent = new Intent(context, ActivityFrame.class);
		intent.putExtra("Fragment", FragmentCamera.class.getName());
		intent.putExtra("Bundle", args);
		controller = Robolectric.buildActivity(ActivityFrame.class, intent).setup();
		return controller.get();
	}

	private static void awaitMessage(ActivityFrame activity, String expected) throws Exception {
		TextView message = (TextView) activity.findViewById(R.id.txtMessage);
		// Up to 200 rounds of 50 ms, about 10 s; each idle runs the UI updates posted from
		// background threads.
		for (int i = 0; i < 200 && !expected.contentEquals(message.getText()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The final assertEquals reports the last text shown if the wait timed out.
		assertEquals(expected, message.getText().toString());
	}

	/**
	 * matches() needs the whole message to match, so callers append .* where trailing text may
	 * follow. The first match in log order is returned.
	 */
	private static Matcher logged(String regex) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INetSDK")) {
			Matcher m = Pattern.compile(regex).matcher(item.msg);
			if (m.matches()) {
				return m;
			}
		}
		return null;
	}
}

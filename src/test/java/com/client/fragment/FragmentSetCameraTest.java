package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvelin.bean.LoginResult;
import com.torvelin.bean.User;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.Login;
import com.torvelin.clientbll.LoginListener;
import com.torvelin.database.DbHelperSQLite;
import com.torvelin.interfaces.DataSyncListener;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.RegisteListener;
import com.torvelin.util.Config;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * 任务 52：NVR 设置里扫码填序列号（FragmentSetCamera → CaptureActivity 的 "result"），连网关模拟程序（stubs/gateway，子进程）。
 * 扫码用的图片文件代替摄像头（CaptureActivity.KEY_IMAGE）。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = FragmentSetCameraTest.ShadowRealSleep.class)
public class FragmentSetCameraTest {

	/** 登录发现网关用 SystemClock.sleep：让它真的等待 */
	@Implements(SystemClock.class)
	public static class ShadowRealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private final App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
	private final Context context = app;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private File stateDir;
	private Process gateway;
	private ClientBLLCore core;
	private Activity activity;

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
				events.add("registe " + result);
			}
		});
		core.Manager.addManageResponseListener(new ManageResponseListener() {
			@Override
			public void onRspInsert(Object sender, long id, boolean result, String reason) {
				events.add("insert " + id + " " + result);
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
					events.add("sync " + progress);
				}
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		if (activity != null) {
			activity.finish();
		}
		core.stop();
		if (gateway != null) {
			gateway.destroy();
			if (!gateway.waitFor(5, TimeUnit.SECONDS)) {
				gateway.destroyForcibly().waitFor();
			}
		}
		DbHelperSQLite.destroy();
		for (File f : stateDir.listFiles()) {
			f.delete();
		}
		stateDir.delete();
	}

	/** P2P 模式的 NVR：点序列号 → 扫码 → 网关库的 Remark1 为 "P2P:<序列号>" */
	@Test
	public void aScannedSerialReachesTheDeviceRow() throws Exception {
		register();
		core.Manager.ReqInsert(101, "Device",
				new String[]{"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "Status", "IconPath", "Remark1", "FloorNO"},
				new Object[]{"NVR", "admin", "admin123", 37777, 38, "Open", "icon_camera.png", "P2P:", 1});
		assertEquals("insert 101 true", await("insert"));
		signInAndSync();
		int nvr = Integer.parseInt(gatewayQuery("select ID from Device where Name='NVR'"));

		Bundle args = new Bundle();
		args.putInt("deviceID", nvr);
		Intent intent = new Intent(context, ActivitySettingEditBase.class);
		intent.putExtra("Title", "硬盘录像机");
		intent.putExtra("Fragment", FragmentSetCamera.class.getName());
		intent.putExtra("Bundle", args);
		activity = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
		idle();

		activity.findViewById(R.id.layout_serial).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		File image = new File(context.getFilesDir(), "scan.png");
		writeQrCode("4E0ABC1234567", image);
		Config.putString(context, CaptureActivity.KEY_IMAGE, image.getPath());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		idle();
		shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		String remark = null;
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline && !"P2P:4E0ABC1234567".equals(remark)) {
			Thread.sleep(50);
			idle();
			remark = gatewayQuery("select Remark1 from Device where ID=" + nvr);
		}
		assertEquals("P2P:4E0ABC1234567", remark);
	}

	// ------------------------------------------------------------------

	private static void writeQrCode(String text, File file) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ImageIO.write(picture, "png", file);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String gatewayQuery(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(stateDir, "SmartHome.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor cursor = db.rawQuery(sql, null);
			String value = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			return value;
		} finally {
			db.close();
		}
	}

	/** 同 FragmentRegister：登录失败的回调里注册 */
	private void register() throws Exception {
		final User user = new User();
		user.setName("alice");
		user.setPassword("secret1");
		user.setPhone1("13800000000");
		user.seteMail("alice@example.org");
		new Login(context, 1, core, new LoginListener() {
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
		assertEquals("registe true", await("registe"));
	}

	/** 同 FragmentConnect：登录，下载网关的库，App 持有 ClientBLLCore */
	private void signInAndSync() throws Exception {
		Config.putString(context, "userName", "alice");
		Config.putString(context, "userPassword", "secret1");
		Config.putString(context, "userPhone", "13800000000");
		new Login(context, 1, core, new LoginListener() {
			@Override
			public void onLoginSuccess(LoginResult loginResult) {
				events.add("success " + loginResult.getDataVersion());
			}

			@Override
			public void onLoginFailure(int code, String message, boolean gatewayChanged) {
				events.add("failure " + message);
			}

			@Override
			public void onReqDatabase() {
			}
		}).login();
		int version = Integer.parseInt(await("success").substring("success ".length()));
		core.Manager.ReqDataSync();
		assertEquals("sync 100", await("sync"));
		Config.putInt(context, "DataVersion", version);
		core.refreshDeviceList();
		app.setClientCore(core);
	}

	private String await(String prefix) throws Exception {
		List<String> seen = new ArrayList<String>();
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
		fail("no '" + prefix + "' event; seen " + seen + "\n" + gatewayLog());
		return null;
	}

	private void startGateway() throws Exception {
		StringBuilder classPath = new StringBuilder();
		String testClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : testClassPath.split(File.pathSeparator)) {
			if (!entry.contains("android-all")) {// org.json from its own jar
				classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(entry);
			}
		}
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath.toString(),
				"gateway.GatewayStandIn", "--state", stateDir.getPath(), "--gateway-no", "GW-TEST"));
		File log = new File(stateDir, "gateway.log");
		gateway = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.to(log)).start();
		long deadline = System.currentTimeMillis() + 20000;
		while (!log.exists() || !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ready:")) {
			if (!gateway.isAlive() || System.currentTimeMillis() > deadline) {
				fail("gateway stand-in did not start:\n" + gatewayLog());
			}
			Thread.sleep(100);
		}
	}

	private String gatewayLog() {
		try {
			return new String(Files.readAllBytes(new File(stateDir, "gateway.log").toPath()), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			return ex.toString();
		}
	}
}

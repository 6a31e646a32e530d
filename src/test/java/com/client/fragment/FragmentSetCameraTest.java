/*
 * Drives the camera settings screen inside ActivitySettingEditBase against a gateway run by the
 * test, and checks the gateway's Device table after each user action. Each test signs in, installs
 * the core on the App, and opens the screen with a deviceID argument: an existing row's ID, or -1
 * for a new one. It then clicks rows and answers dialogs on the main looper, and reads the results
 * back from the gateway with polling queries. The scan test encodes a QR image with ZXing and
 * hands the capture screen's result back by hand. setUp starts the gateway before taking its core,
 * and tearDown finishes the activity, then stops the core and then the gateway.
 */
package com.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.client.activity.ActivitySettingEditBase;
import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.StandIn;
import com.torvelin.util.Config;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * NVR 设置里扫码填序列号（FragmentSetCamera → CaptureActivity 的 "result"），连网关模拟程序（stubs/gateway，子进程）。
 * 扫码用的图片文件代替摄像头（CaptureActivity.KEY_IMAGE）。
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandIn.RealSleep.class)
public class FragmentSetCameraTest {

	/**
	 * Cast to App so the test can install the signed-in core with setClientCore before any screen
	 * is built.
	 */
	private final App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
	private final Context context = app;
	/**
	 * A field initializer, so each test instance gets its own gateway; setUp and tearDown pair its
	 * start and stop.
	 */
	private final StandIn gateway = new StandIn(context);
	private ClientBLLCore core;
	/**
	 * Holds the screen under test so tearDown can finish it; it stays null if a test fails before
	 * building one.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		gateway.start();
		core = gateway.core();
	}

	@After
	public void tearDown() throws Exception {
		if (activity != null) {
			activity.finish();
		}
		core.stop();
		gateway.stop();
	}

	/** P2P 模式的 NVR：点序列号 → 扫码 → 网关库的 Remark1 为 "P2P:<序列号>" */
	@Test
	public void aScannedSerialReachesTheDeviceRow() throws Exception {
		gateway.signIn(core, "alice", "secret1");
		app.setClientCore(core);
		// Remark1 starts as "P2P:" with nothing after it, and the scan should append the serial to
		// give "P2P:4E0ABC1234567".
		int nvr = gateway.insert(core, "Device",
				new String[]{"Name", "Mac", "Vir", "EndPoint", "DeviceTypeID", "Status", "IconPath", "Remark1", "FloorNO"},
				new Object[]{"NVR", "admin", "admin123", 37777, 38, "Open", "icon_camera.png", "P2P:", 1});

		Bundle args = new Bundle();
		args.putInt("deviceID", nvr);
		Intent intent = new Intent(context, ActivitySettingEditBase.class);
		intent.putExtra("Title", "硬盘录像机");
		intent.putExtra("Fragment", FragmentSetCamera.class.getName());
		intent.putExtra("Bundle", args);
		// setup() runs create, start and resume; idle then drains the main looper so the
		// fragment's posted work is done before rows are clicked.
		activity = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
		idle();

		activity.findViewById(R.id.layout_serial).performClick();
		// Robolectric records activities started for a result instead of launching them; the
		// recorded intent is checked and then reused to build the capture screen.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		File image = new File(context.getFilesDir(), "scan.png");
		writeQrCode("4E0ABC1234567", image);
		// The capture screen looks up the image path in Config under KEY_IMAGE, so the path is
		// stored before that screen is built.
		Config.putString(context, CaptureActivity.KEY_IMAGE, image.getPath());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		idle();
		// Robolectric does not deliver results between activities, so the capture screen's result
		// code and intent are passed to the settings screen by hand, together with the original
		// request intent.
		shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		// Polls the gateway's database, because the write reaches the gateway asynchronously and a
		// single read right after the result could miss it.
		gateway.until("the serial in Remark1", () -> "P2P:4E0ABC1234567".equals(gateway.master("select Remark1 from Device where ID=?", nvr)));
	}

	/** 添加 NVR（deviceID -1）起名 → 网关的 Device 行；其后 IP、端口、用户名、密码、通道各自改到该行 */
	@Test
	public void aNewNvrAndItsEditsReachTheDeviceRow() throws Exception {
		gateway.signIn(core, "alice", "secret1");
		app.setClientCore(core);
		Bundle args = new Bundle();
		args.putInt("deviceID", -1);
		Intent intent = new Intent(context, ActivitySettingEditBase.class);
		intent.putExtra("Title", "硬盘录像机");
		intent.putExtra("Fragment", FragmentSetCamera.class.getName());
		intent.putExtra("Bundle", args);
		activity = Robolectric.buildActivity(ActivitySettingEditBase.class, intent).setup().get();
		idle();

		edit(R.id.layout_name, "NVR");
		// A new NVR row gets defaults from the screen: Mac and Vir are single spaces, EndPoint is
		// 37777, the type is 38, Status is Open, Remark1 is "IP:" with no address and FloorNO is
		// 1, all joined with '|' by the SQL.
		assertEquals(" | |37777|38|icon_camera.png|Open|IP:|1", gateway.master("select Mac||'|'||Vir||'|'||EndPoint||'|'||DeviceTypeID"
				+ "||'|'||IconPath||'|'||Status||'|'||Remark1||'|'||FloorNO from Device where Name='NVR'"));
		edit(R.id.layout_ip, "127.0.0.1");
		edit(R.id.layout_port, "37778");
		edit(R.id.layout_user, "admin");
		edit(R.id.layout_password, "admin123");
		edit(R.id.layout_channel, "2");
		// Each edit landed in its own column: the IP follows the "IP:" prefix in Remark1, and the
		// channel went to FloorNO.
		assertEquals("admin|admin123|37778|IP:127.0.0.1|2",
				gateway.master("select Mac||'|'||Vir||'|'||EndPoint||'|'||Remark1||'|'||FloorNO from Device where Name='NVR'"));
	}

	/** 点一行 → 输入框填 text → 确定，等界面提示已保存 */
	private void edit(int row, String text) throws Exception {
		// Clearing toasts first keeps an earlier "已保存" from satisfying the wait below before this
		// edit is saved.
		ShadowToast.reset();
		activity.findViewById(row).performClick();
		idle();
		DialogEditText dialog = null;
		// Keeps the last DialogEditText in the fragment manager's list, so if several exist, the
		// newest one listed is used.
		for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof DialogEditText) {
				dialog = (DialogEditText) f;
			}
		}
		assertNotNull("no input dialog for " + activity.getResources().getResourceEntryName(row), dialog);
		((EditText) dialog.getView().findViewById(R.id.txtText)).setText(text);
		dialog.getView().findViewById(R.id.btnOK).performClick();
		gateway.until("已保存", () -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ------------------------------------------------------------------

	private static void writeQrCode(String text, File file) throws Exception {
		// ZXing returns a 240 by 240 matrix; each set bit becomes a black pixel and each clear bit
		// a white one, giving a PNG that the capture screen can decode.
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
		// Runs every task queued on the paused main looper, so posted UI work is done before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}


}

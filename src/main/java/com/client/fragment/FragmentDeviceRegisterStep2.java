/*
 * Shows a ring and a counter that count from 0 to 60 while the gateway time window is open, then
 * closes the window when the user cancels, the count runs past 60, or a tick finds the screen
 * paused. After the first layout pass measures lay_content, delayRunnable draws the rings and the
 * label and starts countRunnable, which ticks once per second. Each close path stores a fresh
 * command ID in closeSessionID and sends OpenGatewayTimeWindowControl with 0. Only a response
 * carrying that ID reaches handler, which pops the back stack. Devices created meanwhile are
 * announced in a dialog through handlerDeviceCome.
 */
package com.client.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.view.UCCircleView;
import com.torvelin.bean.Device;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.DeviceStatusListener;
import com.torvelin.interfaces.ZigbeeConfigurationListener;
import com.torvelin.util.UtilDimension;

public class FragmentDeviceRegisterStep2 extends BaseFragment implements View.OnClickListener, ZigbeeConfigurationListener, DeviceStatusListener {
	private static final String tag = "DeviceRegisterStep2";

	private View rootView;

	private final Object syncObj = new Object();
	private final Object syncList = new Object();

	private ClientBLLCore clientCore = null;

	/**
	 * Stays -1 until a close request is sent. Replies whose session ID differs are ignored.
	 */
	private long closeSessionID = -1;

	/**
	 * Counts elapsed ticks. The ring sweeps count * 6 degrees, so 60 fills all 360.
	 */
	private int count = 0;

	private Boolean isStop = false;

	private TextView textViewCount;

	private int layContentWidth;
	private int layContentHeight;

	private RelativeLayout layContent = null;

	private UCCircleView circleView;

	private static final int MSG_CLOSE_TIME_WINDOW_RESULT = 0;
	private static final int MSG_PROGRESS = 1;

	/**
	 * onPause sets this and onResume clears it. A pending tick that sees it sends the close
	 * request and stops rescheduling.
	 */
	private boolean isExit = false;

	/**
	 * Both handlers post to the looper of the thread that constructed the fragment, so the
	 * runnables run there.
	 */
	private Handler countHandler = new Handler();
	private Handler delayHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(tag, "onCreate()");

		App app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_device_register_step_2, null, false);

		initView();

		Log.i(tag, "onCreateView()");

		return rootView;
	}

	private void initView() {
		layContent = (RelativeLayout) rootView.findViewById(R.id.lay_content);

		ViewTreeObserver vto = layContent.getViewTreeObserver();
		// lay_content has no size before layout, so the rings are built only once width and height
		// are known.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The listener is removed on its first call; otherwise every relayout would add
				// another pair of rings and another counter.
				layContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				layContentWidth = layContent.getWidth();
				layContentHeight = layContent.getHeight();

				// The view additions are posted rather than done inside the layout callback
				// itself.
				delayHandler.postDelayed(delayRunnable, 0);
			}
		});

		Button btnCancel = (Button) rootView.findViewById(R.id.id_btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i(tag, "onResume()");

		// Listeners are registered on every resume but removed only in onDestroy, so callbacks
		// keep arriving while paused.
		if (clientCore != null) {
			clientCore.Manager.setZigbeeConfigurationListener(this);
			clientCore.mController.addDeviceStatusListener(this);
		}

		isExit = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(tag, "onPause()");

		isExit = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy()");

		if (clientCore != null) {
			clientCore.Manager.setZigbeeConfigurationListener(null);
			clientCore.mController.removeDeviceStatusListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_cancel:
			cancel();
			break;
		}
	}

	private void cancel() {
		// The pending tick is dropped so it cannot send a second close request after this one.
		countHandler.removeCallbacks(countRunnable);

		showProgress(handler);
		// A new command ID is taken so that RspOpenGatewayTimeWindHandle can recognise the reply
		// to this request.
		closeSessionID = clientCore.getCommandID();
		clientCore.Manager.OpenGatewayTimeWindowControl(closeSessionID, 0);
	}

	private void close() {
		getActivity().getFragmentManager().popBackStack();
	}

	private Runnable countRunnable = new Runnable() {
		public void run() {
			// While paused, the close request is sent without a progress display and nothing is
			// rescheduled, so counting ends here.
			if (isExit) {
				closeSessionID = clientCore.getCommandID();
				clientCore.Manager.OpenGatewayTimeWindowControl(closeSessionID, 0);
			} else {
				// This is reached only on the tick after 60 was drawn. At 60 the full ring is
				// shown and the next tick comes 300 ms later with count at 61, which lands here.
				if (count > 60) {
					count = 0;

					showProgress(handler);
					closeSessionID = clientCore.getCommandID();
					clientCore.Manager.OpenGatewayTimeWindowControl(closeSessionID, 0);
				} else {
					textViewCount.setText(count + "");
					circleView.setSweepAngle(count * 6);
					circleView.invalidate();

					if (!isStop) {
						// At 60 the full ring stays on screen for only 300 ms before the close
						// starts.
						if (count == 60) {
							countHandler.postDelayed(this, 300);
						} else {
							countHandler.postDelayed(this, 1000);
						}
						// The increment follows the scheduling, so the next run draws this new
						// value.
						count++;
					}
				}
			}
		}
	};

	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			// This full 360-degree green ring is the background track. The yellow circleView is
			// drawn over it as progress.
			UCCircleView view = new UCCircleView(getActivity());
			view.setSweepAngle(360);
			view.setRadius(UtilDimension.dip2px(getActivity(), 130));
			// The centre comes from the measured size, e.g. a 720 x 1000 px lay_content gives
			// (360, 500).
			view.setCenter(layContentWidth / 2, layContentHeight / 2);
			view.setStrokeWidth(UtilDimension.dip2px(getActivity(), 35));
			view.setRgb(161, 211, 61);
			view.invalidate();
			layContent.addView(view);

			circleView = new UCCircleView(getActivity());
			circleView.setSweepAngle(0);
			circleView.setRadius(UtilDimension.dip2px(getActivity(), 130));
			circleView.setCenter(layContentWidth / 2, layContentHeight / 2);
			circleView.setStrokeWidth(UtilDimension.dip2px(getActivity(), 35));
			circleView.setRgb(255, 204, 0);
			circleView.invalidate();
			layContent.addView(circleView);

			TextView txt = new TextView(getActivity());
			// -1 is MATCH_PARENT. The label fills the container, and setGravity centres the
			// digits.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
			lp.gravity = Gravity.CENTER;
			txt.setLayoutParams(lp);
			txt.setText("0");
			txt.setTextSize(140);
			txt.setGravity(Gravity.CENTER);
			txt.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			txt.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			layContent.addView(txt);
			textViewCount = txt;

			// Counting starts only here because countRunnable dereferences textViewCount and
			// circleView, which are set just above.
			countHandler.postDelayed(countRunnable, 0);
		}
	};

	/**
	 * Both message kinds close the fragment. A false result first shows a toast, and the
	 * MSG_PROGRESS toast also points to the network.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Unboxing a null obj, or a toast without an activity, throws. The exception is
			// printed and swallowed so the looper survives.
			try {
				switch (msg.what) {
				case MSG_PROGRESS:
					if ((Boolean) msg.obj == false)
						Toast.makeText(getActivity(), "关闭时间窗口失败,请检查网络", Toast.LENGTH_LONG).show();

					close();
					break;
				case MSG_CLOSE_TIME_WINDOW_RESULT:
					if ((Boolean) msg.obj == false)
						Toast.makeText(getActivity(), "关闭时间窗口失败", Toast.LENGTH_LONG).show();

					close();
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	});

	/**
	 * msg.obj carries the device name. The dialog shows only a confirm button.
	 */
	private WeakHandler handlerDeviceCome = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			DialogConfirm dialog = new DialogConfirm();
			Bundle bundle = new Bundle(2);
			bundle.putString(dialog.Title, "发现设备 " + msg.obj.toString());
			bundle.putBoolean(dialog.HideCancel, true);
			dialog.setArguments(bundle);
			// A device can arrive while the screen is paused, after its state was saved.
			getFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
			return true;
		}
	});

	@Override
	public void RspOpenGatewayTimeWindHandle(long sessionID, Boolean success, String reason) {
		// Replies to any other session, including open requests, are ignored.
		if(sessionID == closeSessionID) {
			Log.i(tag, "--" + String.format("网关时间窗口响应返回： id = %d, result = %s, reason = %s", sessionID, success, reason));

			hideProgress();

			// The result is handed to handler so that the toast and the back-stack pop run on its
			// looper.
			Message msg = new Message();
			msg.what = MSG_CLOSE_TIME_WINDOW_RESULT;
			msg.obj = success;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RspZigbeeGatewayVersionHandle(long sessionID, String version) {

	}

	@Override
	public void DeviceCreatedNotifyHandle(Device device) {
		System.out.println("---------新上新鲜的设备：" + device.getName());
		// Only the name is forwarded, and the dialog is built on handlerDeviceCome's looper.
		Message msg = handlerDeviceCome.obtainMessage();
		msg.obj = device.getName();
		handlerDeviceCome.sendMessage(msg);
	}

	@Override
	public void DeviceStateChangedHandle(Device device) {

	}

	@Override
	public void DeviceFaultHandle(Device device) {

	}

	@Override
	public void DeviceBatteryHandle(Device device, int battery, int level) {

	}
}

/*
 * Plays a camera's picture into a SurfaceView for a Device passed in the arguments, and sends
 * direction and zoom commands while the matching buttons are held. Login and start of play run on
 * a background thread that afterwards keeps a Looper running. onDestroyView posts stop and logout
 * to that looper, or starts a new thread for them if the looper isn't ready yet. mClosed and
 * mPlayHandler, guarded by the fragment's lock, keep the two sides in step. Text from the camera
 * listener and from the device check reaches mTxtMessage through mHandler.
 */
package com.client.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvelin.bean.Device;
import com.torvelin.camera.Camera;
import com.torvelin.camera.CameraListener;
import com.torvelin.camera.ICamera;
import com.torvelin.client.R;

import java.lang.ref.WeakReference;

public class FragmentCamera extends BaseFragment implements View.OnTouchListener, CameraListener {
    private static final String tag = FragmentCamera.class.getSimpleName();
    public static final String arg_Bean = "Bean";
    private View mRootView;

    private Device mDevice;
    private ICamera mCamera;

    private SurfaceView mSurfaceView;

    private TextView mTxtMessage;

    /**
     * Handler on the play thread's looper, set once the thread has prepared it; null before that.
     * mClosed tells a play thread that has not logged in yet that the view is gone.
     */
    private Handler mPlayHandler;
    private boolean mClosed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_camera, container, false);
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.surfaceView);
        // The surface is drawn above the window and uses a translucent format, so transparent
        // pixels show the views behind it.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        if (getArguments() != null && getArguments().containsKey(arg_Bean))
            mDevice = (Device) getArguments().getSerializable(arg_Bean);

        // The listener is set before any login, so messages raised during login already reach
        // onCameraMessage.
        mCamera = new Camera(mSurfaceView);
        mCamera.setListener(this);

        initView();

        // Login and playback run on a background thread after a 500 ms delay. The thread prepares
        // a Looper so handlers created during login can work. Looper.loop keeps the thread alive
        // until onDestroyView quits its looper. An exception from realplay is logged, and the loop
        // still starts. If the view was closed during the delay, the thread ends without a login.
        if (mDevice != null) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    SystemClock.sleep(500);
                    Looper.prepare();
                    // This block and the one in onDestroyView share the fragment's lock. Either
                    // this thread sees mClosed and never logs in, or mPlayHandler is set before
                    // onDestroyView reads it, so stop and logout always go through one of the two
                    // paths.
                    synchronized (FragmentCamera.this) {
                        if (mClosed) return;
                        mPlayHandler = new Handler();
                    }
                    try {
                        realplay();
                    } catch (Exception ex) {
                        Log.e(tag, "", ex);
                    }
                    Looper.loop();//循环消息队列
                }
            });
            thread.start();
        }

        return mRootView;
    }

    private void initView() {
        TextView txtViewTitle = (TextView) mRootView.findViewById(R.id.txtTitle);
        if (txtViewTitle != null && mDevice != null) txtViewTitle.setText(mDevice.getName());

        View btnBack = mRootView.findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mTxtMessage = (TextView) mRootView.findViewById(R.id.txtMessage);

        int[] btns = new int[]{R.id.btnUp, R.id.btnDown, R.id.btnLeft, R.id.btnRight, R.id.btnZoom1, R.id.btnZoom2};
        for (int btn : btns) {
            View v = mRootView.findViewById(btn);
            if (v != null) v.setOnTouchListener(this);
        }

        // The label is chosen from getVolume after the toggle: a volume above 0 shows "静音", and 0
        // shows "声音".
        final Button btnSound = (Button) mRootView.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCamera.soundControl();
                if (mCamera.getVolume() > 0)
                    btnSound.setText("静音");
                else
                    btnSound.setText("声音");
            }
        });
    }

    /**
     * Only what 1 changes the view, writing the text in obj to mTxtMessage. realplay and
     * onCameraMessage run off this handler's thread and reach the view only through it.
     */
    private MyHandler mHandler = new MyHandler(this);

    static class MyHandler extends Handler {
        WeakReference<FragmentCamera> weakReference;

        MyHandler(FragmentCamera fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentCamera theFragment = weakReference.get();
            if (theFragment == null) return;

            switch (msg.what) {
                case 1:
                    theFragment.mTxtMessage.setText(msg.obj.toString());
                    break;
            }
        }
    }

    private void realplay() {
        // Play needs three non-empty values: mac, vir, and the remark text after the colon. If any
        // is missing, a message is shown instead. A remark containing "." selects login_IP,
        // otherwise login_P2P; both get the floor number minus one as the last argument. Play
        // starts only when the login returns true.
        if (getText(mDevice.getMac()).length() == 0 || getText(mDevice.getVir()).length() == 0 || getRemark(mDevice.getRemark1()).length() == 0) {
            Message message = mHandler.obtainMessage();
            message.what = 1;
            message.obj = "设备信息不完整";
            mHandler.sendMessage(message);
        } else {
            if (mDevice.getRemark1().contains(".")) {
                if (mCamera.login_IP(mDevice.getMac(), mDevice.getVir(), getRemark(mDevice.getRemark1()), mDevice.getEndpoint(), mDevice.getFloorNO() - 1)) {
                    mCamera.startRealPlay();
                    mHandler.sendEmptyMessage(2);
                }
            } else {
                if (mCamera.login_P2P(mDevice.getMac(), mDevice.getVir(), getRemark(mDevice.getRemark1()), mDevice.getEndpoint(), mDevice.getFloorNO() - 1)) {
                    mCamera.startRealPlay();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Null and a single space both become "", so the length check in realplay rejects them.
     */
    private String getText(String text) {
        return (text == null || text.equals(" ")) ? "" : text;
    }

    /**
     * Returns the text after the first colon. For "ab:12" the index is 2 and "12" is returned. For
     * "ab:" the index plus 1 equals the length 3, so "" is returned. With no colon the index is -1
     * and substring(0) returns the whole text.
     */
    private String getRemark(String text) {
        if (text == null) {
            return "";
        } else {
            int index = text.indexOf(":");
            return index + 1 == text.length() ? "" : text.substring(index + 1);
        }
    }

    @Override
    public void onCameraMessage(String msg) {
        Message message = mHandler.obtainMessage();
        message.what = 1;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onDestroyView() {
        Log.e(tag, "onDestroyView");

        // Stop and logout run off the UI thread, stopping playback before logging out. Once the
        // play thread has its looper they run there, after its login and start of play, and then
        // its looper quits; otherwise on a thread of their own.
        Runnable stop = new Runnable() {
            public void run() {
                mCamera.stopRealPlay();
                mCamera.logout();
            }
        };
        // mClosed is set and mPlayHandler is read in one locked step, matching the play thread's
        // check-and-set.
        Handler playHandler;
        synchronized (this) {
            mClosed = true;
            playHandler = mPlayHandler;
        }
        if (playHandler != null) {
            playHandler.post(stop);
            // quitSafely still runs messages already queued, including stop, so logout happens
            // before the play thread's Looper.loop returns.
            playHandler.getLooper().quitSafely();
        } else {
            new Thread(stop).start();
        }

        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mCamera != null) {
            int speed = 6;  // 速度
            boolean stop = (event.getAction() == MotionEvent.ACTION_UP) ? true : false;

            switch (v.getId()) {
                case R.id.btnUp:
                    mCamera.ptzControl(0, speed, stop);
                    break;
                case R.id.btnDown:
                    mCamera.ptzControl(1, speed, stop);
                    break;
                case R.id.btnLeft:
                    mCamera.ptzControl(2, speed, stop);
                    break;
                case R.id.btnRight:
                    mCamera.ptzControl(3, speed, stop);
                    break;
                case R.id.btnZoom1:
                    mCamera.ptzControl(4, speed, stop);
                    break;
                case R.id.btnZoom2:
                    mCamera.ptzControl(5, speed, stop);
                    break;
            }
        }
        return false;
    }
}

package com.client.view;

import android.content.Context;
import android.os.SystemClock;
import android.widget.SeekBar;

import com.torvelin.bean.Device;
import com.torvelin.client.R;

/**
 * Dimmer tile. User drags are reported at most every 600 ms while touching, and once more on
 * release. External values are ignored from touch start until 3 s after release.
 */
public class ViewBrightness extends ViewDevice implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private Device device;
    private OnBrightnessChangeListener brightnessChangeListener;
    /**
     * Starts false, so setValue does nothing until a first touch has ended and its 3 s delay has
     * passed. setBean sets the initial progress directly.
     */
    private boolean canSetValue;
    private int mProgress, mProgressLast;
    private boolean isTouching;
    private Thread mThreadReset = null, mThreadSend = null;

    public ViewBrightness(Context context) {
        super(context, R.layout.view_brightness);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.incrementProgressBy(1);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setBean(Object bean) {
        super.setBean(bean);
        device = (Device) bean;
        seekBar.setProgress((int) device.getValue1());
    }

    public void setValue(int value) {
        if (canSetValue) seekBar.setProgress(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update mProgress, so setProgress from setBean or setValue never causes a
        // send.
        if (fromUser) mProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mThreadReset != null) {
            mThreadReset.interrupt();
            mThreadReset = null;
        }
        isTouching = true;
        // Blocks external values for the whole drag so they cannot move the bar under the finger.
        canSetValue = false;
        if (mThreadSend == null) {
            // While the user drags, report the latest changed value every 600 ms
            mThreadSend = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ends when the touch ends. With no listener set, the thread exits at once
                    // without sending anything.
                    while (isTouching && brightnessChangeListener != null) {
                        SystemClock.sleep(600);
                        // SystemClock.sleep does not end on interrupt(); a thread interrupted by the
                        // release leaves here, without sending or touching the field of the next one.
                        if (Thread.currentThread().isInterrupted()) return;
                        if (isTouching) {
                            // Sends only when the value differs from the last one sent, so holding
                            // still sends nothing more.
                            if (mProgressLast != mProgress) {
                                brightnessChangeListener.onBrightnessChanged(device, mProgress);
                                mProgressLast = mProgress;
                            }
                        }
                    }
                    mThreadSend = null;
                }
            });
            mThreadSend.start();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTouching = false;
        if (mThreadSend != null) {
            mThreadSend.interrupt();
            mThreadSend = null;
        }
        // Sends the final value on release, unless the sender thread already reported it.
        if (brightnessChangeListener != null && mProgressLast != mProgress) {
            brightnessChangeListener.onBrightnessChanged(device, mProgress);
            mProgressLast = mProgress;
        }
        if (mThreadReset != null) {
            mThreadReset.interrupt();
            mThreadReset = null;
        }
        // Accept external value updates again 3 s after the touch ends
        mThreadReset = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(3000);
                // SystemClock.sleep does not end on interrupt(); a thread interrupted by a new touch
                // or release leaves canSetValue to that one.
                if (!Thread.currentThread().isInterrupted()) canSetValue = true;
            }
        });
        mThreadReset.start();
    }

    public void setOnBrightnessChangeListener(OnBrightnessChangeListener dimmingChangeListener) {
        brightnessChangeListener = dimmingChangeListener;
    }

    public interface OnBrightnessChangeListener {
        void onBrightnessChanged(Device device, int value);
    }
}

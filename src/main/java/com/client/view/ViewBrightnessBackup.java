/*
 * A slider tile for a dimmable device that sends every user-driven change straight to the
 * listener, with no throttling. External updates through setValue are ignored from the start of a
 * touch until 5 s after the last release. isTouching is shared between the UI thread and the
 * release threads; the touch counter lets a release thread tell whether its release is still the
 * latest touch.
 */
package com.client.view;

import android.content.Context;
import android.os.SystemClock;
import android.widget.SeekBar;

import com.torvelin.bean.Device;
import com.torvelin.client.R;

public class ViewBrightnessBackup extends ViewDevice implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private Device device;
    private OnBrightnessChangeListener brightnessChangeListener;
    private boolean isTouching;
    /** Counts touches, so a release's thread knows whether a new touch began after it. */
    private int touches;

    public ViewBrightnessBackup(Context context) {
        super(context, R.layout.view_brightness);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.incrementProgressBy(1);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setBean(Object bean) {
        super.setBean(bean);
        device = (Device) bean;
        // The starting position comes from the device's value1, cast to int.
        seekBar.setProgress((int) device.getValue1());
    }

    public void setValue(int value) {
        // Blocked while isTouching is set, so a drag is not overwritten by updates from outside.
        if (!isTouching) seekBar.setProgress(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each user step fires one callback, so a drag from 20 to 30 can send up to ten values.
        if (fromUser && brightnessChangeListener != null)
            brightnessChangeListener.onBrightnessChanged(device, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouching = true;
        // Each touch bumps the counter that the release threads compare against.
        touches++;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A background thread clears isTouching 5 s after release, unless a new touch began
        // meanwhile. Each release starts its own thread.
        final int touch = touches;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(5000);
                // Example: a release sees touches == 3; if a new touch makes it 4 within 5 s, this
                // thread finds 3 != 4 and leaves isTouching set, and only the latest release
                // clears it.
                if (touch == touches) isTouching = false;
            }
        }).start();
    }

    public void setOnBrightnessChangeListener(OnBrightnessChangeListener dimmingChangeListener) {
        brightnessChangeListener = dimmingChangeListener;
    }

    public interface OnBrightnessChangeListener {
        void onBrightnessChanged(Device device, int value);
    }
}

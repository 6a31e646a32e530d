/*
 * Turns security alarm events from the client controller into on-screen alarm dialogs with looping
 * sound and vibration, at most one dialog per device id. start registers this object as a
 * listener. SecurityAlarmHandle, called by the controller, creates the dialog table on first use,
 * keys it by device id and posts a message to handlerAlarm. The handler callback builds a
 * DialogAlarm, shows it on the current activity and records it. Each dialog button stops the sound
 * and removes the device's entry, and the close button also asks the controller to close the
 * device. stop unregisters, silences, dismisses every recorded dialog and drops the table, so the
 * next alarm starts a fresh one.
 */
package com.client.logic;

import android.app.DialogFragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.dialog.DialogAlarm;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.SecurityListener;
import com.torvelin.util.Config;
import com.torvelin.util.Constants;
import com.torvelin.util.UtilLog;

import java.util.Hashtable;

public class SecurityAlarm implements SecurityListener {

    private ClientBLLCore clientCore;
    private Context context;
    private Hashtable<String, DialogFragment> alarmDialogTable;

    private MediaPlayer mediaPlayer = null;

    /**
     * Dialogs are built in this message callback rather than directly in SecurityAlarmHandle, and
     * the message carries the alarming Device in obj.
     */
    public WeakHandler handlerAlarm = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDLER_ALARM:
                    Device device = (Device) msg.obj;
                    // The device reaches the dialog as its fragment argument under the key
                    // "mDevice".
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("mDevice", device);

                    DialogAlarm dialog = new DialogAlarm();
                    dialog.setArguments(bundle);
                    dialog.setStopAlarmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //关闭声音
                            stopSound();
                            //从集合中移除
                            Device mDevice = (Device) view.getTag();
                            // The clicked view's tag is read as the Device, and the key is the
                            // decimal string of its id, the same form used when the entry was put,
                            // so a later alarm for this device can open a new dialog.
                            alarmDialogTable.remove(String.valueOf(mDevice.getId()));
                        }
                    });
                    dialog.setCloseDeviceOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //关闭声音
                            stopSound();
                            //关闭设备
                            Device mDevice = (Device) view.getTag();
                            alarmDialogTable.remove(String.valueOf(mDevice.getId()));
                            // The status comes from the core's cached copy of the device, not the
                            // tagged one, and SecurityClose is sent only when that cached device
                            // is not already Close.
                            Device cache = clientCore.findDevice(mDevice.getId());
                            if(cache.getStatus() != DeviceStatus.Close){
                                clientCore.mController.SecurityClose(mDevice);
                            }
                        }
                    });
                    try {
                        // A second alarm posted before the first one's dialog was recorded shows no
                        // second dialog.
                        if (alarmDialogTable.containsKey(String.valueOf(device.getId()))) break;
                        dialog.show(App.currentActivity.getFragmentManager(), null);
                        // The entry is recorded only after show returns; if show throws, the catch
                        // below leaves no entry, so the same device can raise its dialog again.
                        alarmDialogTable.put(String.valueOf(device.getId()), dialog);

                        // Ringing is a per-device setting that defaults to on, e.g. device 7 reads
                        // "isRing_7". Vibration also starts inside playSound, so a device with
                        // ringing off gets neither sound nor vibration.
                        if (Config.getBoolean(context, "isRing_" + device.getId(), true)) {
                            playSound();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    });

    public SecurityAlarm(Context context, ClientBLLCore clientCore) {
        this.context = context;
        this.clientCore = clientCore;
    }

    public void start() {
        clientCore.mController.addSecurityListener(this);
    }

    public void stop() {
        clientCore.mController.removeSecurityListener(this);

        if (alarmDialogTable != null) {
            // The dialogs go without a button press, so their sound and vibration stop here.
            stopSound();
            try {
                for (DialogFragment dialog : alarmDialogTable.values()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
            }
            // With the table gone, SecurityAlarmHandle builds a new one on the next alarm.
            alarmDialogTable = null;
        }
    }

    @Override
    public void SecurityStateChangedHandle(Device device) {
    }

    @Override
    public void SecurityAlarmHandle(Device device) {
        if (alarmDialogTable == null) {
            // Initial capacity 5; the Hashtable grows past that as more devices alarm.
            alarmDialogTable = new Hashtable<>(5);
        }
        // Skips posting for a device that already has a dialog. The handler checks again because
        // an entry is added only when the message is handled.
        if (!alarmDialogTable.containsKey(String.valueOf(device.getId()))) {
            Message msg = handlerAlarm.obtainMessage();
            msg.what = Constants.HANDLER_ALARM;
            msg.obj = device;
            handlerAlarm.sendMessage(msg);
        }
    }

    public void playSound() {
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 100 ms, vibrates 100 ms, pauses 100 ms, then vibrates 1000 ms; repeat
        // index 0 loops the whole pattern until stopSound cancels it.
        mVibrator.vibrate(new long[] { 100, 100,100, 1000 }, 0); //重复报警
        // Only one player is kept, so while one exists later alarms restart only the vibration and
        // share the sound already playing.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = MediaPlayer.create(context, R.raw.alarm8);
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Looping is on, so this release runs only if looping has been switched
                        // off.
                        if (!mp.isLooping()) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
                mediaPlayer.start();
            } catch (Exception ex) {
                // MediaPlayer.create returns null when it cannot create a player, so setLooping
                // throws, is logged here, and mediaPlayer stays null.
                UtilLog.printException(this.getClass().getName(), ex);
            }
        }
    }

    public void stopSound() {
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.cancel();

        if (mediaPlayer != null) {
            // Releasing and nulling the player lets the next playSound create a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

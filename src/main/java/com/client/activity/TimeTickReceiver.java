/*
 * Restarts the app once, in a randomly chosen minute of the 3 o'clock hour on Mondays and
 * Thursdays, by checking the clock on each broadcast delivered to onReceive. A "reboot" flag is
 * kept in Config and read at construction. It stops the relaunched process from restarting again
 * within that minute, and a later Monday or Thursday broadcast outside that hour clears it.
 */
package com.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvelin.util.Config;

import java.util.Calendar;
import java.util.Random;

public class TimeTickReceiver extends BroadcastReceiver {
    private static final String tag = "TimeTickReceiver";

    /**
     * Drawn once per instance as 0–59; for example, 17 means the restart happens at 03:17.
     */
    private int mMinute = new Random().nextInt(60);
    /**
     * Mirrors the persisted flag, which is true from the moment this receiver triggers a restart
     * until it is cleared below.
     */
    private boolean mReboot;

    public TimeTickReceiver(Context context) {
        Log.e(tag, String.format("每周一或周四的夜里三点%d分，将自动重启此应用", mMinute));
        mReboot = Config.getBoolean(context, "reboot", false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(tag, intent.getAction());
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            if (calendar.get(Calendar.HOUR_OF_DAY) == 3 && calendar.get(Calendar.MINUTE) == mMinute) {
                if (mReboot) {
                    return;
                }
                // Persisted before the process dies, so the relaunched instance's constructor
                // reads true and skips a repeat if it happens to draw the same minute.
                Config.putBoolean(context, "reboot", true);
                Log.e(tag, "现在是每周一或周四的夜里三点，自动重启此应用");
                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(
                        context.getPackageName());
                // NEW_TASK is required because the receiver's context is not necessarily an
                // activity.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mStartActivity);
                // The launch is queued first and the current process is then killed, so the app
                // comes back as a fresh process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // The next Monday/Thursday broadcast after the 3 o'clock hour clears the flag, so the
            // next scheduled restart can fire (a restarted instance draws a new minute in that hour).
            if (mReboot && calendar.get(Calendar.HOUR_OF_DAY) != 3) {
                Config.putBoolean(context, "reboot", false);
                mReboot = false;
            }
        }
    }
}

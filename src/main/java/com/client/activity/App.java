/*
 * Keeps process-wide state that other screens reach through the Application object. At startup it
 * reads the build's type from resources, tracks the activity currently in the foreground with
 * lifecycle callbacks, and registers a receiver for the minute tick. The core object is created
 * elsewhere and handed in through setClientCore, so getClientCore returns null until that call.
 */
package com.client.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;

/**
 * 应用：持有唯一的 ClientBLLCore（由根界面 FragmentConnect 创建）、登录用户 userID、
 * 版本类型 AppType 和前台 Activity（安防报警对话框显示在它上面）。
 */
public class App extends Application {
    /**
     * 3 = 机顶盒版本（FragmentLanucher），其他 = 手机版本（FragmentMainTab）。
     * Read from R.integer.app_type: values/ holds the phone value, values-television/ holds 3.
     */
    public static int AppType;

    /**
     * The resumed activity, or null while none is in the foreground.
     */
    public static Activity currentActivity;

    public int userID;

    /**
     * Null until setClientCore runs. Readers such as FragmentSetSceneLinkage check for null before
     * registering listeners on it.
     */
    private ClientBLLCore clientCore;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppType is set in onCreate, before any activity is created, so ActivityWelcome can read
        // it when choosing the root fragment.
        AppType = getResources().getInteger(R.integer.app_type);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume rather than on create or start, so the field follows the one
                // activity the user is actually looking at.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The field is cleared only if the paused activity is still the recorded one. A
                // pause that arrives after another activity has resumed therefore does not erase
                // that newer activity.
                if (currentActivity == activity)
                    currentActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // ACTION_TIME_TICK 只发给运行时注册的接收者：每周一、周四夜里三点自动重启
        registerReceiver(new TimeTickReceiver(this), new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public ClientBLLCore getClientCore() {
        return clientCore;
    }

    public void setClientCore(ClientBLLCore clientCore) {
        this.clientCore = clientCore;
    }
}

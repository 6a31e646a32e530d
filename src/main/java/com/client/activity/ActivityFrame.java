package com.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvelin.client.R;

/**
 * 通用界面：显示 Intent 的 "Fragment"（类名）指定的 fragment，"Bundle" 作为它的参数，放在
 * R.id.fragment_container 中。Fragments opened inside swap the same container with
 * addToBackStack, and Back pops them.
 */
public class ActivityFrame extends Activity {
    protected int layoutResource = R.layout.activity_frame;

    private KeyDownListener keyDownListener;

    /**
     * 按键回调：返回 true 表示已处理，否则交给 Activity
     */
    public interface KeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * Opens activityClass (an ActivityFrame such as ActivitySettingEditBase) with the title, the
     * fragment to show and its arguments.
     */
    public static void startActivity(Activity activity, Class<?> activityClass, String title, Class<?> fragment, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("Title", title);
        intent.putExtra("Fragment", fragment.getName());
        intent.putExtra("Bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 在新的 ActivityFrame 中显示 fragmentClass
     */
    public static void startActivityFromFragment(Activity activity, Fragment fragment, Class<?> fragmentClass, Bundle bundle) {
        activity.startActivityFromFragment(fragment, getFrameIntent(activity, fragmentClass, bundle), -1);
    }

    /**
     * The same, with the result going to fragment.onActivityResult: the launch goes through the
     * fragment, so the framework routes the result back to it.
     */
    public static void startActivityFromFragmentForResult(Activity activity, Fragment fragment, Class<?> fragmentClass, Bundle bundle, int requestCode) {
        activity.startActivityFromFragment(fragment, getFrameIntent(activity, fragmentClass, bundle), requestCode);
    }

    private static Intent getFrameIntent(Activity activity, Class<?> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(activity, ActivityFrame.class);
        intent.putExtra("Fragment", fragmentClass.getName());
        intent.putExtra("Bundle", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResource);

        // 重建时 FragmentManager 自己恢复 fragment
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("Fragment"), getIntent().getBundleExtra("Bundle"));
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * The listener is replaced on each call (FragmentDevice: volume keys dim the focused light).
     */
    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyDownListener != null && keyDownListener.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}

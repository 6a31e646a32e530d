/*
 * A scene tile that switches its icon to the pressed image (state 2) on touch down or on a center
 * or enter key press, and back to state 1 on release. Calling disableStateSwitch turns this off,
 * so events pass straight to the base class. setBean sets the id, name and first icon. getDrawable
 * resolves icons with built-in scene defaults.
 */
package com.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torvelin.bean.Scene;
import com.torvelin.client.R;

public class ViewScene extends ViewBase {
    /**
     * Once set, no method in the class clears it again.
     */
    private boolean disableStateSwitch = false;

    public ViewScene(Context context) {
        super(context, R.layout.view_device);
    }

    public void disableStateSwitch() {
        this.disableStateSwitch = true;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean b = false;
        if (disableStateSwitch) {
            b = super.onTouchEvent(event);
        } else {
            // Down shows the pressed icon; up and move show the normal one, so sliding a finger
            // restores it at once.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                img_Icon.setImageDrawable(getDrawable(((Scene) bean).getIconPath(), 2));
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                img_Icon.setImageDrawable(getDrawable(((Scene) bean).getIconPath(), 1));
            else
                Log.e(getClass().getSimpleName(), "MotionEvent Action: " + event.getAction());
            // Base handling runs after the icon swap, and its result is returned.
            b = super.onTouchEvent(event);
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean b = false;
        if (disableStateSwitch) {
            b = super.onKeyDown(keyCode, event);
        } else {
            // Only the first press event counts, so holding the key does not reload the icon on
            // each repeat.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getRepeatCount() == 0) {
                img_Icon.setImageDrawable(getDrawable(((Scene) bean).getIconPath(), 2));
            }
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = false;
        if (disableStateSwitch) {
            b = super.onKeyUp(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                img_Icon.setImageDrawable(getDrawable(((Scene) bean).getIconPath(), 1));
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    public Drawable getDrawable(String iconName, int state) {
        // An empty or null name skips the lookup; a result of 0 means no icon was found.
        if (!TextUtils.isEmpty(iconName)) {
            int resID = getIconResource(iconName, state);
            if (resID != 0)
                return getResources().getDrawable(resID);
        }

        // The fallback is scene_default_1 for state 1 and scene_default_2 for any other state.
        if (state == 1)
            return getResources().getDrawable(R.mipmap.scene_default_1);
        else
            return getResources().getDrawable(R.mipmap.scene_default_2);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        this.bean = bean;
        // A non-Scene bean is stored but changes nothing else, and later touch events would fail
        // the Scene cast.
        if (bean instanceof Scene) {
            Scene scene = (Scene) bean;
            // Scenes that are devices share the 1000 device offset; others use 10000, so scene 3
            // becomes 1003 or 10003.
            if (scene.isDevice())
                setId(1000 + scene.getId());
            else
                setId(10000 + scene.getId());
            setName(scene.getName());
            img_Icon.setImageDrawable(getDrawable(scene.getIconPath(), 1));
        }
    }
}

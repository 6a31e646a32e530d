/*
 * Shows one SmartScene2 as a tile: setBean stores it, sets the scene id plus 10000 and the scene
 * name, and sets the smart icon for modes 0 to 2.
 */
package com.client.view;

import android.content.Context;

import com.torvelin.bean.SmartScene2;
import com.torvelin.client.R;

/**
 * 智能场景通用界面
 */
public class ViewSmart extends ViewBase {

    public ViewSmart(Context mContext) {
        super(mContext, R.layout.view_device);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        if (bean instanceof SmartScene2) {
            this.bean = bean;
            SmartScene2 item = (SmartScene2) bean;
            setId(item.getId() + 10000);
            setName(item.getName());
            // Any other mode leaves the icon as it was.
            switch (item.getMode()) {
                case 0:
                case 1:
                case 2:
                    setImgResource_Open(R.mipmap.setting_smart);
                    break;
            }
        }
    }
}

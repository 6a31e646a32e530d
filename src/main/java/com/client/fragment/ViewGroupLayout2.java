package com.client.fragment;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.client.view.ViewBase;
import com.client.view.ViewBrightness;
import com.torvelin.client.R;
import com.torvelin.util.UtilDimension;
import com.torvelin.util.UtilLog;

/**
 * Sizes a tile and adds it to a row.
 */
public class ViewGroupLayout2 {
    private static final String tag = "ViewGroupLayout";

    //屏幕宽度,首次使用时获取
    public static int screenWidth = 0;

    /**
     * The screen width is read once and cached; later size changes are not read again.
     */
    private static void init(Context context) {
        if (screenWidth <= 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        }
    }

    public static void add(Context context, LinearLayout viewGroup, ViewBase viewBase, int index) {
        init(context);
        // A view with id 0 only logs a stack trace; it is still added.
        if (viewBase.getId() == 0) {
            UtilLog.printStackTraces(tag);
        }

        int width;
        int height;
        int padding = UtilDimension.dip2px(context, 6);

        /*设置显示尺寸和背景*/
        if (viewBase instanceof ViewBrightness) {
            width = screenWidth - padding * 2;
            height = width / 3;
        } else if (viewBase.getSizeType() < 0) {
            padding = UtilDimension.dip2px(context, 3);
            width = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_size_small)) - padding * 2;
            height = width;
        } else {
            width = screenWidth / 2 - padding * 2;
            height = width;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(padding, padding, padding, padding);
        viewBase.setLayoutParams(params);
        viewBase.setBackgroundResource(R.drawable.rounded_corner_border);
        // An index of -1 appends at the end.
        viewGroup.addView(viewBase, index);
    }
}

/*
 * Arranges ViewBase tiles inside a ScrollView, either in one ungrouped grid or in titled groups,
 * each holding its own RelativeLayout grid. The public add overloads find or create the target
 * grid and pass to the private add. That method sizes the tile, chains it to the previous child
 * with RelativeLayout rules, and keeps a running column count in the grid's tag. Column count,
 * screen width, background colours and the colour index are static, loaded once on first use and
 * shared by every grid. A separate add puts a tile into a LinearLayout at a given index.
 */
package com.client.view;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.activity.App;
import com.torvelin.client.R;
import com.torvelin.util.UtilDimension;
import com.torvelin.util.UtilLog;

public class ViewGroupLayout { //负责管理本地自定义 ViewBase 组的布局
    private final static String tag = "ViewGroupLayout";
    /**
     * Stays null until init runs; init also reads the screen width only while this is null.
     */
    private static String[] bgColors = null;
    /**
     * The next background colour for AppType 3 tiles; it keeps counting across all grids and wraps
     * to 0.
     */
    public static int bgIndex = 0;
    /**
     * Zero means not yet loaded; init fills it from the column_count integer resource.
     */
    public static int column_count = 0;

    //屏幕宽度,首次使用时获取
    public static int screenWidth;

    private static void init(Context context) {
        // Read once; a later nonzero value is never reloaded.
        if (column_count == 0)
            column_count = context.getResources().getInteger(R.integer.column_count);

        if (bgColors == null) {
            bgColors = context.getResources().getStringArray(R.array.device_bg_array);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        }
    }

    public static void add(final Context context, ViewBase view, ScrollView scrollView) {
        // column_count may still be 0 before the first init; the private add replaces a value of 0
        // or less after init has run.
        add(context, view, scrollView, column_count);
    }

    public static void add(final Context context, ViewBase view, ScrollView scrollView, int columnCount) {
        // The first descendant with id layout is used as the grid; when none exists, a fresh grid
        // is inflated and made the scroll view's child.
        RelativeLayout layout = (RelativeLayout) scrollView.findViewById(R.id.layout);
        if (layout == null) {
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bean_view_grid, null, false);
            scrollView.addView(layout);
        }
        add(context, layout, view, columnCount);
    }

    public static void add(Context context, ViewBase view, int groupID, String groupTitle, ScrollView scrollView) {
        add(context, view, groupID, groupTitle, scrollView, column_count);
    }

    public static void add(Context context, ViewBase view, int groupID, String groupTitle, ScrollView scrollView, int columnCount) {
        View group = addGroup(context, groupID, groupTitle, scrollView, columnCount);
        // Groups are created hidden and shown when they receive a tile.
        if (group.getVisibility() != View.VISIBLE) group.setVisibility(View.VISIBLE);

        final RelativeLayout gridLayout = (RelativeLayout) group.findViewById(R.id.layout);
        add(context, gridLayout, view, columnCount);
    }

    public static View addGroup(final Context context, int groupID, String groupTitle, ScrollView scrollView) {
        return addGroup(context, groupID, groupTitle, scrollView, column_count);
    }

    public static View addGroup(final Context context, int groupID, String groupTitle, ScrollView scrollView, int columnCount) {
        // Group views use ids of 1000000 plus the group id, for example group 5 becomes 1000005,
        // so a later call finds the same group.
        View group = scrollView.findViewById(1000000 + groupID);
        if (group == null) {
            LinearLayout linearLayout;
            // All groups live in one vertical LinearLayout, which must be the scroll view's first
            // child. A scroll view holds one child, so an ungrouped grid already there moves into
            // that layout, above the groups.
            if (scrollView.getChildCount() == 0 || !(scrollView.getChildAt(0) instanceof LinearLayout)) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                View grid = scrollView.getChildAt(0);
                scrollView.removeAllViews();
                if (grid != null) linearLayout.addView(grid);
                scrollView.addView(linearLayout);
            } else
                linearLayout = (LinearLayout) scrollView.getChildAt(0);

            // Inflated without a parent, hidden until its first tile arrives.
            group = LayoutInflater.from(context).inflate(R.layout.bean_view_group, null, false);
            group.setId(1000000 + groupID);
            group.setVisibility(View.GONE);
            TextView txt = (TextView) group.findViewById(R.id.txtTitle);
            txt.setText(groupTitle);
            linearLayout.addView(group);
        }
        return group;
    }

    /**
     * Each tile is positioned by RelativeLayout rules relative to the last child added. Tiles must
     * therefore be added in display order; a tile without a positive id gets a generated one.
     */
    private static void add(final Context context, RelativeLayout layout, final ViewBase view, int columnCount) {
        // Must run first: the colour array and screen width used below are loaded here.
        init(context);
        // A column count of 0 or less falls back to the resource value.
        if (columnCount <= 0) columnCount = column_count;

        // An unset (-1) or zero id logs a stack trace, and the tile gets a generated id so the next
        // tile's rules can name it.
        if (view.getId() <= 0) {
            // Only a stack trace is logged, and the tile is still added.
            UtilLog.printStackTraces(tag);
            view.setId(View.generateViewId());
        }

        int width, height, margin;
        // For AppType 3, sizes come from dimension resources: small when the size type is
        // negative, otherwise the standard size, with brightness tiles twice as wide.
        if (App.AppType == 3) {
            if (view.getSizeType() < 0) {
                width = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_size_small));
                height = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_size_small));
                margin = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_margin_small));
            } else {
                width = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_width));
                height = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_height));
                margin = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_margin));
                if (view instanceof ViewBrightness) width = width * 2;
            }
        } else {
            // Elsewhere a brightness tile spans the screen minus both margins at one third that
            // height; for example, with a 1080 px screen and an 18 px margin it is 1044 by 348.
            margin = UtilDimension.dip2px(context, 6);
            if (view instanceof ViewBrightness) {
                width = screenWidth - margin * 2;
                height = width / 3;
            } else if (view.getSizeType() < 0) {
                // Small tiles use a narrower margin, subtracted twice from the small size to give
                // a square.
                margin = UtilDimension.dip2px(context, 3);
                width = UtilDimension.dip2px(context, context.getResources().getDimension(R.dimen.ViewBase_size_small)) - margin * 2;
                height = width;
            } else {
                // Normal tiles are squares of half the screen minus both margins; for example,
                // 1080 / 2 - 36 = 504.
                width = screenWidth / 2 - margin * 2;
                height = width;
            }
        }

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // The tag holds how many normal tiles have been placed since the last brightness tile, and
        // count % columnCount is this tile's column. With 2 columns, count 0 starts a row with a
        // top margin and count 1 sits beside it without one.
        int count;
        if (layout.getTag() == null) count = 0;
        else count = (int) layout.getTag();
        if (count % columnCount == 0)
            params.setMargins(margin, margin, margin, margin);
        else
            params.setMargins(margin, 0, margin, margin);

        // Rules refer to the previous child's id, so tiles must be added in display order and that
        // child needs a real id.
        View lastView = layout.getChildAt(layout.getChildCount() - 1);
        if (lastView != null) {
            // A brightness tile goes on its own row, and so does the tile after it.
            if (view instanceof ViewBrightness || lastView instanceof ViewBrightness)
                params.addRule(RelativeLayout.BELOW, lastView.getId());
            else if (count % columnCount == 0)
                params.addRule(RelativeLayout.BELOW, lastView.getId());
            else {
                // A tile inside a row lines up with the previous tile's top and sits to its right.
                params.addRule(RelativeLayout.ALIGN_TOP, lastView.getId());
                params.addRule(RelativeLayout.RIGHT_OF, lastView.getId());
            }
        }

        view.setLayoutParams(params);
        if (view instanceof ViewBrightness) {
            // A brightness tile resets the count, so the next tile starts column 0 below it.
            count = 0;
        } else
            count++;
        // The count is stored on the grid itself, so each grid keeps its own column position.
        layout.setTag(count);

        if (App.AppType == 3) {
            // Colours are handed out in array order and repeat after the last one.
            if (bgIndex >= bgColors.length) bgIndex = 0;
            String color = bgColors[bgIndex++];
            view.setBackgroundColor(color);
        } else
            view.setBackgroundResource(R.drawable.rounded_corner_border);

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The focused tile is brought to the front so its scale-up animation is drawn
                    // over its neighbours; losing focus plays the reverse animation.
                    v.bringToFront();
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.select_scale);
                    v.startAnimation(animation);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.select_scale_cancel);
                    v.startAnimation(animation);
                }
            }
        });
        // Added last, so the next call treats this tile as the previous child.
        layout.addView(view);
    }

    /**
     * Reads only the screen width, and only while it is unset; it does not load the column count
     * or colours.
     */
    private static void initRow(Context context) {
        if (screenWidth <= 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        }
    }

    public static void add(Context context, LinearLayout viewGroup, ViewBase viewBase, int index) {
        initRow(context);
        // Only an id of exactly 0 is logged here, and no id is generated, because these tiles use
        // no relative rules.
        if (viewBase.getId() == 0) {
            UtilLog.printStackTraces(tag);
        }

        int width;
        int height;
        // Used as the margin on all four sides.
        int padding = UtilDimension.dip2px(context, 6);

        /*设置显示尺寸和背景*/
        if (viewBase instanceof ViewBrightness) {
            // Sizes follow the same rules as the non-AppType-3 branch of the grid method.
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
        // The tile goes in at the given position of a LinearLayout, so order comes from the index,
        // not from rules.
        viewGroup.addView(viewBase, index);
    }
}

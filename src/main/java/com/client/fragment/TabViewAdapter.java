/*
 * List adapter that shows three kinds of rows: a String becomes a title row, an Object[2] becomes
 * a row of up to two tiles, and any other object becomes a one-tile row. Callers build the list in
 * order with addItem, addItem_Multi and addOver. A pending half pair sits in mArray until a second
 * tile, a single item or addOver moves it into mData. getView recycles row layouts, and
 * showViewBase either reuses a tile whose class still fits the bean or swaps in a new one from
 * ViewCreater, telling the optional listener about each tile.
 */
package com.client.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.view.ViewBase;
import com.client.view.ViewCreater;
import com.client.view.ViewGroupLayout;
import com.torvelin.client.R;

import java.util.ArrayList;

public class TabViewAdapter extends BaseAdapter {
    // <editor-fold desc="已封装好的属性,不用管">
    /*数据部分*/
    private ArrayList mData;        //对于布局就是每一个item,布局是两个控件的话,该项就是包含这两个控件的数组,如果只是标题就是String

    /**
     * Pending half of a pair: it holds the first multi tile until its partner arrives or the row
     * is flushed, and is null when nothing is pending.
     */
    private Object[] mArray;

    /*上下文部分*/
    private Context mContext;
    private LayoutInflater mInflater;

    /*显示关系类型*/
    private final int VIEW_TYPE = 3;// 类型的数量,当前只有3个类型
    private final int TYPE_Title = 0;
    private final int TYPE_Multi = 1;
    private final int TYPE_Single = 2;

    /*复合结构数据模型*/
    public static class ViewHolder {
        public TextView mTextView;
        public ViewBase mViewBase1;
        public ViewBase mViewBase2;
    }
    // </editor-fold>

    // <editor-fold desc="系统函数">
    /**
     * 三层布局结构(有房间,有两块的复合视图,有单独的视图)
     * 1.房间显示为标题
     * 2.多个视图的结构如果不是多于两个,不需要改动,如果是多于两个,会显示不下,代码需要相应修改以显示多个
     * 3.onViewBaseCreate和onViewBaseDestroy这两个监听函数,监听视图的创建和销毁
     */
    public TabViewAdapter(Context context) {
        mData = new ArrayList();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String room) {
        // A pending half pair is closed out first so list order is kept; otherwise this title
        // would land before a tile that was added earlier.
        if (mArray != null) {
            mData.add(mArray);
            mArray = null;
        }

        mData.add(room);
    }

    public void addItem(Object object) {
        if (mArray != null) {
            mData.add(mArray);
            mArray = null;
        }

        mData.add(object);
    }

    /**
     * Tiles pair up in call order: a, b, c and then addOver give rows [a, b] and [c, null].
     */
    public void addItem_Multi(Object object) {
        if (mArray == null) {
            mArray = new Object[2];
            mArray[0] = object;
        } else {
            mArray[1] = object;
            mData.add(mArray);
            mArray = null;
        }
    }

    public void addOver() {
        if (mArray != null) {
            mData.add(mArray);
            mArray = null;
        }
    }

    public void clear() {
        mData.clear();
    }

    /**
     * 返回视图类型数
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * 返回视图类型
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return TYPE_Title;
        } else if (item instanceof Object[]) {
            return TYPE_Multi;
        } else {
            return TYPE_Single;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 最重要的关于显示的方法
     * 由于是复合的视图,每次更新有的视图需要重新创建,有的视图需要更新界面
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);//获取视图的类型

        // 由于是复合视图，需要ViewHolder辅助,能够记录变量
        ViewHolder holder;
        // ListView passes a convertView only of the same view type, so the holder read from its
        // tag fits this row. Multi and single rows share item_layout, whose tiles are added later
        // by showViewBase.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case TYPE_Title:
                    convertView = mInflater.inflate(R.layout.item_title, null);
                    holder.mTextView = (TextView) convertView.findViewById(R.id.txtTitle);
                    break;
                case TYPE_Multi:
                case TYPE_Single:
                    convertView = mInflater.inflate(R.layout.item_layout, null);
                    break;
                default:
                    return convertView;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //重绘显示的视图
        switch (type) {
            case TYPE_Title:
                holder.mTextView.setText((String) mData.get(position));

                break;

            case TYPE_Multi: {
                Object[] array = (Object[]) mData.get(position);
                holder.mViewBase1 = showViewBase(convertView, holder.mViewBase1, array[0]);
                // A half-filled pair hides the second slot rather than removing it. A recycled row
                // then shows no stale tile, and the view can be reused when a later pair fills the
                // slot.
                if (array[1] != null) {
                    holder.mViewBase2 = showViewBase(convertView, holder.mViewBase2, array[1]);
                    holder.mViewBase2.setVisibility(View.VISIBLE);
                } else {
                    if (holder.mViewBase2 != null) {
                        holder.mViewBase2.setVisibility(View.GONE);
                    }
                }
            }
            break;

            case TYPE_Single: {
                Object object = mData.get(position);
                holder.mViewBase1 = showViewBase(convertView, holder.mViewBase1, object);
            }
            break;
        }

        return convertView;
    }
    // </editor-fold>

    // <editor-fold desc="具体操作">
    /**
     * 更新视图显示界面部分:视图类型相同时复用并更新数据,否则创建新的视图替换原有视图
     */
    private ViewBase showViewBase(View convertView, ViewBase viewBase, Object object) {
        // The row layout itself is the LinearLayout holding the tiles, so replacements are
        // inserted directly into it.
        LinearLayout viewGroup = (LinearLayout) convertView;
        // Every tile being rebound or replaced is reported as destroyed, and the returned tile is
        // reported as created, even when the same instance is reused with a new bean.
        if (viewBase != null && mListener != null) {
            mListener.onViewBaseDestroy(viewBase);
        }
        if (viewBase != null && viewBase.getClass().equals(ViewCreater.getClass(object))) {
            viewBase.setBean(object);
        } else {
            // The replacement goes into the old tile's child slot; -1 is passed when there was no
            // old tile.
            int index = -1;
            if (viewBase != null) {
                index = viewGroup.indexOfChild(viewBase);
                viewGroup.removeView(viewBase);
            }

            viewBase = ViewCreater.create(mContext, object);
            ViewGroupLayout.add(mContext, viewGroup, viewBase, index);
        }

        if (mListener != null) {
            mListener.onViewBaseCreate(viewBase);
        }

        return viewBase;
    }
    // </editor-fold>

    // <editor-fold desc="监听器">
    private OnViewBaseChangedListener mListener;

    public void setOnViewBaseChangedListener(OnViewBaseChangedListener listener) {
        mListener = listener;
    }

    /*监听函数*/
    public interface OnViewBaseChangedListener {
        void onViewBaseCreate(ViewBase viewBase);

        void onViewBaseDestroy(ViewBase viewBase);
    }
    // </editor-fold>
}

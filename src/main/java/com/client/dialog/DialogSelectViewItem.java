/*
 * Shows a dialog without a title bar that lays out one clickable ViewItem for each icon resource
 * and name in its arguments, and reports the tapped entry to a listener before closing.
 * onCreateView reads the title and both lists from the argument Bundle, gives each item the id
 * index + 100, and makes the dialog its click handler. onClick turns the id back into an index
 * into the same lists. The listener is optional and is only notified if it was set through
 * setOnItemSelectedListener before the tap.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.view.ViewGroupLayout;
import com.client.view.ViewItem;
import com.torvelin.client.R;
import com.torvelin.util.UtilDimension;

import java.util.ArrayList;

public class DialogSelectViewItem extends DialogFragment implements View.OnClickListener {
    /**
     * Keys are instance fields, so callers read them from an instance when building the Bundle
     * passed to setArguments; onCreateView needs that Bundle to be present.
     */
    public final String args_Title = "Title";//字符串，标题
    public final String args_Icon_Resource_List = "Icon";//List<Integer>,图标资源
    public final String args_Icon_Name_List = "Name";//List<String>,图标名称
    private OnItemSelectedListener onItemSelectedListener;
    private ArrayList<Integer> iconList;
    private ArrayList<String> nameList;


    public DialogSelectViewItem() {
        super();
// 设置样式，基本共有四种样式，这里选的是没有标题的好看点的
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_select_scrollview, container, false);
        TextView textViewTitle = view.findViewById(R.id.txtTitle);
        textViewTitle.setText(getArguments().getString(args_Title));
        iconList = getArguments().getIntegerArrayList(args_Icon_Resource_List);
        nameList = getArguments().getStringArrayList(args_Icon_Name_List);
        // If either list is missing the dialog shows only its title and no items, so onClick is
        // never reached with null lists.
        if (iconList == null || nameList == null) {
            return view;
        }

        ScrollView scrollView = view.findViewById(R.id.scrollView);
        int column = getResources().getInteger(R.integer.column_count_dialog);
        for (int i = 0; i < iconList.size(); i++) {
            ViewItem item=new ViewItem(getActivity());
            item.setSizeType(-1);
            // The offset of 100 is undone in onClick: the third item, i = 2, gets id 102 and
            // reports position 2. nameList must hold at least as many entries as iconList, or
            // nameList.get(i) throws.
            item.setId(i + 100);
            item.setName(nameList.get(i));
            item.setImgResource_Open(iconList.get(i));
            item.setOnClickListener(this);

            ViewGroupLayout.add(getActivity(), item, scrollView, column);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        float width = getResources().getDimension(R.dimen.dialog_width);
        float height = getResources().getDimension(R.dimen.dialog_height);

        // A zero width resource leaves the window at its default size.
        if (width != 0f) {
            getDialog().getWindow().setLayout(
                    UtilDimension.dip2px(getActivity(), width),
                    UtilDimension.dip2px(getActivity(), height)
            );// 设置Dialog的宽高
        }
    }

    @Override
    public void onClick(View view) {
        if (onItemSelectedListener != null) {
            int position = view.getId() - 100;
            onItemSelectedListener.onItemSelected(iconList.get(position), nameList.get(position), position);
        }
        // Dismisses on every tap, with or without a listener.
        dismiss();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int iconResource, String text, int position);
    }

}

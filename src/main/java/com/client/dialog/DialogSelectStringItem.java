/*
 * Shows a titled single-choice list built from two parallel argument lists, display strings and
 * integer ids. The row whose id equals the Current argument is checked. A tapped row's id, text
 * and position go to the listener, and then the dialog closes.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torvelin.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSelectStringItem extends DialogFragment implements AdapterView.OnItemClickListener
{
    /**
     * Bundle keys; as instance fields they are read from a dialog instance when building its
     * arguments.
     */
    public final String args_Title = "Title";
    public final String args_Current_Int = "Current";
    public final String args_Display_List = "Display";
    public final String args_ID_List = "ID";
    private OnItemSelectedListener onItemSelectedListener;

    public DialogSelectStringItem()
    {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_select_listview, container, false);
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        // Without arguments only the bare layout is shown; with either list missing, the title is
        // set but no rows are bound.
        if (getArguments() != null)
        {
            txtTitle.setText(getArguments().getString(args_Title));
            int current = getArguments().getInt(args_Current_Int, -1);
            ArrayList<String> dispalyList = getArguments().getStringArrayList(args_Display_List);
            ArrayList<Integer> idList = getArguments().getIntegerArrayList(args_ID_List);
            if (dispalyList == null || idList == null) return rootView;
            //绑定数据源
            List<Map<String, Object>> list = new ArrayList<>(dispalyList.size());
            Map<String, Object> map;
            // Rows follow the display list, and index i pairs display i with id i, so idList must
            // be at least as long.
            for (int i = 0; i < dispalyList.size(); i++)
            {
                map = new HashMap<>(2);
                map.put("Display", dispalyList.get(i));
                // The id is kept in the row map though it is bound to no view, so onItemClick can
                // read it back.
                map.put("ID", idList.get(i));
                // The Integer is unboxed against the int current, so values are compared; ids [5,
                // 7] with Current 7 check only the second row. A missing Current gives -1.
                map.put("Checked", idList.get(i) == current);
                list.add(map);
            }
            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.item_singleselect, new String[]{"Display", "Checked"}, new int[]{R.id.txtText, R.id.radioButton});
            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setItemsCanFocus(true);
            listView.setAdapter(simpleAdapter);
            listView.setOnItemClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (onItemSelectedListener != null)
        {
            // The adapter's item is the row map built in onCreateView, so treating it as a Map
            // holds.
            Map<String, Object> map = cast(parent.getAdapter().getItem(position));
            onItemSelectedListener.onItemSelected((Integer) map.get("ID"), (String) map.get("Display"), position);
        }
        dismiss();
    }

    /**
     * 未检查的类型转换，编译后没有泛型信息。
     * 这是一个非类型安全的操作，使用时需注意，可能出现异常。
     */
    public static <T> T cast(Object obj)
    {
        // Because of erasure no check happens here; a wrong type fails where the caller assigns
        // the result.
        return (T) obj;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener)
    {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener
    {
        void onItemSelected(int id, String display, int position);
    }
}

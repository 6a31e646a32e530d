/*
 * Lists every room as a single-choice row with the current room's radio button checked, and
 * reports the tapped room to a listener before closing. The rows are built from roomlist in order,
 * so a click position indexes roomlist directly.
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

import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.managebll.RoomBLL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSelectRoom extends DialogFragment implements AdapterView.OnItemClickListener {
    private OnRoomSelectedListener onRoomSelectedListener;
    private ArrayList<Room> roomlist;

    public DialogSelectRoom() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_select_listview, container, false);
        // A missing RoomID argument reads as 0, so only a room with id 0 would then be checked.
        int current = getArguments().getInt("RoomID");
        RoomBLL roomBLL = new RoomBLL(getActivity());
        roomlist = roomBLL.GetRooms();
        List<Map<String, Object>> list = new ArrayList<>(roomlist.size());
        Map<String, Object> map;
        for (Room room : roomlist) {
            map = new HashMap<>(2);
            map.put("Display", room.getName());
            // SimpleAdapter binds this Boolean to the radio button through Checkable.setChecked;
            // for example, current 3 checks only the room whose id is 3.
            map.put("Checked", room.getId() == current);
            list.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.item_singleselect, new String[]{"Display", "Checked"}, new int[]{R.id.txtText, R.id.radioButton});
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setItemsCanFocus(true);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onRoomSelectedListener != null)
            onRoomSelectedListener.onRoomSelected(roomlist.get(position));
        dismiss();
    }

    public void setOnRoomSelectedListener(OnRoomSelectedListener onRoomSelectedListener) {
        this.onRoomSelectedListener = onRoomSelectedListener;
    }

    public interface OnRoomSelectedListener {
        void onRoomSelected(Room room);
    }
}

/*
 * Lists rooms: each room from RoomBLL, plus an appended room with ID 0 named as unassigned,
 * becomes a tile. Clicking a tile opens FragmentMainRoomSingle with that room's ID and name. The
 * room ID travels in the tile's view ID, offset by 100.
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.activity.ActivityFrame;
import com.client.view.ViewGroupLayout;
import com.client.view.ViewItem;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.managebll.RoomBLL;

import java.util.ArrayList;

public class FragmentMainRoomList extends FragmentMain implements View.OnClickListener {
	private ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		((TextView) rootView.findViewById(R.id.txtTitle)).setText("房间");

		loadData();

		return rootView;
	}

	private void loadData() {
		scrollView.removeAllViews();

		RoomBLL roomBLL = new RoomBLL(getActivity());
		ArrayList<Room> roomList = roomBLL.GetRooms();
		Room nullRoom = new Room();
		nullRoom.setId(0);
		nullRoom.setName("未分配");
		// The unassigned room is appended last, so its tile follows all real rooms.
		roomList.add(nullRoom);

		for (Room bean : roomList) {
			ViewItem viewItem = new ViewItem(getActivity());
			// For example, room 3 gets view ID 103, and onClick subtracts 100 to send RoomID 3.
			viewItem.setId(bean.getId() + 100);
			viewItem.setName(bean.getName());
			viewItem.setImgResource_Open(R.mipmap.icon_room);
			viewItem.setBean(bean);
			viewItem.setOnClickListener(this);
			ViewGroupLayout.add(getActivity(), viewItem, scrollView);
		}

		((ViewGroup) scrollView.getChildAt(0)).getChildAt(0).requestFocus();
	}

	@Override
	public void onClick(View view) {
		ViewItem viewItem = (ViewItem) view;

		Bundle mData = new Bundle(2);
		mData.putInt("RoomID", viewItem.getId() - 100);
		mData.putString("RoomName", viewItem.getName());

		ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentMainRoomSingle.class, mData);
	}
}

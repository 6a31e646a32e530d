/*
 * Adds a device schedule list to the name, room and icon settings screen. onCreateView picks a
 * default layout, lets the superclass build rootView, then caps the scroll view's height on every
 * layout pass. load runs the superclass load and then puts a schedule list for the current device
 * into the fragment container.
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.torvelin.client.R;

public class FragmentSetName_Room_Icon_Schedule extends FragmentSetName_Room_Icon {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only supplies a default, so any layout chosen before this call is kept.
        if (layoutResource == 0) layoutResource = R.layout.fragment_set_name_room_icon_schedule;
        super.onCreateView(inflater, container, savedInstanceState);

        // Keep the scroll view no taller than the content actually used
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View used = getActivity().findViewById(R.id.autofitScrollViewUsed);
                if (used != null) {
                    ScrollView scrollView = (ScrollView) rootView;
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed height can
                    // shrink: 800 against a measured 500 becomes 500, and on the next pass 500 >
                    // 500 is false, so the layout is not set again.
                    if (params.height > used.getMeasuredHeight()) {
                        params.height = used.getMeasuredHeight();
                        scrollView.setLayoutParams(params);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    protected void load() {
        // Ids below 1 skip both the superclass load and the schedule list.
        if (nDevid < 1) return;
        super.load();

        Bundle args = new Bundle(1);
        args.putInt("deviceID", nDevid);
        FragmentSetDeviceScheduleList scheduleList = new FragmentSetDeviceScheduleList();
        scheduleList.setArguments(args);
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment, scheduleList).commit();
    }
}

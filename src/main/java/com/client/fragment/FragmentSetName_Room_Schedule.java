/*
 * Adds a device schedule list to the name and room settings screen. The superclass builds rootView
 * from the chosen layout, and a layout listener then trims the scroll view's height. Once a valid
 * device id is present, load fills the superclass fields and then hands that id to a new schedule
 * list shown in the fragment container.
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.torvelin.client.R;

/**
 * Fragment enclosing setting name, room, and schedule.
 */
public class FragmentSetName_Room_Schedule extends FragmentSetName_Room {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResource == 0) layoutResource = R.layout.fragment_set_name_room_schedule;
        super.onCreateView(inflater, container, savedInstanceState);

        // Keep the scroll view no taller than the content actually used
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The lookup searches the whole activity, not just rootView, and nothing happens
                // until that view exists.
                View used = getActivity().findViewById(R.id.autofitScrollViewUsed);
                if (used != null) {
                    // The cast assumes the inflated layout's root is a ScrollView.
                    ScrollView scrollView = (ScrollView) rootView;
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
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
        // An id of 0 or a negative id leaves the screen unloaded.
        if (nDevid < 1) return;
        super.load();

        Bundle args = new Bundle(1);
        args.putInt("deviceID", nDevid);
        FragmentSetDeviceScheduleList scheduleList = new FragmentSetDeviceScheduleList();
        scheduleList.setArguments(args);
        // replace drops whatever fragment the container held, so each load shows a single fresh
        // list for nDevid.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment, scheduleList).commit();
    }
}

/*
 * Compound view that inflates two UCNumber pickers, for hour and minute, and exposes their values
 * as ints. The getters return 0 and the setters do nothing when the layout lacks a picker.
 */
package com.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torvelin.client.R;

public class UCHourMinute extends RelativeLayout {

    private UCNumber ucHour;
    private UCNumber ucMinute;

    public UCHourMinute(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.uc_hourminute, this);

        ucHour = (UCNumber) findViewById(R.id.id_hour);
        ucMinute = (UCNumber) findViewById(R.id.id_minute);
	}

    public int getHour() {
        // getValue parses the picker's displayed text, so the result matches what the user sees.
        return (ucHour != null) ? ucHour.getValue() : 0;
    }

    public void setHour(int hour) {
        if (ucHour != null) ucHour.setValue(hour);
    }

    public int getMinute() {
        return (ucMinute != null) ? ucMinute.getValue() : 0;
    }

    public void setMinute(int minute) {
        if (ucMinute != null) ucMinute.setValue(minute);
    }
}

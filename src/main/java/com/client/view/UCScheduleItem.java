/*
 * Row view for a schedule entry: it inflates item_set_schedule and exposes setters for the on
 * time, off time and week text. It also exposes the toggle and the row layout. It sets no
 * listeners itself, so callers attach them through getToggleButton and getLayoutRow.
 */
package com.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvelin.client.R;

public class UCScheduleItem extends RelativeLayout {

	private LinearLayout layoutRow;
	private TextView textViewOnTime;
	private TextView textViewOffTime;
	private TextView textViewScheduleWeek;
	private ToggleButton togBtn;

	public UCScheduleItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with this as root attaches the row's views as children, so the findViewById
		// calls below search them.
		LayoutInflater.from(context).inflate(R.layout.item_set_schedule, this);

		layoutRow = (LinearLayout) findViewById(R.id.id_layout_row);
		textViewOnTime = (TextView) findViewById(R.id.id_textView_ontime);
		textViewOffTime = (TextView) findViewById(R.id.id_textView_offtime);
		textViewScheduleWeek = (TextView) findViewById(R.id.id_textView_schedule);
		togBtn = (ToggleButton) findViewById(R.id.id_togglebtn_onoff);
	}

	public void setTextViewOnTime(String name) {
		textViewOnTime.setText(name);
	}

	public void setTextViewOffTime(String name) {
		textViewOffTime.setText(name);
	}

	public void setTextViewScheduleWeek(String name) {
		textViewScheduleWeek.setText(name);
	}

	public Boolean getToggleButtonCheck() {
		// Returns a boxed Boolean of the toggle's current state.
		return togBtn.isChecked();
	}

	public void setToggleButtonCheck(Boolean ischeck) {
		// The Boolean is unboxed, so passing null throws NullPointerException.
		togBtn.setChecked(ischeck);
	}

	public ToggleButton getToggleButton() {
		return togBtn;
	}

	public LinearLayout getLayoutRow() {
		return layoutRow;

	}
}

/*
 * Supplies list rows for safety logs, each row showing a log's device name, alarm type name and
 * time in three text views. Row views are recycled through a holder kept as the view's tag.
 */
package com.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvelin.bean.SafeLog;
import com.torvelin.client.R;

import java.util.List;

public class SafeLogAdapter extends BaseAdapter {
	/**
	 * Held by reference and read directly by getCount and getView, so it must be non-null.
	 */
	private List<SafeLog> arrays = null;
	private Context mContext = null;

	public SafeLogAdapter(Context context, List<SafeLog> list) {
		this.mContext = context;
		arrays = list;
	}

	@Override
	public int getCount() {
		return arrays.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null instead of the log, so callers cannot fetch entries through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflation and view lookups happen only for a new row; the holder saved as the tag
			// spares later calls from repeating findViewById.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_safe_log, null, false);
			holder.textDevice = (TextView) view.findViewById(R.id.alarmName);
			holder.textType = (TextView) view.findViewById(R.id.alarmType);
			holder.textTime = (TextView) view.findViewById(R.id.alarmTime);
			view.setTag(holder);
		} else {
			// A recycled row keeps the holder that was created with it, still pointing at its
			// three text views.
			holder = (ViewHolder) view.getTag();
		}
		SafeLog log = arrays.get(position);
		holder.textDevice.setText(log.getDeviceName());
		holder.textType.setText(log.getAlarmTypeName());
		holder.textTime.setText(log.getTime());
		return view;
	}

	static final class ViewHolder {
		TextView textDevice;
		TextView textType;
		TextView textTime;
	}
}

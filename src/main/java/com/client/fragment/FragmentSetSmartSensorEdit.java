/*
 * Edits the upper and lower thresholds of a sensor-driven linkage, with Up actions bound to the
 * first container and Down actions to the second. onCreateView sets the layout and the two action
 * types, lets the base class build the view, then calls load(). initSensorValue seeds a sensor
 * with suggested limits and a gap value chosen by device type. Tapping a limit row opens a numeric
 * dialog whose allowed range comes from the device-type range set by initMax_Min, the opposite
 * limit and twice the stored value. An accepted number is written back to sensorBean and handed to
 * updateLimit.
 */
package com.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.client.dialog.DialogEditText;
import com.torvelin.bean.Device;
import com.torvelin.bean.LinkageActionType;
import com.torvelin.bean.SmartSensor2;
import com.torvelin.client.R;

public class FragmentSetSmartSensorEdit extends FragmentSetSmartBase {
	
	/**
	 * Device-type range set by initMax_Min just before a dialog is built; types outside the five
	 * listed sensors keep the previous values, initially 0.
	 */
	private int sensorMin;
	private int sensorMax;
	private int suggestMax;
	private int suggestMin;
	/**
	 * suggestFloat is stored as the sensor's value, which the dialogs treat as a gap: each limit
	 * must stay at least twice this value away from the other.
	 */
	private int suggestFloat;// 建议回差
	
	private TextView txtUplimitValue;
	private TextView txtDownlimitValue;
		
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These fields are assigned before super.onCreateView, which runs afterwards and so sees
		// them.
		layoutResource = R.layout.fragment_set_smart_sensor_edit;
		sceneMode = 0;
		actionType1 = LinkageActionType.Up;
		actionType2 = LinkageActionType.Down;
		super.onCreateView(inflater, container, savedInstanceState);
		
		// load() runs only after super.onCreateView, so rootView already exists when the values
		// are loaded.
		load();
		return rootView;
	}
	
	@Override
	protected void initView() {
		super.initView();	
		txtUplimitValue = (TextView) rootView.findViewById(R.id.id_text_uplimitvalue);
		txtDownlimitValue = (TextView) rootView.findViewById(R.id.id_text_downlimitvalue);		
		View layUplimitValue = rootView.findViewById(R.id.id_layout_uplimit);
		layUplimitValue.setOnClickListener(this);
		View layDownlimitValue = rootView.findViewById(R.id.id_layout_downlimit);
		layDownlimitValue.setOnClickListener(this);		
	}
		
	@Override
	protected void loadSensorValue() {
		if (sensorBean != null){
			txtUplimitValue.setText(String.format("%d", sensorBean.getUpLimit()));
			txtDownlimitValue.setText(String.format("%d", sensorBean.getDownLimit()));
		}
	}

	@Override
	protected void loadLinkages() {
		// Up actions are listed in the first container and Down actions in the second.
		loadLinkages(actionType1, R.id.id_lay_content_1) ;
		loadLinkages(actionType2, R.id.id_lay_content_2) ;		
	}
	
	@Override
	protected void initSensorValue(SmartSensor2  smartSensor, Device sensor) {
		// 建议值
		initSuggest(sensor) ;
	    // Example: a SensorWD sensor gets up limit 28, down limit 18 and value 2; an unlisted type
	    // gets whatever earlier calls left in the fields, initially 0.
	    smartSensor.setUpLimit(suggestMax);
	    smartSensor.setDownLimit(suggestMin);
	    smartSensor.setValue(suggestFloat);
	    Log.e(getClass().getSimpleName(), smartSensor.toString());
	}
	
	private void initMax_Min(Device sensor){		
		// The default branch leaves sensorMin and sensorMax unchanged.
		switch(sensor.getDevType()){
		case SensorWD:
			sensorMin = -20;
			sensorMax = 50;
			break;
		case SensorSD:
			sensorMin = 0;
			sensorMax = 100;
			break;
		case SensorKQZL:
			sensorMin = 0;
			sensorMax = 100;
			break;			
		case SensorPM25:
			sensorMin = 0;
			sensorMax = 500;
			break;	
		case SensorEYHT:
			sensorMin = 0;
			sensorMax = 5000;
			break;	
		default:
			break;
		}
	}
	
	private void initSuggest(Device sensor){
		switch(sensor.getDevType()){
		case SensorWD:
			suggestMax = 28;
			suggestMin = 18;
			suggestFloat = 2;
			break;
		case SensorSD:
			suggestMax = 60;
			suggestMin = 30;
			suggestFloat = 10;
			break;
		case SensorKQZL:
			suggestMax = 40;
			suggestMin = 20;
			suggestFloat = 10;
			break;			
		case SensorPM25:
			suggestMax = 100;
			suggestMin = 50;
			suggestFloat = 10;
			break;	
		case SensorEYHT:
			suggestMax = 1500;
			suggestMin = 600;
			suggestFloat = 250;
			break;	
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the two limit rows are handled here; every other click goes to the base class.
		switch (v.getId()) {
		case R.id.id_layout_uplimit:
			upLimitSetting() ;
			break;
		case R.id.id_layout_downlimit:
			downLimitSetting() ;
			break;
		default:
			super.onClick(v) ;
			break;
		}
	}
	
    /**
     * 上限值
     */
	private void upLimitSetting(){
		// Both a scene and a chosen sensor, still in the device cache, must exist before either
		// limit can be edited.
		if (sceneBean == null) {
			Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
		}else if (sensorBean == null || clientCore.findDevice(sensorBean.getDeviceID()) == null) {
			Toast.makeText(context, "请选择一个传感器！", Toast.LENGTH_LONG).show();
		}else{			
			Device sensor = clientCore.findDevice(sensorBean.getDeviceID());
			initMax_Min(sensor) ;
			// The lowest allowed upper limit is the down limit plus twice the value. Example: down
			// 18 and value 2 on SensorWD give 22, so the range is 22 to 50.
			final int min = sensorBean.getDownLimit() + sensorBean.getValue() * 2;
			// The same text is the dialog's hint and the toast shown for rejected input.
			final String message = String.format("当前可取值范围：%d - %d", min, sensorMax);
			
			DialogEditText dialog = new DialogEditText(); 
			Bundle bundle = new Bundle(3);
			bundle.putString(dialog.Title, "上限值");
			bundle.putString(dialog.Text, String.format("%d", sensorBean.getUpLimit()));
			bundle.putString(dialog.Message, message);
			bundle.putInt(dialog.InputType, InputType.TYPE_CLASS_NUMBER);
			dialog.setArguments(bundle);
			dialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog returns the entered text as the tag of the clicked view. A number
					// past the int range shows the allowed range too.
					int value;
					try {
						value = Integer.parseInt(v.getTag().toString());
					} catch (NumberFormatException ex) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						return;
					}
					// Both bounds are inclusive, and they were fixed when the dialog opened, so
					// later edits to the lower limit do not move them.
					if (value >= min && value <= sensorMax){
						sensorBean.setUpLimit(value);
						updateLimit(sensorBean);
					}else{
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}
	
    /**
     * 下限值
     */
	private void downLimitSetting(){
		if (sceneBean == null) {
			Toast.makeText(context, "请先添加名称！", Toast.LENGTH_LONG).show();
		}else if (sensorBean == null || clientCore.findDevice(sensorBean.getDeviceID()) == null){
			Toast.makeText(context, "请选择一个传感器！", Toast.LENGTH_LONG).show();
		}else{			
			Device sensor = clientCore.findDevice(sensorBean.getDeviceID());
			initMax_Min(sensor) ;
			// The highest allowed lower limit is the up limit minus twice the value. Example: up
			// 28 and value 2 on SensorWD give 24, so the range is -20 to 24.
			final int max = sensorBean.getUpLimit() - sensorBean.getValue() * 2;
			final String message = String.format("当前可取值范围：%d - %d", sensorMin, max);
			
			DialogEditText dialog = new DialogEditText(); 
			Bundle bundle = new Bundle(3);
			bundle.putString(dialog.Title, "下限值");
			bundle.putString(dialog.Text, String.format("%d", sensorBean.getDownLimit()));
			bundle.putString(dialog.Message, message);
			bundle.putInt(dialog.InputType, InputType.TYPE_CLASS_NUMBER);
			dialog.setArguments(bundle);
			dialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int value;
					try {
						// Text that is not a number, or is past the int range, shows the allowed
						// range and changes nothing.
						value = Integer.parseInt(v.getTag().toString());
					} catch (NumberFormatException ex) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						return;
					}
					// Only a value within the inclusive range is stored and passed to updateLimit.
					if (value >= sensorMin && value <= max){
						sensorBean.setDownLimit(value);
						updateLimit(sensorBean);
					}else{
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

}

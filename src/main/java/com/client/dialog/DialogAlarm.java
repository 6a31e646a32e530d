/*
 * Shows an alarm notice for a device passed under the "mDevice" argument, naming its room and
 * showing the current time. It offers a stop button and a close-device button. Each click passes
 * the device to the listener the caller set, as the clicked view's tag, and then the dialog
 * dismisses itself. Because the dialog is not cancelable, back and outside touches do not close
 * it.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.bean.Device;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.managebll.RoomBLL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogAlarm extends DialogFragment implements View.OnClickListener {
    private android.view.View.OnClickListener btnStopListener;
    private android.view.View.OnClickListener btnCloseListener;
    /**
     * Set in onCreateView and handed to listeners on the clicked view's tag.
     */
    private Device device;

    public DialogAlarm(){
        setStyle(STYLE_NO_TITLE, 0);
        this.setCancelable(false);
    }

    public void setStopAlarmOnClickListener(android.view.View.OnClickListener listener) {
        btnStopListener = listener;
    }

    public void setCloseDeviceOnClickListener(android.view.View.OnClickListener listener) {
        btnCloseListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_security_alarm, container, false);

        // Requires arguments holding a serializable Device under "mDevice"; missing arguments
        // throw here.
        device = (Device) this.getArguments().getSerializable("mDevice");

        RoomBLL roomBLL = new RoomBLL(getActivity());
        Room room = roomBLL.getModel(device.getRoomID());

        TextView txtContent = (TextView) rootView.findViewById(R.id.id_txt_alarmcontent);
        // When the room lookup returns null, only the device name is shown.
        txtContent.setText(String.format("%s%s报警", room == null ? "" : room.getName(), device.getName()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        TextView txtTime = (TextView) rootView.findViewById(R.id.id_txt_time);
        // Shows the time the view was created.
        txtTime.setText(dateFormat.format(Calendar.getInstance().getTime()));

        View btnClear = rootView.findViewById(R.id.id_btn_clear);
        btnClear.setOnClickListener(this);
        View btnClose = rootView.findViewById(R.id.id_btn_clearclose);
        btnClose.setOnClickListener(this);

        // For gas, smoke and one-key alarms, the close button is hidden and the stop button is
        // centred, leaving a single choice.
        switch (device.getDevType()) {
            case SecurityGas:
            case SecuritySmoke:
            case SecurityOneKeyAlarm:
                btnClose.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnClear.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Tagging the view lets the listener read which device the alarm concerns.
        v.setTag(device);
        // Any click that is not on the stop button is handled as close.
        if(v.getId() == R.id.id_btn_clear) {
            if (btnStopListener != null) {
                btnStopListener.onClick(v);
            }
        } else {
            if (btnCloseListener != null) {
                btnCloseListener.onClick(v);
            }
        }
        dismiss();
    }
}

/*
 * Lets the user dim or brighten a light with the volume keys. The device is looked up by the int
 * ID passed under args_DeviceID, and its name and current level are shown on a 0–100 bar. Each key
 * press sends a 5-step change through the client core's controller. Key handling is attached only
 * when the device is found.
 */
package com.client.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.activity.App;
import com.torvelin.bean.Device;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;

public class DialogBrightness extends BaseDialog implements DialogInterface.OnKeyListener{
    private ClientBLLCore clientCore;
    private ProgressBar progressBar;
    /**
     * Argument key for the device ID; because it is an instance field, naming it requires a dialog
     * instance.
     */
    public final String args_DeviceID = "DeviceID";

    private Device device;

    public DialogBrightness() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_brightness, container, false);
        App app = (App)getActivity().getApplication();
        clientCore = app.getClientCore();
        int devid = this.getArguments().getInt(args_DeviceID);
        // If this returns null, the view stays blank and the volume keys are not intercepted.
        device = clientCore.findDevice(devid);
        if(device != null) {
            TextView txtName = (TextView) rootView.findViewById(R.id.txtName);
            txtName.setText(device.getName());
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            // The device's first value is used as the brightness, truncated to int.
            progressBar.setProgress((int)device.getValue1());

            getDialog().setOnKeyListener(this);
        }
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Both the press and the release of a volume key are consumed, so system volume is
        // untouched; only the press changes brightness.
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if( event.getAction() == KeyEvent.ACTION_DOWN) {
                lightDimming(false);
            }

        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                lightDimming(true);
            }

        } else {
            handled = false;
        }
        return handled;

    }

    private void lightDimming(boolean bright) {
        int value =5;
        if(bright == false) {
            value = -5;
        }
        // ProgressBar clamps to 0..100, so 98 + 5 becomes 100, and the value read back after the
        // clamp is what gets sent.
        progressBar.setProgress(progressBar.getProgress()+value);
        clientCore.mController.LightBrightness(device, progressBar.getProgress());
    }
}

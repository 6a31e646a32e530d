/*
 * Offers open, pause and close buttons for a curtain device passed under "mDevice". Each button
 * sends the matching command through the application's client core controller, and the dialog
 * stays open after a click.
 */
package com.client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.client.activity.App;
import com.torvelin.bean.Device;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;

public class DialogCurtain extends BaseDialog implements View.OnClickListener {
    private Device device = null;
    private ClientBLLCore clientBLLCore = null;

    public DialogCurtain(){
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_curtain, container, false);

        // An absent "mDevice" entry leaves this null, and onClick then ignores every button.
        device = (Device) this.getArguments().getSerializable("mDevice");

        View btn = rootView.findViewById(R.id.btnOpen);
        btn.setOnClickListener(this);
        btn = rootView.findViewById(R.id.btnPause);
        btn.setOnClickListener(this);
        btn = rootView.findViewById(R.id.btnClose);
        btn.setOnClickListener(this);

        App app = (App)getActivity().getApplication();
        // The cast requires the host activity's application to be App.
        clientBLLCore = app.getClientCore();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // No command is sent while there is no device.
        if(device != null) {
            switch (v.getId()) {
                case R.id.btnOpen:
                    clientBLLCore.mController.CurtainOpen(device);
                    break;

                case R.id.btnPause:
                    clientBLLCore.mController.CurtainPause(device);
                    break;

                case R.id.btnClose:
                    clientBLLCore.mController.CurtainClose(device);
                    break;

            }
        }
    }
}

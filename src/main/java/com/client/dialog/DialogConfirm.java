/*
 * Shows a titled confirm prompt whose title is read from the arguments under Title. Setting
 * HideCancel to true hides Cancel and centres OK. Either button calls its listener, if one is set,
 * and then dismisses the dialog.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.client.R;

public class DialogConfirm extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys; as instance fields, a caller needs a dialog instance to name them.
     */
    public final String Title = "Title";
    public final String HideCancel = "HideCancel";
    private android.view.View.OnClickListener okClickListener;
    private android.view.View.OnClickListener cancelClickListener;

    public DialogConfirm(){
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_confirm, container, false);

        TextView textView = (TextView)rootView.findViewById(R.id.txtTitle);
        // Arguments must be set before showing, or this call throws.
        textView.setText(getArguments().getString(Title));

        Button btnOK = (Button)rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        // Defaults to false when the key is absent, so both buttons are shown.
        if(getArguments().getBoolean(HideCancel, false)) {
            btnCancel.setVisibility(View.GONE);

            // The cast assumes OK sits in a RelativeLayout within dialog_confirm.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnOK.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        return rootView;
    }

    public void setOkClickListener(android.view.View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(android.view.View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than OK, which here is the cancel button, is routed to the cancel
        // listener.
        if(v.getId() == R.id.btnOK) {
            if(okClickListener != null) {
                okClickListener.onClick(v);
            }
        } else {
            if(cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
        }

        // Dismisses after either button, whether or not a listener was set.
        dismiss();
    }
}

/*
 * Builds the input dialog from its argument bundle: title, optional message, initial text, hint
 * and input type. OK acts only when an OK listener is set. It passes non-empty input to that
 * listener and then closes, unless disableOkClickDismiss was called. Cancel calls its listener, if
 * any, and always closes.
 */
package com.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvelin.client.R;

/**
 * Single-line input dialog configured through the key fields below. The entered text reaches the OK
 * listener as the clicked view's tag.
 */
public class DialogEditText extends DialogFragment implements View.OnClickListener {
    public final String Title = "Title";
    public final String Text = "Text";
    public final String Hint = "Hint";
    public final String Message = "Message";
    public final String InputType="InputType";
    private android.view.View.OnClickListener okClickListener;
    private android.view.View.OnClickListener cancelClickListener;
    /**
     * When false, the dialog stays open after OK and the caller has to dismiss it.
     */
    private boolean allowClose = true;

    public DialogEditText(){
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_edittext, container, false);

        TextView textView = (TextView)rootView.findViewById(R.id.txtTitle);
        textView.setText(getArguments().getString(Title));

        TextView messageView = (TextView)rootView.findViewById(R.id.txtMessage);
        // The message line is hidden unless the Message key is present.
        if(getArguments().containsKey(Message)) {
            messageView.setText(getArguments().getString(Message));
        } else {
            messageView.setVisibility(View.GONE);
        }

        EditText editText = (EditText)rootView.findViewById(R.id.txtText);
        editText.setText(getArguments().getString(Text));
        editText.setHint(getArguments().getString(Hint));
        // A missing InputType key gives 0 (TYPE_NULL), which is applied as is.
        editText.setInputType(getArguments().getInt(InputType));
        // Only an exact number-class type selects all the text so typing replaces it; any other
        // type, including number with flags, puts the cursor at the end.
        if(editText.getInputType() == android.text.InputType.TYPE_CLASS_NUMBER) {
            editText.setSelection(0, editText.getText().length());
        } else {
            editText.setSelection(editText.getText().length());
        }

        Button btnOK = (Button)rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        return rootView;
    }

    public void setOkClickListener(android.view.View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(android.view.View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void disableOkClickDismiss() {
        allowClose = false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnOK) {
            if(okClickListener != null) {
                if(getView() != null) {
                    EditText editText = (EditText) getView().findViewById(R.id.txtText);
                    // Empty input skips the listener, but with allowClose still true the dialog is
                    // dismissed anyway.
                    if (editText.getText().length() > 0) {
                        // The listener reads the entered text from the button with getTag().
                        v.setTag(editText.getText().toString());
                        okClickListener.onClick(v);
                    }
                }
                // This check sits inside the listener check, so with no OK listener the OK button
                // does nothing at all.
                if (allowClose) {
                    dismiss();
                }
            }

        } else {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
            dismiss();
        }

    }
}

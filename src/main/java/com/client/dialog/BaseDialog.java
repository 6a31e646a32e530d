package com.client.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Base of the dialogs whose closing the caller needs to hear about (DialogBrightness,
 * DialogCurtain).
 */
public class BaseDialog extends DialogFragment {
    private OnDismissListener onDismissListener;

    /**
     * 对话框关闭时回调
     */
    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}

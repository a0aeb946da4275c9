/*
 * Shows a message with two buttons that both report to one listener: the positive button calls
 * ok() and the negative calls cancel(), after which the dialog closes.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with two buttons: the first calls ok(), the second cancel() of the listener set with
 * SetDialogListener. Either closes the dialog.
 */
public class Custom_OkCancle_Dialog extends AlertDialog {

    public interface OkCancelDialogListener {
        void ok();

        void cancel();
    }

    /**
     * Static, so every dialog of this class reports to the listener set last; it must be set
     * before any button of any dialog is clicked.
     */
    private static OkCancelDialogListener mDialogListener;

    public static void SetDialogListener(OkCancelDialogListener listener) {
        mDialogListener = listener;
    }

    public Custom_OkCancle_Dialog(Context context, String message, String okText, String cancelText) {
        super(context);
        setMessage(message);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == BUTTON_POSITIVE) {
                    mDialogListener.ok();
                } else {
                    mDialogListener.cancel();
                }
            }
        };
        setButton(BUTTON_POSITIVE, okText, click);
        setButton(BUTTON_NEGATIVE, cancelText, click);
    }
}

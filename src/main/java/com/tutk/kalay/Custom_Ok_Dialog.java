package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with one button that closes the dialog.
 */
public class Custom_Ok_Dialog extends AlertDialog {

    public Custom_Ok_Dialog(Context context, String message, String okText) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, okText, (OnClickListener) null);
    }
}

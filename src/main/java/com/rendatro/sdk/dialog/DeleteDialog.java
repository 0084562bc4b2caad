package com.rendatro.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Confirm dialog that shows itself when built. The left button closes it; the right one closes it
 * and passes the clicked button to the listener.
 */
public class DeleteDialog extends AlertDialog {

    public DeleteDialog(Context context, String title, String content, String left, String right,
                        final OnDialogClickListener listener) {
        super(context);
        setTitle(title);
        setMessage(content);
        // A button without a listener just closes the dialog.
        setButton(BUTTON_NEGATIVE, left, (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, right, (DialogInterface.OnClickListener) null);
        show();
        // The buttons exist once shown; the right one is rewired to hand over its view.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }

    public interface OnDialogClickListener {
        void onClick(View view);
    }
}

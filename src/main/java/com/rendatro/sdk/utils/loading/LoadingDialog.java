/*
 * Builds a dialog in code with an indeterminate ProgressBar and a 16sp message side by side,
 * padded by 20dp. It shows itself from the constructor, so constructing it is what puts it on
 * screen. The cancelable flag controls both the back key and taps outside the dialog.
 */
package com.rendatro.sdk.utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendatro.sdk.utils.window.ScreenUtils;

/**
 * Waiting dialog with a spinner and a message, built in code. It shows itself when built.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = ScreenUtils.dp2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same 20dp value spaces the text from the spinner.
        params.leftMargin = padding;
        layout.addView(textView, params);

        setContentView(layout);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        show();
    }
}

/*
 * Modal dialog with a title, message, log text and one or two buttons, built and shown from the
 * constructor. The listener constructors delegate to the themed one and store the listener after
 * show(), ready for the later clicks and dismissal. After the first layout pass the window gets
 * the measured height plus 60 pixels and 90% of the screen width. Each button reports onLeft or
 * onRight to the listener and then closes the dialog, which in turn reports onDismiss.
 */
package com.ky.bbqwireless.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ky.bbqwireless.R;

public class DfuDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    OnDfuDialogListener onAlarmDialogListener;

    public DfuDialog(Context context, String title, String content, String log, OnDfuDialogListener onAlarmDialogListener) {
        this(context, R.style.Dialog_FS, title, content, log, null, null);
        this.onAlarmDialogListener = onAlarmDialogListener;
    }

    public DfuDialog(Context context, String title, String content, String log, String left, String right, OnDfuDialogListener onAlarmDialogListener) {
        this(context, R.style.Dialog_FS, title, content, log, left, right);
        this.onAlarmDialogListener = onAlarmDialogListener;
    }

    /**
     * Direct use leaves the listener null so every callback is skipped; context must be an
     * Activity for the cast in fixedHeight.
     */
    public DfuDialog(final Context context, int theme, String title, String content, String log, String left, String right) {
        super(context, theme);
        final DfuDialog alarmDialog = this;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dfu, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_log = view.findViewById(R.id.tv_log);
        Button btn_left = view.findViewById(R.id.btn_left);
        Button btn_right = view.findViewById(R.id.btn_right);
        tv_title.setText(title);
        tv_content.setText(content);
        if (!TextUtils.isEmpty(left))
            btn_left.setText(left);
        // An empty right label hides that button, leaving only the left one.
        if (!TextUtils.isEmpty(right))
            btn_right.setText(right);
        else
            btn_right.setVisibility(View.GONE);

        // With an empty or null log the text view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(log))
            tv_log.setText(log);

        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so only the buttons close it for the user.
        setCancelable(false);
        setContentView(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                int fcWidth = view.getWidth();
                ViewTreeObserver obs = view.getViewTreeObserver();
                // Removed before resizing so the resize happens once, on the first layout pass.
                obs.removeGlobalOnLayoutListener(this);
                alarmDialog.fixedHeight(context, fcWidth, height);
            }
        });
        setOnDismissListener(this);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        show();
    }

    private void fixedHeight(Context context, int width, int height) {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager wm = ((Activity) context).getWindowManager();
        Display d = wm.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); //获取对话框当前的参数值
        // Adds 60 raw pixels to the measured height, e.g. 400 becomes 460; the layout params treat
        // the value as pixels, so the extra space differs in size across screen densities.
        p.height = height + 60;
        p.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onAlarmDialogListener != null)
            onAlarmDialogListener.onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (onAlarmDialogListener != null)
                    onAlarmDialogListener.onLeft();
                // onLeft is delivered before dismissal, so it arrives ahead of the resulting
                // onDismiss.
                dismiss();
                cancel();
                break;
            case R.id.btn_right:
                if (onAlarmDialogListener != null)
                    onAlarmDialogListener.onRight();
                dismiss();
                cancel();
                break;
        }
    }

    public interface OnDfuDialogListener {
        void onLeft();

        void onRight();

        void onDismiss();
    }


}

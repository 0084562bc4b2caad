/*
 * Modal input dialog that shows a title, message, an extra label t and a text field, and shows
 * itself from the constructor. The listener constructors delegate first and store the listener
 * after show() has run, so it serves the later clicks. The window takes the measured content
 * height and 90% of the screen width after the first layout pass. The left button hands the
 * trimmed field text to onLeft and closes the dialog only when that text is non-empty; the right
 * button reports onRight and closes.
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
import android.widget.EditText;
import android.widget.TextView;

import com.ky.bbqwireless.R;

public class CollectionDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    OnAlarmDialogListener onAlarmDialogListener;

    public CollectionDialog(Context context, String title, String content, String t, OnAlarmDialogListener onAlarmDialogListener) {
        this(context, R.style.Dialog_FS, title, content, t, null, null);
        this.onAlarmDialogListener = onAlarmDialogListener;
    }

    public CollectionDialog(Context context, String title, String content, String t, String left, String right, OnAlarmDialogListener onAlarmDialogListener) {
        this(context, R.style.Dialog_FS, title, content, t, left, right);
        this.onAlarmDialogListener = onAlarmDialogListener;
    }

    /**
     * Without a listener all callbacks are skipped; context must be an Activity for the cast in
     * fixedHeight.
     */
    public CollectionDialog(final Context context, int theme, String title, String content, String t, String left, String right) {
        super(context, theme);
        final CollectionDialog alarmDialog = this;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_collection, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_t = view.findViewById(R.id.tv_t);
        edt_name = view.findViewById(R.id.edt_name);
        Button btn_left = view.findViewById(R.id.btn_left);
        Button btn_right = view.findViewById(R.id.btn_right);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_t.setText(t);
        if (!TextUtils.isEmpty(left))
            btn_left.setText(left);
        // Unlike AlarmDialog and DfuDialog, an empty right label does not hide the button; it
        // keeps the layout's text and stays visible.
        if (!TextUtils.isEmpty(right))
            btn_right.setText(right);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                int fcWidth = view.getWidth();
                ViewTreeObserver obs = view.getViewTreeObserver();
                // Removed first so the resize happens on the first layout pass only.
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
        p.height = height;
        // For example, a 720-pixel-wide display gives a 648-pixel dialog.
        p.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onAlarmDialogListener != null)
            onAlarmDialogListener.onDismiss();
    }

    /**
     * Assigned in the constructor, so onClick can read the text the user typed.
     */
    private EditText edt_name;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Trimmed before both uses: input of three spaces reaches onLeft as an empty
                // string and leaves the dialog open, so the listener is told of the empty entry
                // and the user can keep typing.
                String uniName = edt_name.getText().toString().trim();
                if (onAlarmDialogListener != null)
                    onAlarmDialogListener.onLeft(uniName);
                if (!TextUtils.isEmpty(uniName)) {
                    dismiss();
                    cancel();
                }
                break;
            case R.id.btn_right:
                if (onAlarmDialogListener != null)
                    onAlarmDialogListener.onRight();
                // Right closes whatever the field holds; the dismissal then reports onDismiss.
                dismiss();
                cancel();
                break;
        }
    }

    public interface OnAlarmDialogListener {
        void onLeft(String name);

        void onRight();

        void onDismiss();
    }


}

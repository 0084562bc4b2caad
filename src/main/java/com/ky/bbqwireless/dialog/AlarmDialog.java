/*
 * Modal alert with a title, message, icon and one or two buttons, which builds its view and shows
 * itself inside the constructor. The two listener constructors delegate to the themed one and
 * store the listener afterwards, so it is in place for the clicks and dismissal that follow
 * construction. After the first layout pass the window is resized to the measured content height
 * and 90% of the screen width. A button press reports onLeft or onRight, then closes the dialog,
 * which leads to onDismiss.
 */
package com.ky.bbqwireless.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.bbqwireless.R;

public class AlarmDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    OnAlarmDialogListener onAlarmDialogListener;

    public AlarmDialog(Context context, String title, String content, int src, OnAlarmDialogListener onAlarmDialogListener) {
        this(context, R.style.Dialog_FS, title, content, src, null, null);
        this.onAlarmDialogListener = onAlarmDialogListener;
    }

    public AlarmDialog(Context context, String title, String content, int src, String left, String right, OnAlarmDialogListener onAlarmDialogListener) {
        this(context, R.style.Dialog_FS, title, content, src, left, right);
        this.onAlarmDialogListener = onAlarmDialogListener;
    }

    /**
     * Called directly, no listener is set and every callback is skipped; context must be an
     * Activity because fixedHeight casts it.
     */
    public AlarmDialog(final Context context, int theme, String title, String content, int src, String left, String right) {
        super(context, theme);
        final AlarmDialog alarmDialog = this;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        Button btn_left = view.findViewById(R.id.btn_left);
        Button btn_right = view.findViewById(R.id.btn_right);
        tv_title.setText(title);
        tv_content.setText(content);
        // An empty left label keeps the layout's own text, while an empty right label hides that
        // button, giving a single-button alert.
        if (!TextUtils.isEmpty(left))
            btn_left.setText(left);
        if (!TextUtils.isEmpty(right))
            btn_right.setText(right);
        else
            btn_right.setVisibility(View.GONE);
        iv_icon.setImageDrawable(ContextCompat.getDrawable(context, src));
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it, so from user input only the buttons
        // do.
        setCancelable(false);
        setContentView(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                int fcWidth = view.getWidth();
                ViewTreeObserver obs = view.getViewTreeObserver();
                // Removed before resizing so the resize runs on the first layout pass only, not on
                // every later one.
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
        // For example, a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972.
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
                // The listener hears the button before dismiss, so onLeft comes ahead of the
                // onDismiss that this dismissal produces.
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

    public interface OnAlarmDialogListener {
        void onLeft();

        void onRight();

        void onDismiss();
    }
}

/*
 * Bottom-anchored picker that wraps a WheelView of string items, starting at index pos, with set
 * and cancel buttons; it builds and shows itself in the constructor. Each selection the wheel
 * reports is forwarded at once to onSelect, so the caller tracks the choice itself and onLeft
 * carries no index. Either button notifies the listener and closes the dialog, which then reports
 * onDismiss.
 */
package com.ky.bbqwireless.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rendatro.sdk.utils.Utils;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.view.WheelView;

public class WheelDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    OnListener listener;

    public WheelDialog(Context context, String[] items, int pos, OnListener listener) {
        super(context, R.style.Dialog_FS);
        final WheelDialog dialog = this;
        // Stored before the view is built, unlike the other dialogs, so the listener is set before
        // show() runs.
        this.listener = listener;


        Button btn_left;
        Button btn_right;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
        // 设置滚轮监听
        WheelView mPopupLeftTimesWv = view.findViewById(R.id.wheel_in);
        // pos goes in as a String and initWheelView parses it back, so the wheel starts at the
        // same integer index, e.g. 2 becomes "2" and then 2 again.
        initWheelView(context, mPopupLeftTimesWv, items, String.valueOf(pos));
        mPopupLeftTimesWv.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                if (WheelDialog.this.listener != null) {
                    WheelDialog.this.listener.onSelect(index);
                }
            }
        });

        btn_left = view.findViewById(R.id.btn_left);
        btn_right = view.findViewById(R.id.btn_right);

        btn_left.setText(context.getString(R.string.set));
        btn_right.setText(context.getString(R.string.cancel));

        btn_right.setOnClickListener(this);
        btn_left.setOnClickListener(this);


        setOnDismissListener(this);
        // No setCancelable(false) here, so the back key can still cancel the dialog, which reaches
        // onDismiss without onLeft or onRight.
        setContentView(view);


        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager wm = ((Activity) context).getWindowManager();
        Display d = wm.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        Point point = new Point();
        d.getSize(point);
        // Full display width from Display.getSize, e.g. 1080 pixels, while the height keeps the
        // window's existing value; the context must be an Activity for the cast above.
        p.width = point.x;
        dialogWindow.setAttributes(p);

        dialog.show();
    }

    private void initWheelView(Context context, WheelView wheelView, String[] strings, String pos) {
        wheelView.setItems(strings, Integer.parseInt(pos));
        wheelView.setTextColor(ContextCompat.getColor(context, R.color.text_gray), ContextCompat.getColor(context, R.color.black));
        wheelView.setTextSize(35F);
        wheelView.setVisibleItemCount(5);
        wheelView.setLineSpaceMultiplier(2F);
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setRatio(0.1f);
        config.setColor(ContextCompat.getColor(context, R.color.text_gray));
        config.setAlpha(100);
        config.setThick(Utils.toPx(context, 1F));
        wheelView.setDividerConfig(config);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Left is labelled set and right cancel; both notify first and then close, so the
            // button callback comes before onDismiss.
            case R.id.btn_left:
                if (listener != null)
                    listener.onLeft();
                this.dismiss();
                this.cancel();
                break;
            case R.id.btn_right:
                if (listener != null)
                    listener.onRight();
                this.dismiss();
                this.cancel();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null)
            listener.onDismiss();
    }

    public interface OnListener {
        void onLeft();

        void onRight();

        void onDismiss();

        void onSelect(int pos);
    }
}

/*
 * Lets the user pick a duration in hours and minutes on two wheels and returns it as a timer
 * recipe to the calling activity. The two wheel listeners keep mHour and mMin current and redraw
 * the time label; both click paths parse those strings back into integers. The set button returns
 * an unnamed timer that is not to be saved, while the collect icon builds a naming dialog whose
 * confirm callback returns a named timer flagged for saving. A duration of 00:00 is ignored on
 * both paths, and results carry the recipe under "data" and the save flag under "save".
 */
package com.ky.bbqwireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.log.L;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.dialog.CollectionDialog;
import com.ky.bbqwireless.view.WheelView;

public class TimerAct extends BaseAct implements View.OnClickListener {

    /**
     * Labels are zero-padded two-digit strings, so each label parses back to its own index, which
     * initWheelView depends on for the initial selection.
     */
    String[] hourList, minList;
    private TextView tvTime;
    String mHour, mMin;
    TempMenuBean tempMenuBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        setBarTou19To20(0, 0);

        // Hours run from 00 to 24 (25 labels) and minutes from 00 to 59 (60 labels).
        hourList = new String[25];
        minList = new String[60];

        for (int i = 0; i <= 24; i++) {
            if (i < 10) {
                hourList[i] = "0" + i;
            } else {
                hourList[i] = "" + i;
            }
        }

        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minList[i] = "0" + i;
            } else {
                minList[i] = "" + i;
            }
        }

        initView();
    }

    private void initView() {

        ImageView iv_left = findViewById(R.id.iv_left);
        ImageView iv_right = findViewById(R.id.iv_right);
        TextView tv_title = findViewById(R.id.tv_title);

        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);

        iv_left.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.back));
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.set_nav_collect));

        btnLeft.setText(getString(R.string.set));
        btnRight.setText(getString(R.string.cancel));

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        tv_title.setText(getString(R.string.set_time));

        tvTime = findViewById(R.id.tv_time);
        WheelView wheelHour = findViewById(R.id.wheel_h);
        WheelView wheelMin = findViewById(R.id.wheel_m);

        // Both wheels start at index 0, so the label first shows 00:00.
        mHour = hourList[0];
        initWheelView(wheelHour, hourList, mHour);
        wheelHour.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // The label is rebuilt from both fields on every change, so it always shows the
                // pair currently selected on the two wheels.
                mHour = hourList[index];
                log("设置的分钟为：" + mHour);
                tvTime.setText(mHour + ":" + mMin);

            }
        });

        mMin = minList[0];
        initWheelView(wheelMin, minList, mMin);
        wheelMin.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                mMin = minList[index];
                log("设置的秒钟为：" + mMin);
                tvTime.setText(mHour + ":" + mMin);

            }
        });

        // Runs after both mHour and mMin are set, so the first text never contains null.
        tvTime.setText(mHour + ":" + mMin);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                String collection = getString(R.string.collection);
                String timer = getString(R.string.timer);

                // h and m are final because the dialog callback reads them later; they hold the
                // time selected when the icon was tapped, not when the dialog is confirmed.
                final int h = Integer.parseInt(mHour);
                final int m = Integer.parseInt(mMin);
                // A zero duration is rejected silently, with no dialog and no message.
                if (h == 0 && m == 0) {
                    return;
                }

                final CollectionDialog dialog = new CollectionDialog(this, collection, timer, mHour + ":" + mMin, getString(R.string.ok),
                        getString(R.string.cancel), new CollectionDialog.OnAlarmDialogListener() {
                    @Override
                    public void onLeft(String s) {
                        // An empty name keeps the dialog flow open and shows a toast instead of
                        // returning a timer.
                        if (TextUtils.isEmpty(s)) {
                            toast(getString(R.string.name_not_null));
                            return;
                        }
                        TempMenuBean tempMenuBean = new TempMenuBean();
                        // The current time in milliseconds serves as the id, keeping it apart from
                        // the built-in ids 0 to 8 created in TempMenuAct.
                        tempMenuBean.setId(System.currentTimeMillis());
                        tempMenuBean.setDefault(false);
                        tempMenuBean.setDegreeName(s);
                        tempMenuBean.setTempOrTimer(false);
                        tempMenuBean.setIcon(9);
                        // Duration is stored in seconds; for example 01:30 gives 1 * 3600 + 30 *
                        // 60 = 5400.
                        tempMenuBean.setTimer(h * 3600 + m * 60);

                        Intent intent = new Intent();
                        intent.putExtra("data", tempMenuBean);
                        // "save" true makes TempMenuAct persist this timer before forwarding it.
                        intent.putExtra("save", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onRight() {

                    }
                });
                break;
            case R.id.btn_left: //设置时间
                int hour = Integer.parseInt(mHour);
                int min = Integer.parseInt(mMin);
                if (hour == 0 && min == 0)
                    return;

                TempMenuBean tempMenuBean = new TempMenuBean();
                tempMenuBean.setId(System.currentTimeMillis());
                // Unlike the dialog path, this timer is flagged as default, has an empty name and
                // is sent with "save" false, so TempMenuAct forwards it without storing it.
                tempMenuBean.setDefault(true);
                tempMenuBean.setIcon(9);
                tempMenuBean.setDegreeName("");
                tempMenuBean.setTempOrTimer(false);
                tempMenuBean.setTimer(hour * 3600 + min * 60);

                Intent intent = new Intent();
                intent.putExtra("data", tempMenuBean);
                intent.putExtra("save", false);
                setResult(RESULT_OK, intent);
                finish();

                break;
            case R.id.btn_right:
                finish();
                break;

            default:

                break;
        }

    }

    /**
     * defaultLabel must be a numeric label whose value equals its index in dataList, because it is
     * parsed into the initial selection.
     */
    private void initWheelView(WheelView wheelView, String[] dataList, String defaultLabel) {
        // The parsed label is used directly as the selected index, so "00" selects index 0.
        wheelView.setItems(dataList, Integer.parseInt(defaultLabel));
        // 设置文本颜色
        wheelView.setTextColor(ContextCompat.getColor(this, R.color.text_gray), ContextCompat.getColor(this, R.color.black));
        wheelView.setTextSize(35);
        // 设置显示的数据条数
        wheelView.setVisibleItemCount(5);
        // 设置行间的间距
        wheelView.setLineSpaceMultiplier(2);
        // 分割线
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        // Divider appearance: ratio 0.1, gray color at alpha 100, and a thickness of one unit
        // converted to pixels.
        config.setRatio(0.1f);
        config.setColor(ContextCompat.getColor(this, R.color.text_gray));
        config.setAlpha(100);
        config.setThick(Utils.toPx(this, 1));
        wheelView.setDividerConfig(config);
    }


    /**
     * Tags log lines with the simple class name, here TimerAct.
     */
    private void log(String s) {
        L.i(getClass().getSimpleName(), s);
    }

    private void toast(String s) {
        ToastUtil.toastShort(this, s);
    }
}

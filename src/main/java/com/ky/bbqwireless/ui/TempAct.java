/*
 * Lets the user pick a custom cooking target and returns it to the caller as a TempMenuBean. The
 * target is either a single upper temperature or a low-to-high range, chosen by the boolean
 * "range" extra. Both bounds live in mSetMax and mSetMin as tenths of a degree, in the unit that
 * Constant.DEVICE_UNIT selects (true means °F). The text fields, the plus and minus buttons and
 * the labels all feed or mirror those two ints: a step button writes the new whole-degree value
 * into its field, and that field's watcher re-derives the int and relabels it. Saving runs
 * checkTemp() first, then finishes with RESULT_OK and a "save" flag that tells plain setting apart
 * from collecting under a name.
 */
package com.ky.bbqwireless.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.log.L;
import com.rendatro.sdk.utils.window.ScreenUtils;
import com.rendatro.sdk.utils.window.SoftKeyBoardListener;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.dialog.CollectionDialog;
import com.ky.bbqwireless.entity.Constant;

/**
 * 添加自定义温度界面
 */
public class TempAct extends BaseAct implements View.OnClickListener {
    private TextView tv_high, tv_low;
    private EditText edtHigh, edtLowest;
    /**
     * Target bounds in tenths of a degree of the current display unit, so 740 means 74°. In
     * single-value mode initView() never assigns mSetMin, so it keeps its prior value, which is
     * zero on a fresh activity.
     */
    int mSetMin, mSetMax;
    /**
     * True when the caller asked for a low-to-high range; it decides which views show, which
     * defaults load and which checks run.
     */
    boolean mRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        setBarTou19To20(0, 0);
        // The flag must be read before initView(), because initView() branches on it for
        // visibility and defaults; with no intent or no extra, the single-value screen is shown.
        Intent intent = getIntent();
        if (null != intent) {
            //温度范围
            mRange = intent.getBooleanExtra("range", false);
        }
        initView();
    }

    /**
     * Wires the header and step buttons to this activity's onClick, installs the keyboard and text
     * listeners, then picks unit labels, visible rows and default bounds from mRange and
     * Constant.DEVICE_UNIT. Defaults are assigned to the ints directly rather than through the
     * fields, so no watcher fires for them.
     */
    private void initView() {
        ImageView ivLeft = findViewById(R.id.iv_left);
        ImageView ivRight = findViewById(R.id.iv_right);
        ImageView ivHIcon = findViewById(R.id.iv_h_icon);
        TextView tvTitle = findViewById(R.id.tv_title);
        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.set_nav_collect);
        ivRight.setImageDrawable(drawable);
        drawable = ContextCompat.getDrawable(this, R.mipmap.back);
        ivLeft.setImageDrawable(drawable);
        btnLeft.setText(getString(R.string.set));
        btnRight.setText(getString(R.string.cancel));
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvTitle.setText(getString(R.string.set_temp));
        TextView tvPrompt = findViewById(R.id.tv);
        TextView tvLUnit = findViewById(R.id.tv_l);
        TextView tvHUnit = findViewById(R.id.tv_h);
        tv_high = findViewById(R.id.tv_high);
        tv_low = findViewById(R.id.tv_low);
        ImageView ivHLess = findViewById(R.id.iv_h_less);
        ImageView ivHAdd = findViewById(R.id.iv_h_add);
        ImageView ivLLess = findViewById(R.id.iv_l_less);
        ImageView ivLAdd = findViewById(R.id.iv_l_add);
        ivHLess.setOnClickListener(this);
        ivHAdd.setOnClickListener(this);
        ivLLess.setOnClickListener(this);
        ivLAdd.setOnClickListener(this);
        LinearLayout linear_high=findViewById(R.id.linear_high);
        LinearLayout linearLowest = findViewById(R.id.linear_lowest);
        edtHigh = findViewById(R.id.edt_high);
        edtLowest=findViewById(R.id.edt_lowest);
        //软键盘显示隐藏监听
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // Margins here are raw pixels, unlike keyBoardHide, which converts 30 dp and 20 dp
            // through ScreenUtils.dp2px; the two handlers must stay paired so that hiding the
            // keyboard restores what showing it collapsed.
            @Override
            public void keyBoardShow(int height) {
                log("键盘显示 >>>>>>: " + height);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linear_high.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                linear_high.setLayoutParams(layoutParams);
                //edt
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) edtHigh.getLayoutParams();
                layoutParams1.setMargins(0,10,0,0);
                edtHigh.setLayoutParams(layoutParams1);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) edtLowest.getLayoutParams();
                layoutParams2.setMargins(0,10,0,0);
                edtLowest.setLayoutParams(layoutParams2);
            }

            // Restores the margins that keyBoardShow collapsed: 30 dp above the high row and 20 dp
            // above each field, with px computed once and reused for both fields.
            @Override
            public void keyBoardHide(int height) {
                log("键盘隐藏 >>>>>>: " + height);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linear_high.getLayoutParams();
                layoutParams.setMargins(0,ScreenUtils.dp2px(TempAct.this,30), 0, 0);
                linear_high.setLayoutParams(layoutParams);
                //edt
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) edtHigh.getLayoutParams();
                int px = ScreenUtils.dp2px(TempAct.this, 20);
                layoutParams1.setMargins(0,px,0,0);
                edtHigh.setLayoutParams(layoutParams1);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) edtLowest.getLayoutParams();
                layoutParams2.setMargins(0,px,0,0);
                edtLowest.setLayoutParams(layoutParams2);
            }
        });
        // Each keystroke re-parses the whole field, so typing "200" sets mSetMax to 20, then 200,
        // then 2000. An empty field leaves the previous value in place. Typed values are not
        // range-checked here; only checkTemp() checks them, when saving.
        edtHigh.addTextChangedListener(new TextWatcher() {//最高温度输入
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                log("edt_high onTextChanged...");
                String s1 = edtHigh.getText().toString().trim();
                if(TextUtils.isEmpty(s1)){
                }else{
                    int i1 = Integer.parseInt(s1);
                    // Typed whole degrees become tenths, so "74" stores 740, and the label divides
                    // by 10 again to show "74°C" or "74°F".
                    mSetMax=i1*10;
                    if (Constant.DEVICE_UNIT) {
                        tv_high.setText(mSetMax / 10 + "°F");
                    } else {
                        tv_high.setText(mSetMax / 10 + "°C");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtLowest.addTextChangedListener(new TextWatcher() {//最低温度输入
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                log("edt_lowest onTextChanged...");
                String s1 = edtLowest.getText().toString().trim();
                if(TextUtils.isEmpty(s1)){
                }else{
                    // Same conversion as the high field, so "45" stores 450 in mSetMin; an empty
                    // field again leaves the old value, so saving after clearing it uses the last
                    // number entered.
                    int i1 = Integer.parseInt(s1);
                    mSetMin=i1*10;
                    if (Constant.DEVICE_UNIT) {
                        tv_low.setText(mSetMin / 10 + "°F");
                    } else {
                        tv_low.setText(mSetMin / 10 + "°C");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //当前单位
        if (Constant.DEVICE_UNIT) {
            tvLUnit.setText("°F");
            tvHUnit.setText("°F");
        } else {
            tvLUnit.setText("°C");
            tvHUnit.setText("°C");
        }
        // Range defaults are 113–165°F or 45–74°C, stored as 1130/1650 or 450/740 tenths; the
        // single-value default is 155°F or 68°C. The lowest-temperature row and its unit label
        // appear only in range mode.
        if (mRange) {//温度范围
            tvPrompt.setText(getString(R.string.set_temp_prompt));
            linearLowest.setVisibility(View.VISIBLE);
            edtLowest.setVisibility(View.VISIBLE);
            tvLUnit.setVisibility(View.VISIBLE);
            if (Constant.DEVICE_UNIT) {//华氏
                mSetMax = 1650;
                mSetMin = 1130;
            } else {
                mSetMax = 740;
                mSetMin = 450;
            }
        } else {
            ivHIcon.setVisibility(View.GONE);
            if (Constant.DEVICE_UNIT) {//华氏
                mSetMax = 1550;
            } else {//摄氏
                mSetMax = 680;
            }
            tvPrompt.setText(getString(R.string.set_temp_prompt_max));
            linearLowest.setVisibility(View.GONE);
            edtLowest.setVisibility(View.GONE);
            tvLUnit.setVisibility(View.GONE);
        }
        // Labels are filled from the ints directly because the fields have not been set yet, so
        // their watchers have not run; tv_low shows mSetMin's current value even in single-value
        // mode.
        if (Constant.DEVICE_UNIT) {//华氏显示
            tv_high.setText(mSetMax / 10 + "°F");
            tv_low.setText(mSetMin / 10 + "°F");
        } else {//摄氏显示
            tv_low.setText(mSetMin / 10 + "°C");
            tv_high.setText(mSetMax / 10 + "°C");
        }
    }

    /**
     * Handles every clickable view registered in initView(); a case that fails a limit returns
     * early with a toast and leaves mSetMin, mSetMax and the fields unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left://左上角图标
                finish();
                break;
            case R.id.btn_left://设置按钮
                // Set: once checkTemp() passes, builds an unnamed bean marked default, with the
                // current time in milliseconds as its id, and returns it with "save" false.
                if (checkTemp()) {//先验证温度
                    TempMenuBean bean = new TempMenuBean();
                    long time = System.currentTimeMillis();
                    bean.setId(time);
                    bean.setDefault(true);
                    bean.setDegreeName("");
                    bean.setTempOrTimer(true);
                    bean.setIcon(9);
                    bean.setRange(mRange);
                    // In °F mode both bounds go through Utils.getIntFtoC45 before being stored;
                    // otherwise the tenths are stored as they are. mSetMin is written in
                    // single-value mode too, whatever it holds.
                    if (Constant.DEVICE_UNIT) {//华氏转摄氏
                        bean.setMaxTemp(Utils.getIntFtoC45(mSetMax));
                        bean.setMinTemp(Utils.getIntFtoC45(mSetMin));
                    } else {//摄氏
                        bean.setMaxTemp(mSetMax);
                        bean.setMinTemp(mSetMin);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data", bean);
                    intent.putExtra("save", false);
                    // The caller reads the result from the "data" and "save" extras; finishing
                    // here delivers it.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btn_right://取消按钮
                finish();
                break;
            case R.id.iv_l_add://低温值加
                // Each step moves one whole degree, 10 tenths. Example in °C range mode with
                // defaults 450 and 740: one tap gives 460, edtLowest shows "46", and its watcher
                // parses that back to 460 and relabels tv_low as "46°C".
                int n = 10;
                if (Constant.DEVICE_UNIT) {//华氏
                    // Fahrenheit limits are 320..5720 tenths (32..572°F). Celsius limits are
                    // 0..3000 tenths (0..300°C). checkTemp() and the four step buttons use the same
                    // limits.
                    if ((mSetMin + n) > 5720) {
                        showMessage(getString(R.string.set_temp_572));
                        return;
                    }
                } else {
                    if ((mSetMin + n) > 3000) {
                        showMessage(getString(R.string.set_temp_999));
                        return;
                    }
                }
                // The low bound must stay strictly below the high one, so with mSetMax at 740 the
                // last allowed tap lands on 730, since 730 + 10 = 740 fails this test.
                if ((mSetMin + n) >= mSetMax){
                    showMessage(getString(R.string.max_than_min));
                    return;
                }
                mSetMin += n;
                edtLowest.setText(String.valueOf(mSetMin / 10));
                break;
            case R.id.iv_l_less://低温最小值减
                // Lowering the low bound can never cross the high bound, so only the unit floor is
                // checked.
                int m = 10;
                if (Constant.DEVICE_UNIT) {//华氏
                    if ((mSetMin - m) < 320) {
                        showMessage(getString(R.string.set_temp_32));
                        return;
                    }
                } else {
                    if ((mSetMin - m) < 0) {
                        showMessage(getString(R.string.set_temp_0));
                        return;
                    }
                }
                mSetMin -= m;
                log("mSetMin" + mSetMin);
                edtLowest.setText(String.valueOf(mSetMin / 10));
                break;
            case R.id.iv_h_add://高温最大值加
                // Raising the high bound keeps it above the low bound, so only the unit ceiling is
                // checked, in both modes.
                int l = 10;
                if (Constant.DEVICE_UNIT) {//华氏
                    if ((mSetMax + l) > 5720) {
                        showMessage(getString(R.string.set_temp_572));
                        return;
                    }
                } else {
                    if ((mSetMax + l) > 3000) {
                        showMessage(getString(R.string.set_temp_999));
                        return;
                    }
                }
                mSetMax += l;
                log("mSetMax = " + mSetMax);
                edtHigh.setText(String.valueOf(mSetMax / 10));
                break;
            case R.id.iv_h_less://高温最小值减
                int k = 10;
                if (Constant.DEVICE_UNIT) {//华氏
                    if ((mSetMax - k) < 320) {
                        showMessage(getString(R.string.set_temp_32));
                        return;
                    }
                } else {
                    if ((mSetMax - k) < 0) {
                        showMessage(getString(R.string.set_temp_0));
                        return;
                    }
                }
                // Only range mode ties the high bound to the low one; starting from 740 over 450
                // in °C, taps stop once mSetMax reaches 460, because 460 - 10 = 450 is not above
                // mSetMin.
                if(mRange){
                    if ((mSetMax - k) <= mSetMin){//最大值小于最小值
                        showMessage(getString(R.string.max_than_min));
                        return;
                    }
                }
                mSetMax -= k;
                log("mSetMax = " + mSetMax);
                edtHigh.setText(String.valueOf(mSetMax / 10));
                break;
            case R.id.iv_right://收藏
                // Collect: validates first, then shows a dialog whose text is the whole-degree
                // value or range, for example "45~74°C" for the Celsius range defaults.
                if (!checkTemp()) return;
                String str = getString(R.string.collection);
                String title = getString(mRange ? R.string.temperature_range : R.string.temperature);
                String msg = "";
                if (mRange) {//温度范围
                    if (Constant.DEVICE_UNIT) {//华氏
                        msg = "" + (mSetMin / 10) + "~" + (mSetMax / 10) + "°F";
                    } else {
                        msg = "" + (mSetMin / 10) + "~" + (mSetMax / 10) + "°C";
                    }
                } else {
                    if (Constant.DEVICE_UNIT) {
                        msg = "" + (mSetMax / 10) + "°F";
                    } else {
                        msg = "" + (mSetMax / 10) + "°C";
                    }
                }
                new CollectionDialog(this, str, title, msg, getString(R.string.ok), getString(R.string.cancel), new CollectionDialog.OnAlarmDialogListener() {
                    // Receives the name typed in the dialog. An empty name only shows a toast and
                    // keeps this screen open. A non-empty name yields a bean like the Set
                    // button's, but named, not default and returned with "save" true.
                    @Override
                    public void onLeft(String data) {
                        if (TextUtils.isEmpty(data)) {
                            toast(TempAct.this.getString(R.string.name_not_null));
                            return;
                        }
                        TempMenuBean bean = new TempMenuBean();
                        long time = System.currentTimeMillis();
                        bean.setId(time);
                        bean.setDefault(false);
                        bean.setDegreeName(data);
                        bean.setTempOrTimer(true);
                        bean.setIcon(9);
                        bean.setRange(mRange);
                        if (Constant.DEVICE_UNIT) {
                            bean.setMaxTemp(Utils.getIntFtoC45(mSetMax));
                            bean.setMinTemp(Utils.getIntFtoC45(mSetMin));
                        } else {
                            bean.setMaxTemp(mSetMax);
                            bean.setMinTemp(mSetMin);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("data", bean);
                        intent.putExtra("save", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    // Cancelling or dismissing the dialog does nothing, so the user stays on this
                    // screen with the values intact.
                    @Override
                    public void onRight() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Checks in a fixed order and reports only the first failure: the high bound's ceiling and
     * floor, then, in range mode, the low bound's ceiling and floor and finally that low is below
     * high. Example in °C range mode: typing 80 as lowest and 74 as highest gives 800 and 740,
     * which pass every limit but fail the last test.
     */
    private boolean checkTemp() {
        if (Constant.DEVICE_UNIT) {//华氏
            if (mSetMax > 5720) {
                showMessage(getString(R.string.set_temp_572));
                return false;
            }
        } else {
            if (mSetMax > 3000) {
                showMessage(getString(R.string.set_temp_999));
                return false;
            }
        }
        //判断设置最大值
        if (Constant.DEVICE_UNIT) {//华氏
            if ((mSetMax) < 320) {
                showMessage(getString(R.string.set_temp_32));
                return false;
            }
        } else {
            if ((mSetMax) < 0) {
                showMessage(getString(R.string.set_temp_0));
                return false;
            }
        }
        if (mRange) {
            if (Constant.DEVICE_UNIT) {//华氏
                if (mSetMin > 5720) {
                    showMessage(getString(R.string.set_temp_572));
                    return false;
                }
            } else {
                if (mSetMin > 3000) {
                    showMessage(getString(R.string.set_temp_999));
                    return false;
                }
            }
            //判断设置最小值
            if (Constant.DEVICE_UNIT) {//华氏
                if ((mSetMin) < 320) {
                    showMessage(getString(R.string.set_temp_32));
                    return false;
                }
            } else {
                if ((mSetMin) < 0) {
                    showMessage(getString(R.string.set_temp_0));
                    return false;
                }
            }

            //最小值不能大于最大值
            if (mSetMin >= mSetMax) {
                showMessage(getString(R.string.max_than_min));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Tags each log line with this class's simple name.
     */
    private void log(String msg) {
        L.i(getClass().getSimpleName(), msg);
    }

    /**
     * showMessage and toast both show a short toast: the limit checks use showMessage, and the
     * dialog callback uses toast.
     */
    private void showMessage(String msg) {
        ToastUtil.toastShort(this, msg);
    }

    private void toast(String msg) {
        ToastUtil.toastShort(this, msg);
    }
}

/*
 * Settings screen that shows and edits app-wide device preferences held in static Constant fields:
 * ring, vibration, buzzer, temperature unit and reading interval, plus the language label and the
 * app version. Each change updates its Constant field and persists it through SpUtils. Buzzer,
 * unit and interval changes also send a broadcast carrying the current unit, buzzer and interval
 * values together. A single onClick switch also opens the language screen and a delete dialog that
 * unbinds and wipes stored devices before opening device search.
 */
package com.ky.bbqwireless.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;
import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.log.L;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.dialog.AlarmDialog;
import com.ky.bbqwireless.dialog.WheelDialog;
import com.ky.bbqwireless.entity.Constant;

/**
 * The activity is its own click and switch listener, so both handlers branch on the id of the view
 * that fired.
 */
public class SetAct extends BaseAct implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView tv_interval, tv_f_v, tvLanguage, tvNew;
    private ImageView ivUnit;
    private DeviceBean devBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setBarTou19To20(0, 0);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the intent has no "device" extra.
            devBean = (DeviceBean) intent.getSerializableExtra("device");
        }

    }

    private void initView() {
        initHead();
        tv_interval = findViewById(R.id.tv_interval);
        tv_f_v = findViewById(R.id.tv_f_v);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvNew = findViewById(R.id.tv_new);
        tvLanguage = findViewById(R.id.tv_language);
        ivUnit = findViewById(R.id.iv_unit);
        Switch ring_switch = findViewById(R.id.ring_switch);
        Switch vibration_switch = findViewById(R.id.vibration_switch);
        Switch buzzer_switch = findViewById(R.id.buzzer_switch);
        ring_switch.setChecked(Constant.DEVICE_RING);
        vibration_switch.setChecked(Constant.DEVICE_VIBRATION);
        buzzer_switch.setChecked(Constant.DEVICE_BUZZER);
        // DEVICE_UNIT true selects the unit_button_f image and false selects unit_button_c;
        // convertUnit uses the same mapping after a toggle.
        Drawable drawable = ContextCompat.getDrawable(this, Constant.DEVICE_UNIT ? R.mipmap.unit_button_f : R.mipmap.unit_button_c);
        ivUnit.setImageDrawable(drawable);
        // Listeners are attached only after the switches are seeded from Constant, so the initial
        // setChecked calls neither re-save preferences nor send a buzzer broadcast.
        ring_switch.setOnCheckedChangeListener(this);
        vibration_switch.setOnCheckedChangeListener(this);
        buzzer_switch.setOnCheckedChangeListener(this);
        ivUnit.setOnClickListener(this);
        // The label is the number followed by the localized minute text, e.g. 15 becomes "15" plus
        // that text.
        tv_interval.setText(Constant.DEVICE_INTERVAL + getString(R.string.minute));
        tvVersion.setText(Utils.getStringVersion(this));
    }


    private void initHead() {
        ImageView ivLeft = findViewById(R.id.iv_left);
        ImageView ivRight = findViewById(R.id.iv_right);
        TextView tvTitle = findViewById(R.id.tv_title);

        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.back);
        ivLeft.setImageDrawable(drawable);
        ivLeft.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.settings));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-read on every start rather than once in onCreate, so a language chosen in LanguageAct
        // shows when the user comes back; 0 is the default when nothing is saved.
        Constant.LANGUAGE_POSITION = SpUtils.getInt(this, Constant.LANGUAGE_INDEX, 0);
        tvLanguage.setText(Constant.LANGUAGE_ARRAY[Constant.LANGUAGE_POSITION]);
    }


    /**
     * Wheel position: the current interval's when the dialog opens, then the last one reported by
     * onSelect; onLeft reads it to pick the chosen interval.
     */
    int mPositionInterval;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.frame_language:
                Intent languageIntent = new Intent(this, LanguageAct.class);
                startActivity(languageIntent);
                break;
            case R.id.frame_delete:
                new AlarmDialog(this, getString(R.string.delete), getString(R.string.sure_delete_device), R.mipmap.duankai, getString(R.string.delete), getString(R.string.cancel), new AlarmDialog.OnAlarmDialogListener() {
                    @Override
                    public void onLeft() {
                        // The unbind broadcast goes out first, then both device tables are
                        // cleared, then this screen closes and device search opens, leaving no
                        // stored device behind.
                        SetAct.this.sendBro(Constant.ACTION_UNBIND);
                        DBManage.getInstance().deleteTableData(DeviceBean.class);
                        DBManage.getInstance().deleteTableData(ProbeDevBean.class);
                        finish();
                        Intent intent = new Intent(SetAct.this, SearchDevAct.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onRight() {

                    }

                    @Override
                    public void onDismiss() {

                    }

                });
                break;
            case R.id.iv_unit:
                //单位  C or F
                Constant.DEVICE_UNIT = !Constant.DEVICE_UNIT;
                convertUnit(Constant.DEVICE_UNIT);
                break;
            case R.id.frame_interval: {
                final String[] data = {"5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};
                // Maps the interval to its wheel slot, e.g. 20 / 5 - 1 = 3, which is "20" in data.
                // This holds only for multiples of 5 from 5 to 60.
                int index = Constant.DEVICE_INTERVAL / 5 - 1;
                // Seeding with the current slot means that confirming without scrolling reads back
                // the same interval, so nothing is saved or sent.
                mPositionInterval = index;
                new WheelDialog(this, data, index, new WheelDialog.OnListener() {
                    @Override
                    public void onLeft() {

                        int interval = Integer.parseInt(data[mPositionInterval]);
                        // Only a real change updates the label, writes the preference and
                        // broadcasts.
                        if (interval != Constant.DEVICE_INTERVAL) {
                            Constant.DEVICE_INTERVAL = interval;
                            tv_interval.setText(Constant.DEVICE_INTERVAL + getString(R.string.minute));
                            SpUtils.putInt(SetAct.this, Constant.SP_DEVICE_INTERVAL, Constant.DEVICE_INTERVAL);
                            // The interval goes out on the unit action with all three values, the
                            // same message a unit toggle sends.
                            sendBro(Constant.DEVICE_UNIT, Constant.DEVICE_BUZZER, Constant.DEVICE_INTERVAL);
                        }

                    }

                    @Override
                    public void onRight() {

                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onSelect(int position) {
                        log("onSelect " + position);
                        mPositionInterval = position;
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ring_switch:
                Constant.DEVICE_RING = isChecked;
                SpUtils.putBoolean(this, Constant.SP_DEVICE_RING, isChecked);
                break;
            case R.id.vibration_switch:

                Constant.DEVICE_VIBRATION = isChecked;
                SpUtils.putBoolean(this, Constant.SP_DEVICE_VIBRATION, isChecked);
                break;
            case R.id.buzzer_switch:

                Constant.DEVICE_BUZZER = isChecked;
                SpUtils.putBoolean(this, Constant.SP_DEVICE_BUZZER, isChecked);

                // Only the buzzer switch notifies other components, and it uses its own action.
                // Ring and vibration are only stored.
                sendBroBUZZER(Constant.DEVICE_UNIT, Constant.DEVICE_BUZZER, Constant.DEVICE_INTERVAL);
                break;
        }

    }

    /**
     * Refreshes the unit image, persists the flag and broadcasts it with the current buzzer and
     * interval values.
     */
    private void convertUnit(boolean isDeviceUnit) {

        Drawable drawable = ContextCompat.getDrawable(this, isDeviceUnit ? R.mipmap.unit_button_f : R.mipmap.unit_button_c);
        ivUnit.setImageDrawable(drawable);
        SpUtils.putBoolean(this, Constant.SP_DEVICE_UNIT, isDeviceUnit);
        sendBro(isDeviceUnit, Constant.DEVICE_BUZZER, Constant.DEVICE_INTERVAL);

    }

    private void log(String msg) {
        L.i(getClass().getSimpleName(), msg);
    }

    private void toast(String msg) {
        ToastUtil.toastShort(this, msg);
    }

    /**
     * Same "unit", "buzzer" and "interval" extras as sendBro, but sent under ACTION_BUZZER.
     */
    private void sendBroBUZZER(boolean unit, boolean buzzer, int interval) {
        Intent intent = new Intent(Constant.ACTION_BUZZER);
        intent.putExtra("unit", unit);
        intent.putExtra("buzzer", buzzer);
        intent.putExtra("interval", interval);
        sendBroadcast(intent);
    }

    /**
     * Sends the three settings together under ACTION_UNIT, so a receiver gets the full state and
     * not just the changed field.
     */
    private void sendBro(boolean unit, boolean buzzer, int interval) {
        Intent intent = new Intent(Constant.ACTION_UNIT);
        intent.putExtra("unit", unit);
        intent.putExtra("buzzer", buzzer);
        intent.putExtra("interval", interval);
        sendBroadcast(intent);
    }

    /**
     * Sends a bare action with no extras, used here for the unbind notice.
     */
    private void sendBro(String action) {
        sendBroadcast(new Intent(action));

    }
}

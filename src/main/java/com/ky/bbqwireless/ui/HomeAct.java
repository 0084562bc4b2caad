/*
 * Runs the main screen of a multi-channel probe device app. It binds a BLE service, scans for the
 * stored device address, connects, and exchanges frames that start with 0x55 0xAA. Incoming frames
 * go through analysisPackage, which updates the shared mList of per-channel ProbeDevBean records,
 * the battery header and the alarm state. Taps and the results from TempMenuAct and SetAct change
 * the same records and send matching frames. One MyHandler drives a one-second tick, delayed
 * disconnect alarms, delayed resends and the update check, while AlarmManager broadcasts end
 * channel countdowns. Alarms appear as a looping sound, vibration and an AlarmDialog in the
 * foreground, or as a notification in the background; probe records are loaded in initData and
 * saved in onStop.
 */
package com.ky.bbqwireless.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatro.sdk.base.BaseActivity;
import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.ble.single.BleCallback;
import com.rendatro.sdk.ble.single.BleService;
import com.rendatro.sdk.ble.single.ScanListener;
import com.rendatro.sdk.dialog.DeleteDialog;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;
import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.Utils;
import com.rendatro.sdk.utils.byteUtils.ByteUtils;
import com.rendatro.sdk.utils.intentUtils.IntentUtil;
import com.rendatro.sdk.utils.loading.LoadingDialog;
import com.rendatro.sdk.utils.log.L;
import com.rendatro.sdk.utils.permissionsUtils.PermissionsUtil;
import com.google.gson.Gson;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.adapter.HomeAdapter;
import com.ky.bbqwireless.app.App;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.bean.Version;
import com.ky.bbqwireless.dialog.AlarmDialog;
import com.ky.bbqwireless.entity.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeAct extends BaseAct implements View.OnClickListener {
    private final static String TAG = "HomeAct";

    /**
     * Message codes for onHandleMessage, mixed with the request codes given to
     * startActivityForResult. The handler codes must stay distinct, because removeMessages and the
     * switch match on the number alone.
     */
    private static final int CHECK_UPDATE_WHAT = 108;
    public static final int REQUEST_ENABLE_BLUETOOTH = 104; //  请求打开蓝牙
    private static final int REQUEST_SET_CODE = 23;
    private static final int SET_TEMP_WHAT = 12; // 设置温度

    private static final int DISCONNECT_WHAT = 11; // 断开连接

    private static final int ALARM_DIALOG_WHAT = 13; // 报警
    private static final int ALARM_DIALOG_HIDE_WHAT = 14; // 隐藏报警弹框

    private static final int TIMER_WHAT = 15; // 时间判断
    private static final int DISCONNECT_ALARM_WHAT = 16; // 断开连接用户不处理报警
    private static final int DISCONNECT_ALARM_INTER_VAL_WHAT = 17; // 断开连接间隔报警
    private static final int DFU_TIMEOUT_WHAT = 60;
    private static final int DFU_SUCCESS_WHAT = 18;   // 升级成功

    private static final int check_version_what = 200;  // 检查新版本
    private static final int check_P_what = 201;        // 检查通知权限
    /**
     * Set by onCharacteristicWrite for writes to the DFU characteristic: 1 when the write status
     * is 0, 2 for any other status.
     */
    private static int CharWriteSuccFlag;
    private static final int DFU_TIMEOUT = 5 * 60;
    /**
     * Counts the foreground launches that ran the notification check. It is loaded from and saved
     * to SP_CHECK_NOTIFY, and the check runs only while it is 1 or less.
     */
    int CHECK_NOTIFY;


    /**
     * Buffer that writeDfu copies each sent chunk into at offset sendLength; it has to be
     * allocated before writeDfu copies anything.
     */
    byte[] sentDfuBytes;

    private static final int requestCodeSet = 20;
    private static final int SET_TEMP_RESULT_WHAT = 21;


    private MyHandler mHandler;
    private boolean isEnabledBluetooth;

    private BluetoothAdapter bluetoothAdapter;
    private BleService bleService;
    private BluetoothDevice connectDevice;
    private BleBroadcastRec myReceiver;

    private Intent intentService;
    private ImageView iv_right, ivBattery;
    private TextView tv_battery, tvName;
    private FrameLayout ble_status;
    private AlarmDialog alarmDialog;

    private HomeAdapter adapter;
    /**
     * Per-channel probe records, shared by reference with HomeAdapter. Iterating a
     * CopyOnWriteArrayList works on a snapshot, so the many loops here do not throw if the list
     * changes while they run.
     */
    private CopyOnWriteArrayList<ProbeDevBean> mList;
    private Timer mTimer;
    /**
     * AlarmManager PendingIntents keyed by channel id, so setTimer can replace and stopTimer can
     * cancel the countdown alarm of one channel without touching the others.
     */
    private ArrayMap<Integer, PendingIntent> pendingIntentArrayMap = new ArrayMap<>();
    /**
     * Marks mList as needing a save; onStop writes the whole list in one batch and clears the
     * flag.
     */
    private boolean isChangeData; // 是否改变数据
    /**
     * Whether a lost link may raise the disconnect alarm. It is cleared when phone Bluetooth turns
     * off or the device sends 0xA2, and set again by upConnted and by the STATE_ON broadcast.
     */
    private boolean mDisconnectAlarm;   // 是否断开连接报警
    /**
     * MAC address of the bound device; scan results with any other address are ignored.
     */
    private String mAddress;
    private DeviceBean mDeviceBean;  // 绑定设备
    private int deviceType;  // 设备通道
    private LoadingDialog loadingDialog;
    /**
     * Last decoded temperature per channel, sized to the device's channel count; -2000 marks a
     * channel with no valid reading.
     */
    private int[] tempArrays;
    /**
     * Frame counter written into byte 2 of each outgoing frame and increased after each build,
     * whether or not the frame was sent. The byte cast keeps only the low 8 bits, so 256 goes out
     * as 0.
     */
    int sequence;  // 指令序号
    private int OTA_PackageLen = 0;
    boolean isUpdateFirmware = false;

    /**
     * The order of calls matters: initData must fill mList before initView hands it to
     * HomeAdapter, and initBle uses ble_status from initView. The one-second TIMER_WHAT tick
     * starts after 2 s, the update check after 3 s and the notification check after 4 s; binding
     * to the service happens later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setBarTou19To20(0, 0);
        initData();
        initView();//初始化控件
        initBroadCastReceiver();//注册广播 监听
        initBle();//初始化蓝牙
        // Settings are copied from shared preferences into static Constant fields, which the
        // adapter, the alarm code and the notification code read.
        mAddress = SpUtils.getString(this, Constant.SP_BIND_DEVICE, "");
        mHandler = new MyHandler(this);
        Constant.DEVICE_UNIT = SpUtils.getBoolean(this, Constant.SP_DEVICE_UNIT, true);
        CHECK_NOTIFY = SpUtils.getInt(this, Constant.SP_CHECK_NOTIFY, 0);
        Constant.DEVICE_RING = SpUtils.getBoolean(this, Constant.SP_DEVICE_RING, true);
        Constant.DEVICE_VIBRATION = SpUtils.getBoolean(this, Constant.SP_DEVICE_VIBRATION, true);
        Constant.DEVICE_BUZZER = SpUtils.getBoolean(this, Constant.SP_DEVICE_BUZZER, true);
        Constant.DEVICE_INTERVAL = SpUtils.getInt(this, Constant.SP_DEVICE_INTERVAL, 5);
        Constant.FIRMWARE_VERSION = SpUtils.getInt(this, Constant.FIRMWARE_VERSION_CODE, 0);
        mHandler.sendEmptyMessageDelayed(TIMER_WHAT, 2000);
        mHandler.sendEmptyMessageDelayed(check_version_what, 3000);
        mHandler.sendEmptyMessageDelayed(check_P_what, 4000);

    }

    /**
     * Loads the bound device and its probe records. The first stored DeviceBean is taken, so at
     * least one must exist. With no saved probes, one idle record per channel (ids 0 to
     * deviceType-1) is built and flagged for saving; otherwise the saved records are reset so that
     * no alarm or live-temperature state survives a restart.
     */
    private void initData() {
        mDeviceBean = (DeviceBean) DBManage.getInstance().findAll(DeviceBean.class).get(0);
        mList = new CopyOnWriteArrayList<>();
        mList.addAll(DBManage.getInstance().findAll(ProbeDevBean.class));
        if (mList.isEmpty()) {
            deviceType = mDeviceBean.getDeviceType();
            for (int i = 0; i < deviceType; i++) {
                ProbeDevBean bean = new ProbeDevBean();
                bean.setId(i);
                bean.setIsBarHasTempOrTimer(0);
                bean.setStart(true);
                bean.setAlarming(false);
                mList.add(bean);
                stopTimer(bean.getId());
            }
            isChangeData = true;
        } else {
            for (ProbeDevBean bean : mList) {
                // Bit 0 of IsBarHasTempOrTimer flags a live temperature and stays cleared until
                // the next 0xA1 frame; bit 1, the timer flag, is kept. For example, 3 & 0xfe gives
                // 2.
                bean.setIsBarHasTempOrTimer(bean.getIsBarHasTempOrTimer() & 0xfe);  // 去掉real temp标志
                // A channel in timer mode (setStatus 2) goes back to idle with its countdown
                // showing the full timer value; other channels get a running time of 0.
                if (bean.getSetStatus() == 2) {
                    bean.setStart(true);
                    bean.setAlarmTime(false);
                    bean.setTimerRunningTime(bean.getTimer());
                } else {
                    bean.setTimerRunningTime(0);
                }
                stopTimer(bean.getId());
                bean.setAlarming(false);
                bean.setTimerAlarming(false);
                log("保存: " + bean.toString());
            }
        }
        // One slot per channel, read and written by the 0xA1 branch of analysisPackage.
        tempArrays = new int[mDeviceBean.getDeviceType()];
    }

    private void initView() {
        ImageView iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_battery = findViewById(R.id.tv_battery);
        ble_status = findViewById(R.id.ble_status); //未打开bluetooth
        ivBattery = findViewById(R.id.iv_battery);
        tvName = findViewById(R.id.tv_name);
        RecyclerView recyclerList = findViewById(R.id.recycler_list);
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds mList itself, so changes made to the records here appear after the
        // next notify call.
        recyclerList.setAdapter(adapter = new HomeAdapter(this, mList));
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.lanya_lianjiezhuangtai)); // lanya
        ble_status.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        tv_title.setText(getString(R.string.home));
        // Starts in the disconnected look; 255 is the value updateBatteryAndName treats as an
        // unknown battery level.
        updateBatteryAndName(false, 255);
        adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, final int position) {
                switch (v.getId()) {
                    // Start/stop button. The tapped position is matched against probe ids.
                    // setStatus 0 (nothing configured) does nothing. A temperature channel toggles
                    // only while connected, because the device holds its limits. A timer channel
                    // toggles locally, and its frame is sent only if connected.
                    case R.id.item_btn:
                        log("点击 start.." + position);
                        isChangeData = true;
                        for (ProbeDevBean probeDevBean : mList) {
                            if (probeDevBean.getId() == position) {
                                int setStatus = probeDevBean.getSetStatus();
                                boolean isStart = probeDevBean.isStart();
                                if (setStatus == 0) {
                                    return;
                                } else if (setStatus == 1) {
                                    // 温度
                                    if (isConnted())
                                        highLightTemp(probeDevBean, !isStart);
                                    else {
                                        return;
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // 定时
                                    highLightTimer(probeDevBean, !isStart);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }

                        break;
                    // Opens the per-channel menu; its result comes back in onActivityResult under
                    // requestCodeSet.
                    case R.id.linear_set:
                        Intent intent = new Intent(HomeAct.this, TempMenuAct.class);
                        intent.putExtra("id", position);
                        startActivityForResult(intent, requestCodeSet);
                        break;
                }

            }
        });
    }

    /**
     * 设置温度
     *
     * @param probeDevBean bean
     * @param isStart      开始 停止
     */
    private void highLightTemp(ProbeDevBean probeDevBean, boolean isStart) {
        // isStart true returns the channel to idle: type 2 tells the device not to alarm, and any
        // sound or vibration stops. isStart false arms the channel, with type 0 when it watches a
        // minimum and 1 otherwise. In both cases the limits are resent and the running time is
        // reset.
        int type;  // 启停
        if (isStart) {
            type = 2;
            probeDevBean.setAlarmDegree(false);
            stopSoundPool();
            cancelVibrator();
        } else {
            if (probeDevBean.isMinTemp()) {
                type = 0;
            } else {
                type = 1;
            }
            probeDevBean.setAlarmDegree(true);
        }
        probeDevBean.setStart(isStart);
        probeDevBean.setTimerRunningTime(0);
        probeDevBean.setAlarmTime(false);
        // sendSetDevTemp rounds both limits toward zero to a multiple of ten before framing them.
        sendSetDevTemp(probeDevBean.getId(), type, probeDevBean.getSetMaxTemp(), probeDevBean.getSetMinTemp());
    }


    /**
     * The number is written to tv_battery in every case. When connected, 255 means unknown and
     * hides the icon. Otherwise the level picks one of four icons: above 75 gives index 0, 51 to
     * 75 gives 1, 26 to 50 gives 2, and 25 or less gives 3. For example, 60 gives index 1, so
     * ICON_BATTERY needs four entries.
     */
    private void updateBatteryAndName(boolean b, int battery) {
        tv_battery.setText(String.valueOf(battery));
        if (b) {
            tvName.setText(mDeviceBean.getName() + "  " + getString(R.string.connected));  //连接成功
            ivBattery.setVisibility(View.VISIBLE);
            if (battery == 255) {  // 电量未知
                ivBattery.setVisibility(View.GONE);
                return;
            }
            int index;
            if (battery > 75)
                index = 0;
            else if (battery <= 75 && battery > 50)
                index = 1;
            else if (battery <= 50 && battery > 25)
                index = 2;
            else
                index = 3;
            ivBattery.setImageDrawable(ContextCompat.getDrawable(this, Constant.ICON_BATTERY[index]));
        } else {
            tvName.setText(mDeviceBean.getName() + "  " + getString(R.string.disconnected));  //连接失败
            ivBattery.setVisibility(View.GONE);
        }
    }

    /**
     * The banner shown while Bluetooth is off asks to enable it. The left icon opens SetAct, and
     * an OK result from SetAct starts the upgrade wait in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ble_status:
                enableBle();
                break;
            case R.id.iv_left:
                Intent intent = new Intent(this, SetAct.class);
                intent.putExtra("device", mDeviceBean);
                startActivityForResult(intent, REQUEST_SET_CODE);
                break;
        }
    }

    /**
     * isStart true stops the countdown: the AlarmManager alarm is cancelled and action 3 is sent.
     * isStart false starts it: an alarm is set for getTimer() seconds and action 2 is sent. In
     * both cases the displayed running time goes back to the full timer value and the temperature
     * alarm flag is cleared.
     */
    private void highLightTimer(ProbeDevBean probeDevBean, boolean isStart) {
        if (isStart)    // 开始
        {
            probeDevBean.setAlarmTime(false);
            stopTimer(probeDevBean.getId());
            stopSoundPool();
            cancelVibrator();
        } else {
            probeDevBean.setAlarmTime(true);
            setTimer(probeDevBean.getId(), probeDevBean.getTimer());
        }
        int type;
        if (isStart)
            type = 3;
        else
            type = 2;
        sendTimerAlarm(probeDevBean.getId(), type);
        probeDevBean.setStart(isStart);
        probeDevBean.setTimerRunningTime(probeDevBean.getTimer());
        probeDevBean.setAlarmDegree(false);
    }

    /**
     * Only records whether Bluetooth is on and shows or hides the banner; scanning starts once the
     * service is bound. With no adapter the method returns and leaves bluetoothAdapter null, which
     * enableBle and onServiceConnected both check.
     */
    private void initBle() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            // 表示设备没有蓝牙功能
            Toast.makeText(this, getString(R.string.device_not_bluetooth), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            //表示手机不支持BLE
            Toast.makeText(this, getString(R.string.not_ble), Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                isEnabledBluetooth = true;  // 蓝牙已打开
                ble_status.setVisibility(View.GONE);
            } else {
                isEnabledBluetooth = false;
                ble_status.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 打开蓝牙
     */
    public void enableBle() {
        // The flag is set to true only when the adapter is already on. onActivityResult has no
        // case for REQUEST_ENABLE_BLUETOOTH; the ACTION_STATE_CHANGED receiver picks up the change
        // instead.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Log.w(TAG, "enableBle: 蓝牙没打开.. ");
                isEnabledBluetooth = false;
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
            } else {
                isEnabledBluetooth = true;
            }
        } else {
            toast("The device does not support Bluetooth");
            isEnabledBluetooth = false;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so these broadcasts are handled for
     * the whole life of the screen.
     */
    private void initBroadCastReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  //蓝牙状态改变广播
        filter.addAction(Constant.ACTION_UNIT);
        filter.addAction(Constant.ACTION_UNBIND);  // 解绑广播
        filter.addAction(Constant.ACTION_DFU);
        filter.addAction(Constant.ACTION_BUZZER);
        filter.addAction(Constant.ACTION_ALARM_I);
        filter.addAction(Constant.ACTION_ALARM_II);
        myReceiver = new BleBroadcastRec();
        registerReceiver(myReceiver, filter);
    }

    /**
     * 蓝牙状态改变广播监听
     */
    private class BleBroadcastRec extends BroadcastReceiver {

        /**
         * Handles phone Bluetooth state, unbinding, the buzzer and unit settings, and the
         * AlarmManager broadcast that ends a channel's countdown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // The disconnect alarm is disabled before upDisconnted(true), so switching
                    // Bluetooth off stops every configured channel without raising the
                    // lost-connection alarm.
                    case BluetoothAdapter.STATE_OFF:
                        log("手机蓝牙关闭");     //蓝牙关闭
                        ble_status.setVisibility(View.VISIBLE);
                        mDisconnectAlarm = false;
                        upDisconnted(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        log("STATE_TURNING_ON 手机蓝牙正在开启");
                        //正在开启
                        break;
                    // The service is initialised again and its listeners are reattached before
                    // scanning, since initialisation in onServiceConnected is skipped while the
                    // adapter is off.
                    case BluetoothAdapter.STATE_ON:
                        log("手机蓝牙开启");  // 蓝牙打开
                        ble_status.setVisibility(View.GONE);
                        isEnabledBluetooth = true;
                        mDisconnectAlarm = true;
                        if (bleService != null) {
                            log("bleService...");
                            bleService.init();
                            bleService.setScanListener(scanListener);
                            bleService.setBleCallback(callback);
                            beginScan();
                        }
                        //开启
                        break;
                    // Drops the service's scan setup and the loading dialog while the radio goes
                    // down.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        log("手机蓝牙正在关闭");
                        //正在关闭
                        isEnabledBluetooth = false;
                        hideWaitDialog();
                        connectFlag = false;
                        if (bleService != null)
                            bleService.removeScanConfig();
                        break;
                }
            } else if (Constant.ACTION_UNBIND.equals(action)) {
// 解绑
                SpUtils.putString(HomeAct.this, Constant.SP_BIND_DEVICE, "");
                SpUtils.putInt(HomeAct.this, Constant.FIRMWARE_VERSION_CODE, 0);
                // The exit frame goes out before the listeners are removed and the link is
                // dropped, because every sender checks that the service is still connected.
                // Removing the listeners first keeps the disconnect from reaching this screen's
                // callbacks.
                sendExit();  // 发送退出命令
                bleService.removeScanListener();
                bleService.removeCallback();
                disconn();
                finish();
                stopScan();
            } else if (Constant.ACTION_BUZZER.equals(action)) {
                // Only the buzzer value is sent; the unit and the interval are read for the log.
                boolean unit = intent.getBooleanExtra("unit", true);
                boolean buzzer = intent.getBooleanExtra("buzzer", true);
                int interval = intent.getIntExtra("interval", 5);
                log("单位:>>>>>> " + unit + " buzzer=" + buzzer + " interval=" + interval);
                sendBuzzer(buzzer);
            } else if (Constant.ACTION_UNIT.equals(action)) {
// 设置单位
                boolean unit = intent.getBooleanExtra("unit", true);
                boolean buzzer = intent.getBooleanExtra("buzzer", true);
                int interval = intent.getIntExtra("interval", 5);
                log("单位: " + unit + " buzzer=" + buzzer + " interval=" + interval);
                // The list is redrawn, then the unit flag and the interval in minutes are sent to
                // the device in one 0xA6 frame.
                adapter.notifyDataSetChanged();
                sendUnitAndInterval(unit, interval);
            } else if (Constant.ACTION_ALARM_I.equals(action)) {
                // 定时结束报警
                int id = intent.getIntExtra("id", 0);
                // Fired by the alarm from setTimer. The channel with this id goes idle, its
                // display resets to the full timer, and the timer-ended alarm (type 16) is raised,
                // which also sends action 1.
                log("报警>>>>>>" + id);
                for (ProbeDevBean bean : mList) {
                    if (bean.getId() != id)
                        continue;
                    bean.setStart(true);
                    bean.setAlarmTime(false);
                    bean.setTimerRunningTime(bean.getTimer());
                    showAlarmDialog(bean, 16);
                    break;
                }
                adapter.setNotifyDataSetChanged();
            }
        }

    }

    private void log(String msg) {
        L.i(TAG, msg);
    }

    private void toast(String msg) {
        ToastUtil.toastShort(this, msg);
    }

    /**
     * Returns the cached flag. When the flag is false it first asks the user to turn Bluetooth on,
     * but it still returns false unless the adapter was already on, because the flag otherwise
     * only turns true on the STATE_ON broadcast.
     */
    public boolean isEnabledBluetooth() {
        if (!isEnabledBluetooth) {
            enableBle();
        }
        return isEnabledBluetooth;
    }

    /**
     * Scanning needs Bluetooth on, location services on and the location permission. With location
     * services off, a dialog offers the settings screen under request 66, and onActivityResult
     * calls beginScan again on return. A refused permission calls beginScan again, so the request
     * repeats until it is granted.
     */
    private void beginScan() {
        if (!isEnabledBluetooth()) {  // 蓝牙
            log("蓝牙没打开");
        } else {
            // 位置权限判断

            if(!PermissionsUtil.isLocationServiceEnable(this)){

                new DeleteDialog(this, getString(R.string.message), getString(R.string.location), getString(R.string.cancel), getString(R.string.set), new DeleteDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtil.openLocationSettings(HomeAct.this, 66);
                    }
                });
                return;
            }
            checkPermission(Constant.needPermissions[1], getString(R.string.location_p), 11, new BaseActivity.OnRequestPermissionLister() {
                @Override
                public void onResult(boolean isOk) {
                    log("OnRequestPermissionLister" + isOk);
                    if (isOk) {
                        if (bleService != null) {
                            bleService.startScan(0);
                        }
                    } else {
                        beginScan();
                    }
                }
            });
        }
    }


    /**
     * The service is started as well as bound, so unbinding in onDestroy does not by itself stop
     * it. Called from onStart and from onServiceDisconnected.
     */
    private void initService() {
        intentService = new Intent(this, BleService.class);
        startService(intentService);
        bindService(intentService, connection, BIND_AUTO_CREATE);
    }

    /**
     * Rebinding happens after the first and second unexpected service loss; from the third loss on
     * the count is 3 or more and no rebind happens.
     */
    int countServiceDisconnected = 0;
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected..." + countServiceDisconnected);
            countServiceDisconnected++;
            if (countServiceDisconnected < 3) {
                initService();
            }
        }

        // init runs only with an enabled adapter; otherwise the STATE_ON branch does it later. If
        // the service already holds a link, the connected state is shown and the configuration
        // resent; otherwise scanning starts and the screen shows disconnected without stopping the
        // channels.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("onServiceConnected...");
            BleService.MyBinder binder = (BleService.MyBinder) service;
            bleService = binder.getService();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                bleService.init(); //初始化
            bleService.setScanListener(scanListener);
            bleService.setBleCallback(callback);
            if (isConnted()) {
                upConnted(true);
            } else {
                beginScan();
                upDisconnted(false);
            }
        }
    };

    /**
     * Connects to the result whose MAC equals the bound address; connect stops the scan before it
     * hands the device to the service.
     */
    ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            log(device.getName() + "  mac = " + device.getAddress());
            if (device.getAddress().equals(mAddress)) {
                connect(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            toast(getString(R.string.ble_error));  //扫描失败
        }

        @Override
        public void onStopScan() {

        }

        @Override
        public void startScan() {

        }

    };


    BleCallback callback = new BleCallback() {

        @Override
        public void onConnected(String mac) {
            upConnted(true);
        }

        // While Bluetooth is on, the switch to the disconnected state and the alarm are held back
        // 20 s through DISCONNECT_WHAT, with the status in arg1, and a rescan starts. A reconnect
        // within that time runs upConnted, which removes the message. With Bluetooth off, the
        // disconnected state is shown at once and every configured channel is stopped.
        @Override
        public void onDisConnected(String mac, int status) {
            connectFlag = false;
            if (isEnabledBluetooth) {
                mHandler.removeMessages(DISCONNECT_ALARM_WHAT);
                mHandler.removeMessages(DISCONNECT_ALARM_INTER_VAL_WHAT);
                if (mHandler != null) {
                    mHandler.removeMessages(DISCONNECT_WHAT);
                    Message message = mHandler.obtainMessage();
                    message.what = DISCONNECT_WHAT;
                    message.arg1 = status;
                    mHandler.sendMessageDelayed(message, 20 * 1000);
                } else {
                    upDisconnted(false);
                }
                beginScan();
            } else {
                upDisconnted(true);
            }
            hideWaitDialog();
        }

        @Override
        public void onConnectedFailed(String mac, int errorState) {
            beginScan();
        }

        @Override
        public void onCharacteristicChanged(String uuid, byte[] value) {
            // Frames whose command byte (index 4) is 0xA1, the temperature report, are parsed
            // without logging; other frames are logged in hex first.
            if ((value[4] & 0xff) != 0xA1)  // 161
                log("解析数据 ：" + ByteUtils.byteArrayTo16String(value));
            analysisPackage(value);
        }


        @Override
        public void onCharacteristicWrite(String uuid, UUID suuid, byte[] val, int status) {
            // Only writes to the DFU characteristic are tracked; the result is kept in
            // CharWriteSuccFlag.
            if(Constant.write_dfu_uuid.equals(suuid.toString())){
                log("status = " + status + " , onCharacteristicWrite ：" + suuid);
                if (status == 0) {
                    CharWriteSuccFlag = 1;
                } else {
                    CharWriteSuccFlag = 2;
                }
            }


        }

        @Override
        public void onMtuChanged(int mtu, int status) {
        }

        @Override
        public void onRssi(int rssi, int status) {
        }
    };


    /**
     * Number of bytes written so far by writeDfu, which is also the copy offset into sentDfuBytes.
     */
    int sendLength = 0;

    /**
     * 解析数据
     *
     * @param byteData
     */
    private void analysisPackage(byte[] byteData) {
        // Incoming frames use the same layout as outgoing ones: 0x55 0xAA header, sequence,
        // length, command at index 4 and payload from index 5. Frames shorter than 6 bytes or with
        // another header are dropped, and commands without a case are ignored.
        if (byteData.length < 6)
            return;
        if ((byteData[0] & 0xff) != 0x55 || (byteData[1] & 0xff) != 0xAA)
            return;
        int type = byteData[4] & 0xff;
        switch (type) {
            // Device info: battery at index 5, firmware major and minor at 6 and 7, unit at 8, so
            // the frame needs at least 10 bytes. The version code is major*10+minor; bytes 1 and 2
            // give 12 and the text "1.2". The device's unit wins: if it differs from the stored
            // flag, the flag, the preference and the list are updated.
            case 0xA0:
                // 设备信息
                int battery = byteData[5] & 0xff;
                String firmware = Integer.toHexString(byteData[6]) + "." + Integer.toHexString(byteData[7]);
                int unit = byteData[8] & 0xff;
                int repertTime = byteData[9] & 0xff;
                int firmwareVersionCode = (byteData[6] & 0xff) * 10 + (byteData[7] & 0xff);
                mDeviceBean.setVersionCode(firmwareVersionCode);
                mDeviceBean.setFirmware(firmware);
                mDeviceBean.setBattery(battery);
                DBManage.getInstance().save(mDeviceBean);
                updateBatteryAndName(true, battery);
                if ((Constant.DEVICE_UNIT ? 1 : 0) != unit) {
                    Constant.DEVICE_UNIT = unit != 0;
                    adapter.notifyDataSetChanged();
                    SpUtils.putBoolean(this, Constant.SP_DEVICE_UNIT, Constant.DEVICE_UNIT);
                }
                break;
            // Reply to sendUnitAndInterval; a result of 0 means success, and both outcomes are
            // only logged.
            case 0xA6:
                // 设置温度单位和报警间隔返回
                int res = byteData[5] & 0xff;
                log("设置温度单位和报警间隔返回" + res);
                if (res == 0)
                    log("设置温度单位和报警间隔返回成功" + res);
                break;
            // Alarm raised by the device: channel id at index 5, alarm type at index 6. Type 1 is
            // low battery. Types 3 (below the minimum) and 4 (maximum reached) are acknowledged
            // with an 0xA7 frame and may carry a temperature. Types 5 and 6 only clear the
            // channel's alarm state and send no acknowledgement.
            case 0xA5:
                // 主动报警
                int id = byteData[5] & 0xff;
                int typeAlarm = byteData[6] & 0xff;

                log("主动报警 id= " + id + " ,报警类型 =" + typeAlarm + " ");
                if (typeAlarm == 1) {
// 电池电量不足
                    showAlarmDialog(null, typeAlarm);
                } else if (typeAlarm == 3) {
// 下降低于设定的最小温度
                    sendResultAlarmCmd(id, typeAlarm);
                    // 66666 marks a frame with no temperature; a reading is taken only when the
                    // frame has at least 10 bytes. The magnitude uses 15 bits over bytes 7 and 8,
                    // and bit 7 of byte 7 is the sign. For example, 0x81 0x2C gives 0x012C = 300,
                    // then -300.
                    int tempValue = 66666;  // 数据中没有温度
                    if (byteData.length > 9) {
                        tempValue = (byteData[7] & 0x7f) << 8 & 0xff00 | byteData[8] & 0xff;
                        if ((byteData[7] & 0x80) != 0)  // 负号
                            tempValue *= -1;
                    }
                    for (ProbeDevBean probeDevBean : mList) {
                        if (id != probeDevBean.getId())
                            continue;
                        if (tempValue != 66666)
                            probeDevBean.setTemp(tempValue);
                        adapter.notifyDataSetChanged();
                        showAlarmDialog(probeDevBean, typeAlarm);
                        break;
                    }
                } else if (typeAlarm == 4) {
// 探针温度达到设定最大值
                    sendResultAlarmCmd(id, typeAlarm);

                    // Same decoding and sentinel as in the type 3 branch.
                    int tempValue = 66666;  // 数据中没有温度
                    if (byteData.length > 9) {
                        tempValue = (byteData[7] & 0x7f) << 8 & 0xff00 | byteData[8] & 0xff;
                        if ((byteData[7] & 0x80) != 0)  // 负号
                            tempValue *= -1;
                    }

                    for (ProbeDevBean probeDevBean : mList) {
                        if (id != probeDevBean.getId())
                            continue;

                        if (tempValue != 66666)
                            probeDevBean.setTemp(tempValue);
                        adapter.notifyDataSetChanged();
                        showAlarmDialog(probeDevBean, typeAlarm);
                        break;
                    }
                } else if (typeAlarm == 5) {
                    // 不发送回执命令
                    for (ProbeDevBean probeDevBean : mList) {
                        // Type 5 also clears the channel's temperature-alarm flag before
                        // showAlarmDialog clears its alarming state.
                        if (id != probeDevBean.getId())
                            continue;
                        probeDevBean.setAlarmDegree(false);
                        showAlarmDialog(probeDevBean, typeAlarm);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                } else if (typeAlarm == 6)    // 不发送回执命令
                {
                    for (ProbeDevBean probeDevBean : mList) {
                        if (id != probeDevBean.getId())
                            continue;
                        showAlarmDialog(probeDevBean, typeAlarm);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            // Live temperatures use two bytes per channel from index 5, for channels 0 to
            // deviceType-1, in the same sign-and-magnitude form as the alarm frames. 0xFF 0xFF
            // marks a missing probe. For example, channel 2 is read from indexes 9 and 10.
            // Decoding runs only for 0 to 6 channels.
            case 0xA1:
                // 实时温度
                int deviceType = mDeviceBean.getDeviceType();
                // 温度
                if ((deviceType >= 0 && deviceType <= 6)) {
                    for (int i = 0; i < deviceType; i++) {
                        int position = 5 + i * 2;
                        // 无效温度
                        if ((byteData[position] & 0xff) == 0xff && (byteData[position + 1] & 0xff) == 0xff) {
                            tempArrays[i] = -2000;
                        } else {
                            int temp = (byteData[position] & 0x7f) << 8 & 0xff00 | byteData[position + 1] & 0xff;
                            if ((byteData[position] & 0x80) != 0)  // 负号
                                temp *= -1;
                            tempArrays[i] = temp;
                        }
                    }
                }

                for (int i = 0; i < deviceType; i++) {
                    for (ProbeDevBean probeDevBean : mList) {
                        if (probeDevBean.getId() != i)
                            continue;
                        int isBarHas = probeDevBean.getIsBarHasTempOrTimer();
                        // A missing probe loses the live flag (bit 0) and gets sort key id+6,
                        // while a valid probe keeps key id. With ids 0 to 5, every missing
                        // channel's key is therefore larger than every valid channel's key. A
                        // missing probe keeps its last stored temperature.
                        if (tempArrays[i] == -2000) {
                            probeDevBean.setTempSort(probeDevBean.getId() + 6);
                            isBarHas = isBarHas & 0xfe;  // 去掉有效温度标志
                            probeDevBean.setIsBarHasTempOrTimer(isBarHas);
                        } else {
                            probeDevBean.setTemp(tempArrays[i]);
                            isBarHas = isBarHas | 0x01;
                            probeDevBean.setIsBarHasTempOrTimer(isBarHas);
                            probeDevBean.setTempSort(probeDevBean.getId());
                        }
                        break;
                    }
                }
                // The redraw is skipped in the background or while adapter.isClick() is true; the
                // records are still updated and show on the next redraw.
                if (!Constant.isAppBackstage && !adapter.isClick())
                    adapter.setNotifyDataSetChanged();
                break;
            // The device reported that it is disconnecting. The lost-connection alarm is disabled,
            // every configured channel is stopped, and scanning restarts so the device can be
            // found again.
            case 0xA2:
                // 断开连接
                mDisconnectAlarm = false;
                beginScan();
                upDisconnted(true);
                isChangeData = true;
                break;
            // Timer report from the device. If the channel id exists, type 17 is handled with a
            // null record, so no record changes. Channels still alarming are cancelled first, as
            // for every type except 6, and the dialog, sound, vibration and notifications are then
            // cleared.
            case 0xA9:
                // 定时报警
                id = byteData[5] & 0xff;
                int req = byteData[6] & 0xff;
                for (ProbeDevBean bean : mList) {
                    if (id == bean.getId()) {
                        showAlarmDialog(null, 17);
                        break;
                    }
                }
                isChangeData = true;
                break;
        }
    }

    /**
     * 显示提示框
     */
    private void showAlarmDialog(final ProbeDevBean probeDevBean, final int alertType) {
        // Only one alarm is shown at a time. Except for type 6, each channel flagged as alarming
        // or timer-alarming is cancelled first, which sends its cancel frame; then any dialog,
        // sound, vibration and posted notifications are cleared. Types 1, 3, 4, 16 and 255 show a
        // new alarm, and 5, 6 and 17 only clear. A null record is allowed only for types 1, 5, 6,
        // 17 and 255.
        log("showAlarmDialog.... alertType = " + alertType);
        String title = getString(R.string.alert), message = "";
        boolean show = false;  // 是否提示弹框
        int alarmResId = R.mipmap.popup_alert;
        if (alertType != 6) {
            for (ProbeDevBean bean : mList) {
                if (bean.isAlarming()) {
                    // 发送停止报警
                    cancelAlarm(bean, 4);
                } else if (bean.isTimerAlarming()) {
                    cancelAlarm(bean, 16);
                }
            }
        }

        switch (alertType) {
            case 3:
                probeDevBean.setAlarming(true);
                title = getString(R.string.ch) + (probeDevBean.getId() + 1);
                message = getString(R.string.temp_lower);   //温度低于最小值
                show = true;
                break;
            case 4:
                probeDevBean.setAlarming(true);
                title = getString(R.string.ch) + (probeDevBean.getId() + 1);
                message = getString(R.string.temp_reached);   //温度达到最大值
                show = true;
                break;
            case 1:
                title = getString(R.string.battery);  //电池不足
                message = getString(R.string.low_battery);
                show = true;
                break;
            case 16:
                probeDevBean.setTimerAlarming(true);
                title = getString(R.string.ch) + (probeDevBean.getId() + 1);
                message = getString(R.string.timer_ended);  //结束定时
                // Type 16 also tells the device that the timer alarm is on (action 1); cancelAlarm
                // later sends action 0.
                sendTimerAlarm(probeDevBean.getId(), 1);   // 1报警
                show = true;
                break;
            case 5:
            case 6:
                if (probeDevBean != null)
                    probeDevBean.setAlarming(false);
                break;
            case 255:
                // 断开连接报警
                title = getString(R.string.disconnection);  // 断开连接
                message = getString(R.string.disconnected_device);  // 蓝牙设备连接已断开
                show = true;
                alarmResId = R.mipmap.ble_list_disconnected3;
                break;
            case 17:
                if (probeDevBean != null)
                    probeDevBean.setTimerAlarming(false);
                break;
        }
        // manager is also used in alarmNotification, so a new alarm first removes the notification
        // left by the previous one.
        if (manager != null)
            manager.cancelAll();
        if (alarmDialog != null) {
            alarmDialog.dismiss();
            alarmDialog.cancel();
            stopSoundPool();
            cancelVibrator();
        }
        if (!show)
            return;
        // In the background the alarm becomes a system notification instead of a dialog. In the
        // foreground the dialog is shown on whichever activity is on top, not necessarily this
        // one.
        if (Constant.isAppBackstage) {
            alarmNotification(title, message, alertType);
        } else {
            // The disconnect alarm (255) vibrates but plays no sound; startSound also returns
            // early when ringing is off in settings.
            if (alertType != 255)// 断开连接不响铃
                startSound();
            setVibrator();
            log("show alarmDialog = " + App.APP.getAppManager().getTopActivity().getClass().getSimpleName());
            alarmDialog = new AlarmDialog(App.APP.getAppManager().getTopActivity(), title, message, alarmResId, getString(R.string.ok), null, new AlarmDialog.OnAlarmDialogListener() {
                @Override
                public void onLeft() {
                    // 停止
                    mHandler.removeMessages(DISCONNECT_ALARM_WHAT);  //10 s 定时器
                    mHandler.removeMessages(DISCONNECT_ALARM_INTER_VAL_WHAT);   // 停止蓝牙定时器
                    log("停止报警 : " + alertType);
                    // For types 1 and 255, cancelAlarm matches no case, so the button only stops
                    // the sound, the vibration and the repeating disconnect alarm.
                    cancelAlarm(probeDevBean, alertType);
                    stopSoundPool();
                    cancelVibrator();
                }

                @Override
                public void onDismiss() {
                    log("alarm dismiss.....");
                }

                @Override
                public void onRight() {

                }
            });
            log("alarmDialog = " + alarmDialog);
        }

    }

    /**
     * Every call uses notification id 1, so a new alarm replaces the previous one. From Android O
     * the channel carries the light, the vibration and the R.raw.h sound; the sound is left out
     * for the disconnect type 255. FLAG_INSISTENT repeats the sound and vibration until the
     * notification is cancelled or opened. Tapping it opens HomeAct.
     */
    private void alarmNotification(String title, String text, int alertType) {
        Notification.Builder builder = null;
        long[] vibratePattern = new long[]{0, 1000, 500, 1000};  // 继续震动

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.h);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_01";
            String CHANNEL_NAME = "channel_name";
            // 最高重要性，会弹出横幅
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableLights(true);  // 开启 灯
            notificationChannel.setLightColor(Color.GREEN);  // 通知
            notificationChannel.setShowBadge(true);  //  开启 桌面图标 ，角标
            if (Constant.DEVICE_VIBRATION) {
// 开启振动 ，setVibrationPattern设置振动效果 ，
                notificationChannel.setVibrationPattern(vibratePattern);
                notificationChannel.enableVibration(true);  // 开启 震动
            }
            notificationChannel.enableLights(true);// 灯光效果
            if (Constant.DEVICE_RING && alertType != 255) {
                notificationChannel.setSound(uri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()); // 铃声
            }
            manager.createNotificationChannel(notificationChannel); //创建通道
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // 通知小图标
        builder.setSmallIcon(R.mipmap.ic_launcher);
// 通知标题
        builder.setContentTitle(title);
// 通知内容
        builder.setContentText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        builder.setAutoCancel(true);  // 消失
// 设定通知显示的时间
        builder.setWhen(System.currentTimeMillis());   // 当前时间
// 设定启动的内容
        Intent activityIntent = new Intent(this, HomeAct.class);

/**
 * 建一个延迟的Intent
 *  * 第一个参数 Context
 *  * 第二个参数 请求码
 *  * 第三个参数 1个Intent对象
 *  * 第四个参数 一般为 PendingIntent.FLAG_UPDATE_CURRENT
 */
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击后自动消失
        notification.flags |= Notification.FLAG_INSISTENT;  //循环提示
        if (Constant.DEVICE_VIBRATION)
            notification.vibrate = vibratePattern;
        if (Constant.DEVICE_RING && alertType != 255)    // 断开连接不响铃
            notification.sound = uri;
        manager.notify(1, notification);    //消息 的id，消息体
    }

    private void stopScan() {
        if (bleService != null) {
            bleService.stopScan();
        }
    }

    private void connect(BluetoothDevice device) {
        // Scanning stops before the connect attempt is handed to the service.
        stopScan();
        connectDevice = device;
        if (bleService != null) {
            bleService.connect(connectDevice, 20);
        }
    }

    private void disconn() {
        if (bleService != null) {
            bleService.disConnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from the install-permission and location-settings screens are handled whatever
        // the result code; the cases below run only on RESULT_OK.
        log(" requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == Utils.REQUEST_INSTALL_PERMISSION) {  // 允许安装设置返回
            if (resultCode == RESULT_OK) {
                Utils.install(this, Constant.APK_NAME, getString(R.string.prompt), getString(R.string.allow_install));
            } else {
                toast(getString(R.string.not_allow_install));
            }
        }
        if (requestCode == 66) {
// 定位
            beginScan();
        }
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Applies the menu choice to one channel: isTempOrTimer true means temperature mode
            // (setStatus 1), false means timer mode (2). A channel that was a timer gets running
            // time 0, which stays only if the new mode is temperature. A running temperature
            // channel gets its new limits resent 1 s later through SET_TEMP_RESULT_WHAT. The
            // record is saved at once.
            case requestCodeSet:
                // 设置最小值和最大值
                if (data != null) {
                    TempMenuBean tempMenuBean = (TempMenuBean) data.getSerializableExtra("data");
                    int id = data.getIntExtra("id", 0);
                    log("set = " + tempMenuBean.toString());
                    for (final ProbeDevBean bean : mList) {
                        if (bean.getId() == id) {
                            int type;
                            if (tempMenuBean.isTempOrTimer())
                                type = 1;
                            else
                                type = 2;
                            bean.setDefaultDegree(tempMenuBean.isDefault());
                            if (bean.getSetStatus() == 2)
                                bean.setTimerRunningTime(0);
                            bean.setSetStatus(type);
                            bean.setIcon(tempMenuBean.getIcon());
                            bean.setDegreeIcon(tempMenuBean.getLevel());
                            bean.setDegreeName(tempMenuBean.getDegreeName());
                            bean.setTimer(tempMenuBean.getTimer());
                            bean.setMinTemp(tempMenuBean.isRange());
                            bean.setSetMaxTemp(tempMenuBean.getMaxTemp());
                            bean.setSetMinTemp(tempMenuBean.getMinTemp());
                            int isHasTempOrTimer = bean.getIsBarHasTempOrTimer();
                            if (type == 1) {
                                if (!bean.isStart()) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = SET_TEMP_RESULT_WHAT;
                                    message.arg1 = bean.getId();
                                    mHandler.sendMessageDelayed(message, 1000);
                                }
                            } else {
                                if (!bean.isStart()) {
                                    bean.setAlarmTime(true);
                                    // Inside this branch isStart is false, so action 2 (start) is
                                    // sent and the alarm restarts with the new duration.
                                    sendTimerAlarm(bean.getId(), bean.isStart() ? 3 : 2);
                                    setTimer(bean.getId(), tempMenuBean.getTimer());
                                }
                                bean.setTimerRunningTime(tempMenuBean.getTimer());
                                // Sets bit 1, the timer flag; choosing temperature mode leaves
                                // this bit as it was.
                                isHasTempOrTimer |= 2;  // 定时标志

                            }
                            bean.setIsBarHasTempOrTimer(isHasTempOrTimer);
                            log(bean.toString());
                            adapter.notifyDataSetChanged();
                            DBManage.getInstance().update(bean);
                            break;
                        }
                    }
                }
                break;
            // An OK result from SetAct starts the firmware-upgrade wait. Every channel is stopped,
            // a loading dialog appears, the screen is kept on, and a partial wake lock is held for
            // up to one hour. The dialog and the screen flag are cleared when DFU_SUCCESS_WHAT or
            // DFU_TIMEOUT_WHAT is handled.
            case REQUEST_SET_CODE:
                log("开始升级....");
                for (final ProbeDevBean bean : mList) {
                    bean.setStart(true);
                    bean.setAlarmTime(false);
                    bean.setTimerRunningTime(0);
                }
                adapter.notifyDataSetChanged();
                showDialog(getString(R.string.upgrade)); //正在升级

// 保存屏幕常量(保持屏幕高亮，防止升级过程中出现锁屏，或者自动黑屏)。
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                initialize();
                break;
        }

    }

    @Override
    public void showDialog(String message) {
        // Each call replaces loadingDialog, so hideWaitDialog dismisses only the most recent one.
        loadingDialog = new LoadingDialog(HomeAct.this, message, false);
    }

    @Override
    public void hideWaitDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding runs on every start, so after a stop and a restart the service is bound again;
        // the vibrator is fetched only once.
        initService();
        if (mVibrator == null) //获取系统震动服务
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);//震动
    }

    @Override
    public void onChangeShow(boolean isShow) {
        // Runs when the app returns to the foreground, since alarms raised in the background were
        // only notifications. Temperature alarms are cancelled on the device and locally; a timer
        // alarm sends action 0 and then action 3. The dialog, sound, vibration and repeating
        // disconnect alarm are all stopped.
        if (isShow) {
            log("切换到前台了.....");
            if (mList != null) {
                for (ProbeDevBean bean : mList) {
                    if (bean.isAlarming()) {
                        sendCancelAlarm(bean.getId());
                        cancelAlarm(bean, 4);
                    } else if (bean.isTimerAlarming()) {
                        cancelAlarm(bean, 16);
                        sendTimerAlarm(bean.getId(), 3);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            if (alarmDialog != null) {
                alarmDialog.dismiss();   // 取消报警弹框
                alarmDialog.cancel();
                alarmDialog = null;
            }
            stopSoundPool();
            cancelVibrator();
            mHandler.removeMessages(DISCONNECT_ALARM_WHAT);
            mHandler.removeMessages(DISCONNECT_ALARM_INTER_VAL_WHAT);  // 停止蓝牙定时器
        }
    }

    /**
     * 已连接设备？
     *
     * @return boolean
     */
    private boolean isConnted() {
        // False while the service is not bound.
        return bleService == null ? false : bleService.isConnect();
    }

    /**
     * 连接成功，上传状态
     *
     * @param isFirst boolean
     */
    private void upConnted(boolean isFirst) {
        // Clears any disconnect alarm and any pending DISCONNECT_WHAT. The battery shows as
        // unknown until the 0xA0 reply, and device info and temperatures are requested. When
        // isFirst, the buzzer setting is sent, and 1 s later SET_TEMP_WHAT resends each channel's
        // mode.
        Constant.IS_CONNECTED = true;
        mDisconnectAlarm = true;  // 是否可报警
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.lanya_lianjiezhuangtai));
        if (alarmDialog != null) {
            alarmDialog.dismiss();   // 取消报警弹框
            alarmDialog.cancel();
            stopSoundPool();
            cancelVibrator();
        }
        mHandler.removeMessages(DISCONNECT_ALARM_WHAT);    // 停止10s定时器
        mHandler.removeMessages(DISCONNECT_ALARM_INTER_VAL_WHAT);    // 停止蓝牙定时器
        mHandler.removeMessages(DISCONNECT_WHAT);
        updateBatteryAndName(true, 255);
        sendReadDevInfo(); // 发送读设备信息
        sendReadDevTemp();
        if (isFirst) {
            sendBuzzer(Constant.DEVICE_BUZZER);
            mHandler.sendEmptyMessageDelayed(SET_TEMP_WHAT, 1000);  // 1000 延迟发送
        }
    }

    /**
     * 断开连接，上传状态
     *
     * @param isCancelAlarm boolean
     */
    private void upDisconnted(boolean isCancelAlarm) {
        // Shows the disconnected state with the last known battery level in the text only.
        // isCancelAlarm true, used when phone Bluetooth goes off and on the device's 0xA2 frame,
        // also stops each configured channel and its countdown alarm. With false, the running
        // channels keep counting in the TIMER_WHAT tick while a reconnect is attempted.
        Constant.IS_CONNECTED = false;
        Log.e("TAG", "連接斷開了");
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.lanya_weilianjiezhuangtai));
        updateBatteryAndName(false, mDeviceBean.getBattery());
        if (mList != null) {
            for (ProbeDevBean bean : mList) {
                bean.setIsBarHasTempOrTimer(bean.getIsBarHasTempOrTimer() & 0xfe);
                bean.setAlarming(false);
                bean.setTempSort(bean.getId());
                int type = bean.getSetStatus();
                if (isCancelAlarm) {
                    if (type == 1)   // 设置温度
                    {
                        bean.setStart(true);   // 启动
                        bean.setAlarmDegree(false);  // 停止提醒
                    } else if (type == 2) {
                        bean.setStart(true);   // 启动
                        bean.setAlarmTime(false);  // 停止提醒
                        bean.setTimerRunningTime(bean.getTimer());
                        stopTimer(bean.getId());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 发送取消报警
     *
     * @param id id
     */
    private void sendCancelAlarm(int id) {
        // Every sender here builds the same layout: 0x55 0xAA header, sequence, length byte,
        // command at index 4, payload, and a last byte from ByteUtils.byteXOR over the array. The
        // frame is queued only while connected, but sequence advances either way. This frame is
        // 0xA5 with the channel id.
        byte[] bytes = new byte[7];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 2;
        bytes[4] = (byte) 0xA5;   // 取消报警的命令
        bytes[5] = (byte) id;
        bytes[6] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 发送单位和间隔
     *
     * @param isUnit   boolean
     * @param interval 时间
     */
    private void sendUnitAndInterval(boolean isUnit, int interval) {
        // Payload is 1 when the unit flag is true and 0 otherwise, followed by the interval as one
        // byte; true and 5 give 01 05 after the 0xA6 command.
        byte[] bytes = new byte[8];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 3;
        bytes[4] = (byte) 0xA6;
        if (isUnit)
            bytes[5] = 1;
        else
            bytes[5] = 0;
        bytes[6] = (byte) interval;
        bytes[7] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 发送定时报警
     *
     * @param id   id
     * @param type type
     */
    private void sendTimerAlarm(int id, int type) {
        // 0xA9 carries the channel id and an action byte. The values used here are 2 when a
        // countdown starts, 3 when it stops or the channel is idle, 1 when it ends and 0 when its
        // alarm is dismissed.
        byte[] bytes = new byte[8];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 3;
        bytes[4] = (byte) 0xA9;
        bytes[5] = (byte) id;
        bytes[6] = (byte) type;
        bytes[7] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 发送蜂鸣器开关
     *
     * @param isBuzzer boolean
     */
    private void sendBuzzer(boolean isBuzzer) {
        // The payload is inverted: 0 turns the buzzer on and 1 turns it off.
        byte[] bytes = new byte[7];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 3;
        bytes[4] = (byte) 0xA8;  // 蜂鸣器
        if (isBuzzer) {
            bytes[5] = 0x00;  // 开启
        } else {
            bytes[5] = 0x01;
        }
        bytes[6] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 发送读取信息
     */
    private void sendReadDevInfo() {
        // Requests the 0xA0 frame that analysisPackage reads the battery, firmware and unit from.
        byte[] bytes = new byte[8];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 3;
        bytes[4] = (byte) 0xA0;
        bytes[5] = 2;
        bytes[6] = 0x00;
        bytes[7] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 发送读取温度
     */
    private void sendReadDevTemp() {
        // Requests a 0xA1 frame, so temperatures show right after connecting.
        byte[] bytes = new byte[7];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 2;
        bytes[4] = (byte) 0xA1;  // 主动获取温度指令
        bytes[5] = 2;
        bytes[6] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 退出返回
     */
    private void sendExit() {
        // 0xA2 is sent when the device is unbound, just before the link is dropped.
        byte[] bytes = new byte[7];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 2;
        bytes[4] = (byte) 0xA2;   // 退出返回数据
        bytes[5] = 0x00;
        bytes[6] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * 发送报警结果指令
     *
     * @param id   id
     * @param type type
     */
    private void sendResultAlarmCmd(int id, int type) {

        // 0xA7 acknowledges a device alarm by echoing its channel id and alarm type (3 or 4).
        byte[] bytes = new byte[8];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 3;
        bytes[4] = (byte) 0xA7;  // 报警回执指令
        bytes[5] = (byte) id;
        bytes[6] = (byte) type;
        bytes[7] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }


    /**
     * 设置设备温度
     *
     * @param id      通道
     * @param type    报警
     * @param maxTemp 上限
     * @param minTemp 下限
     */
    private void sendSetDevTemp(int id, int type, int maxTemp, int minTemp) {
        // Limits are truncated toward zero to a multiple of ten and then sent as a high byte, with
        // bit 7 as the sign, followed by a low byte. Max 257 becomes 250, giving 0x00 0xFA; min
        // -35 becomes -30, giving 0x80 0x1E. Type 2 means no alarm. For 0 or 1 the channel's
        // temperature-alarm flag is set, but only when the frame is actually sent.
        maxTemp = (maxTemp / 10) * 10;   // 去掉个位数
        minTemp = (minTemp / 10) * 10;
        log("给设备设置温度指令 type = " + type + " ,maxTemp = " + maxTemp + " , minTemp = " + minTemp);
        byte[] bytes = new byte[12];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) sequence;
        bytes[3] = 7;
        bytes[4] = (byte) 0xA3;  // 发送设置温度指令
        bytes[5] = (byte) (id & 0xff);  // channel
        bytes[6] = (byte) (type);  // 类型，2 不报警
        if (maxTemp >= 0) {
            bytes[7] = (byte) ((maxTemp >> 8) & 0xff);
            bytes[8] = (byte) (maxTemp & 0xff);
        } else {
            maxTemp = Math.abs(maxTemp);  // 绝对值
            bytes[7] = (byte) (((maxTemp >> 8) & 0xff) | 0x80);
            bytes[8] = (byte) (maxTemp & 0xff);
        }
        if (minTemp >= 0) {
            bytes[9] = (byte) ((minTemp >> 8) & 0xff);
            bytes[10] = (byte) (minTemp & 0xff);
        } else {
            minTemp = Math.abs(minTemp);  // 绝对值
            bytes[9] = (byte) (((minTemp >> 8) & 0xff) | 0x80);
            bytes[10] = (byte) (minTemp & 0xff);
        }
        bytes[11] = ByteUtils.byteXOR(bytes);
        if (bleService != null && bleService.isConnect()) {
            if (type != 2) {
                for (ProbeDevBean bean : mList) {
                    if (bean.getId() == id) {
                        bean.setAlarmDegree(true);
                        break;
                    }
                }
            }
            log("发送：" + ByteUtils.byteArrayTo16String(bytes));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID), UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), bytes, 2); // 写特征
        }
        sequence++;
    }

    /**
     * Unbinds only when the service has connected. The handler is emptied, including the
     * self-rescheduling one-second tick, before the screen flag and wake lock are cleared.
     */
    @Override
    protected void onDestroy() {
        log("onDestroy...");
        unregisterReceiver(myReceiver);
        if (bleService != null)
            unbindService(connection);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        clearScreenOn();
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages left in the queue do not
     * keep it alive; messages that arrive after it is collected are dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<HomeAct> weak;

        public MyHandler(HomeAct act) {
            weak = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeAct homeAct = weak.get();
            if (homeAct != null) {
                homeAct.onHandleMessage(msg);
            }
        }
    }

    private void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Resends each channel's setup after a connect. A running temperature channel is armed
            // with type 1 (maximum) or 0 (minimum) and an idle one gets type 2. A timer channel
            // gets action 2 if running and 3 if idle.
            case SET_TEMP_WHAT:
                // 发送温度和定时
                for (ProbeDevBean bean : mList) {
                    int id = bean.getId();
                    int type = bean.getSetStatus();   // type =0 没设置  1 温度 2 定时
                    if (type == 1) {
                        if (!bean.isStart())
                            sendSetDevTemp(id, !bean.isMinTemp() ? 1 : 0, bean.getSetMaxTemp(), bean.getSetMinTemp());
                        else
                            sendSetDevTemp(id, 2, bean.getSetMaxTemp(), bean.getSetMinTemp());
                    } else if (type == 2) {
                        sendTimerAlarm(bean.getId(), bean.isStart() ? 3 : 2);
                    }
                }
                break;
            // One-second tick that reschedules itself; idle channels (isStart true) are skipped.
            // Temperature channels count their running time up. Timer channels count down, and on
            // reaching 0 or less the channel goes idle, the timer-ended alarm is raised and the
            // display resets. For example, timer 60 shows 60, 59 … 0, and the tick that sees 0
            // raises the alarm and sets the display back to 60.
            case TIMER_WHAT:
                boolean isChange = false;
                for (ProbeDevBean bean : mList) {
                    int type = bean.getSetStatus();
                    int timerRuningTime = bean.getTimerRunningTime();
                    if (bean.isStart())
                        continue;
                    boolean isSetTimer = false;
                    if (type == 0) {
                        // unset
                    } else if (type == 1) {
                        timerRuningTime = timerRuningTime + 1;
                    } else {
                        if (timerRuningTime <= 0) {
                            bean.setStart(true);
                            bean.setAlarmTime(false);
                            showAlarmDialog(bean, 16);
                            stopTimer(bean.getId());
                            isSetTimer = true;
                            timerRuningTime = 0;
                        }
                        timerRuningTime = timerRuningTime - 1;
                    }
                    if (isSetTimer) {
                        bean.setTimerRunningTime(bean.getTimer());
                    } else
                        bean.setTimerRunningTime(timerRuningTime);
                    isChange = true;
                }
                if (isChange && !Constant.isAppBackstage)
                    adapter.setNotifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(TIMER_WHAT, 1000);
                break;
            // Runs 20 s after a disconnect with no reconnect. It shows the disconnected state
            // without stopping the channels, then raises the 255 alarm if allowed. In the
            // foreground, vibration stops after 10 s and the alarm repeats every DEVICE_INTERVAL
            // minutes (5 gives 300000 ms) until a reconnect, onChangeShow or the dialog's button
            // removes these messages.
            case DISCONNECT_WHAT:
                upDisconnted(false);
                log("status = " + msg.arg1 + " mDisconnectAlarm = " + mDisconnectAlarm);
                if (!mDisconnectAlarm)      // 不允许断开报警
                {
                    return;   // 直接不走后面代码
                }
                showAlarmDialog(null, 255);
                if (!Constant.isAppBackstage) {
                    mHandler.sendEmptyMessageDelayed(DISCONNECT_ALARM_WHAT, 10 * 1000);  // 10s 停止报警
                    mHandler.sendEmptyMessageDelayed(DISCONNECT_ALARM_INTER_VAL_WHAT, Constant.DEVICE_INTERVAL * 60 * 1000);   // 再次发起报警
                }
                break;
            // Shows the low-battery alarm with no channel record.
            case ALARM_DIALOG_WHAT:
                showAlarmDialog(null, 1);
                break;
            case ALARM_DIALOG_HIDE_WHAT:
                // 隐藏弹框
                if (alarmDialog != null) {
                    alarmDialog.dismiss();
                    alarmDialog.cancel();
                    alarmDialog = null;
                }
                break;
            // Ends the sound and vibration of one disconnect alarm round while leaving the
            // interval repeat queued.
            case DISCONNECT_ALARM_WHAT:
                // 停止报警声音和震动
                stopSoundPool();
                cancelVibrator();
                break;
            // Posts both messages again, so the cycle of a 10 s alarm and a wait of
            // DEVICE_INTERVAL minutes continues.
            case DISCONNECT_ALARM_INTER_VAL_WHAT:
                // 间隔再次报警
                showAlarmDialog(null, 255);
                mHandler.sendEmptyMessageDelayed(DISCONNECT_ALARM_WHAT, 10 * 1000);
                mHandler.sendEmptyMessageDelayed(DISCONNECT_ALARM_INTER_VAL_WHAT, Constant.DEVICE_INTERVAL * 60 * 1000);
                break;
            // Ends the upgrade wait started by REQUEST_SET_CODE by removing the dialog, the
            // screen-on flag and the wake lock.
            case DFU_SUCCESS_WHAT:
                log("升级完成");
                hideWaitDialog();    // 结束正在升级弹框

                // 清除屏幕常量(保持屏幕高亮，防止升级过程中出现锁屏，或者自动黑屏)
                clearScreenOn();
                break;

            // Posted 1 s after the menu changed a running temperature channel; it arms the channel
            // with type 1 (maximum) or 0 (minimum) using the new limits.
            case SET_TEMP_RESULT_WHAT:
                int id = msg.arg1;
                for (ProbeDevBean probeDevBean : mList) {
                    if (probeDevBean.getId() == id) {
                        sendSetDevTemp(probeDevBean.getId(), !probeDevBean.isMinTemp() ? 1 : 0, probeDevBean.getSetMaxTemp(), probeDevBean.getSetMinTemp());
                        break;
                    }
                }
                break;
            // Same cleanup as a finished upgrade, with a timeout message for the user.
            case DFU_TIMEOUT_WHAT:
                toast(getString(R.string.upgrade_timeout));   // 更新超时
                connectFlag = false;
                hideWaitDialog();
                clearScreenOn();
                break;
            case check_version_what:
                checkVersionUpdate();
                break;
            // The counter rises only in the foreground. It starts at 0 and becomes 1 on the first
            // launch and 2 on the second; from the third launch on it is above 1 and the
            // notification prompt is no longer checked.
            case check_P_what:
                if (CHECK_NOTIFY <= 1) {
                    if (!Constant.isAppBackstage)
                        CHECK_NOTIFY++;
                    SpUtils.putInt(this, Constant.SP_CHECK_NOTIFY, CHECK_NOTIFY);
                    if (!PermissionsUtil.isNotificationEnabled(this)) {
                        new DeleteDialog(this, getString(R.string.message), getString(R.string.allow_notify), getString(R.string.cancel), getString(R.string.set), new DeleteDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentUtil.startAppSettings(HomeAct.this);
                            }
                        });
                    }
                }
                break;
            // Shows the update dialog only after the write-storage permission is granted, because
            // the APK is saved to external storage.
            case CHECK_UPDATE_WHAT:
                final Version.VersionData versionData = (Version.VersionData) msg.obj;
                checkPermission(Constant.needPermissions[2], getString(R.string.write_sd), 12, new BaseActivity.OnRequestPermissionLister() {
                    @Override
                    public void onResult(boolean isOk) {
                        log("OnRequestPermissionLister = " + isOk);
                        if (isOk)
                            showNoticeDialog(versionData);
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Saves all probe records in one batch if anything changed since the last save, and releases
     * the upgrade wake lock.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 数据保存
        if (isChangeData) {
            DBManage.getInstance().saveArray(mList);
            isChangeData = false;
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Cleared when phone Bluetooth is turning off, on disconnect and on upgrade timeout.
     */
    private boolean connectFlag = true;

    /**
     * 清除屏幕常量(保持屏幕高亮，防止升级过程中出现锁屏，或者自动黑屏)
     */
    private void clearScreenOn() {
        // Undoes both parts of the upgrade wait: the window's screen-on flag and the partial wake
        // lock.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    PowerManager pManager;
    PowerManager.WakeLock mWakeLock;

    /**
     * Creates the partial wake lock once and acquires it with a one-hour timeout (3600000 ms), so
     * the CPU keeps running during an upgrade even if the screen goes off. onStop, clearScreenOn
     * or the timeout releases it.
     */
    public void initialize() {
// 保持CPU运行，屏幕和键盘灯有可能是关闭的。
        if (mWakeLock == null) {
            pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        }
        mWakeLock.acquire(60 * 60 * 1000L);
    }

    /**
     * 取消定时和报警
     *
     * @param probeDevBean pb
     */
    private void cancelAlarm(ProbeDevBean probeDevBean, int alarmId) {
        // Types 3 and 4 clear the temperature alarm and send the 0xA5 cancel frame; type 16 clears
        // the timer alarm and sends action 0. Other types do nothing, which lets the dialog's
        // button pass a null record for types 1 and 255.
        switch (alarmId) {
            case 3:
            case 4:
                probeDevBean.setAlarmDegree(false);
                probeDevBean.setAlarming(false);
                sendCancelAlarm(probeDevBean.getId());
                break;
            case 16:
                probeDevBean.setTimerAlarming(false);
                sendTimerAlarm(probeDevBean.getId(), 0);   // 取消定时报警
                break;
        }
    }

    /**
     * 设置定时器时间
     *
     * @param timeSecond 秒
     */
    private void setTimer(int id, int timeSecond) {
        // Schedules an RTC_WAKEUP broadcast of ACTION_ALARM_I carrying the channel id, timeSecond
        // seconds from now; 90 s gives now + 90000 ms. The channel id is also the PendingIntent
        // request code, so each channel has its own alarm, and an earlier alarm for the same id is
        // cancelled first.
        log("setTimer id = " + id);
        PendingIntent pendingOld = pendingIntentArrayMap.get(id);
        if (pendingOld != null)
            stopTimer(id);
        Intent intent1 = new Intent(Constant.ACTION_ALARM_I);  // 广播
        intent1.putExtra("id", id);   // 第几个  key intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent1, PendingIntent.FLAG_ONE_SHOT);   // 只触发一次
        pendingIntentArrayMap.put(id, pendingIntent);   // 存储
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        //totalMilis  毫秒
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timeSecond * 1000), pendingIntent);
    }

    /**
     * 取消定时器
     *
     * @param id id
     */
    private void stopTimer(int id) {
        // Acts only on alarms this instance stored through setTimer; for any other id it does
        // nothing.
        log("stop timer " + id);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingOld = pendingIntentArrayMap.get(id);
        if (pendingOld != null) {
            am.cancel(pendingOld);  //取消闹钟
            pendingIntentArrayMap.remove(id);
        }
    }

    private SoundPool soundPool;
    Vibrator mVibrator;

    /**
     * Builds a new single-stream SoundPool on each call, because stopSoundPool releases the old
     * one. It loads R.raw.h and, once loaded, plays sample 1 at full volume with loop -1 until
     * stopSoundPool. It does nothing when ringing is off in settings.
     */
    private void startSound() {
        if (!Constant.DEVICE_RING)
            return;
        stopSoundPool();
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                //传入音频数量
                builder.setMaxStreams(1);
                //AudioAttributes是一个封装音频各种属性的方法
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                //设置音频流的合适的属性
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                //加载一个AudioAttributes
                builder.setAudioAttributes(attrBuilder.build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
            }
        }

        soundPool.load(this, R.raw.h, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 播放音频，第二个参数为左声道音量;第三个参数为右声道音量;第四个参数为优先级;第五个参数为循环次数，0不循环，-1循环;第六个参数为播放速度
                int playId = soundPool.play(1, 1, 1, 0, -1, 1);
                log("playId = " + playId);
            }
        });
    }

    // 停止播放
    private void stopSoundPool() {
        // Releasing the pool and setting it to null makes the next startSound build a new one.
        if (soundPool != null) {
            soundPool.stop(1);
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Keeps setVibrator from restarting a pattern that is already running; only cancelVibrator
     * clears it.
     */
    boolean isVibratoring;

    /**
     * Repeat index 0 loops the pattern from its start until cancelVibrator. The flag is set even
     * when the phone has no vibrator, so later calls return early.
     */
    private void setVibrator() {
        if (!Constant.DEVICE_VIBRATION)
            return;
        if (isVibratoring)
            return;

        if (mVibrator != null && mVibrator.hasVibrator())
            mVibrator.vibrate(new long[]{500, 2000, 500, 2000, 500, 2000, 500, 2000}, 0);  // 震动

        isVibratoring = true;
    }

    // 停止震动
    private void cancelVibrator() {
        isVibratoring = false;
        if (mVibrator != null)
            mVibrator.cancel();
    }

    /**
     * 版本检查
     */

    public void checkVersionUpdate() {
        // Posts the app id and platform to the update URL. A reply with error_code 0 is parsed
        // with Gson, and each listed entry whose version is higher than the installed version code
        // posts its own CHECK_UPDATE_WHAT message. Network errors are ignored, and parse errors
        // are only logged.
        final RequestParams params = new RequestParams(Constant.updateUrl);  // 版本升级地址
        params.addBodyParameter("appid", "YOUR_APP_ID");
        params.addBodyParameter("app_type", "android");
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                log("onSuccess " + result);
                if (TextUtils.isEmpty(result))
                    return;
                try {
                    Gson gson = new Gson();
                    Version version = gson.fromJson(result, Version.class);
                    if (version == null || version.getError_code() != 0)
                        return;
                    int verCode = Utils.getIntVersion(HomeAct.this);
                    List<Version.VersionData> data = version.getData();
                    for (Version.VersionData versionData : data) {
                        if (versionData.getVersion() > verCode) {
                            // 升级
                            Message message = mHandler.obtainMessage();
                            message.obj = versionData;
                            message.what = CHECK_UPDATE_WHAT;
                            mHandler.sendMessage(message);
                        }
                    }

                } catch (Exception e) {
                    L.d("update", e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

        });
    }

    /**
     * 升级提示提示框
     *
     * @param versionData 版本升级信息
     */
    private void showNoticeDialog(final Version.VersionData versionData) {
        // is_update 0 makes the dialog cancellable and shows a cancel button. Any other value
        // hides the button and blocks dismissal with back, so download is the only way out. An
        // empty update_log falls back to a default message.
        View content_update = View.inflate(this, R.layout.update_tips, null);
        TextView updateText = content_update.findViewById(R.id.update_text);
        final TextView cancel_download = content_update.findViewById(R.id.cancel_download);
        TextView download = content_update.findViewById(R.id.download);
        String tips = versionData.getUpdate_log();
        updateText.setText(TextUtils.isEmpty(tips) ? getString(R.string.activity_main_new_version) : tips);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(content_update);
        if (versionData.getIs_update() == 0) {
            builder.setCancelable(true);
            cancel_download.setVisibility(View.VISIBLE);   // 取消更新
        } else
            cancel_download.setVisibility(View.GONE);
        final AlertDialog updateDialog = builder.create();
        cancel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {// 下载
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                showDownloadDialog(versionData);
            }
        });
        updateDialog.show();
    }

    /**
     * @param versionData 版本升级信息
     */
    private void showDownloadDialog(final Version.VersionData versionData) {
        // Does nothing without a download URL. An old APK at the Downloads path is deleted first,
        // the new one is saved there, and on success Utils.install is called with the same file
        // name.
        if (TextUtils.isEmpty(versionData.getUpurl()))
            return;
        View downloadLayout = View.inflate(this, R.layout.download_dialog, null);
        final ProgressBar progressBar = downloadLayout.findViewById(R.id.progress);
        final TextView progress_start = downloadLayout.findViewById(R.id.progress_start);
        final TextView progress_total = downloadLayout.findViewById(R.id.progress_total);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(downloadLayout);
        final AlertDialog downloadDialog = builder.create();
        downloadDialog.show();
        // 安装包保存路径
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + Constant.APK_NAME;
        L.i(TAG, " savePath=" + savePath);
        // 安装包存在，先删除
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        RequestParams params = new RequestParams(versionData.getUpurl());
        params.setSaveFilePath(savePath);
        org.xutils.x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {// 下载成功
                downloadDialog.dismiss();
                downloadDialog.cancel();
                Utils.install(HomeAct.this, Constant.APK_NAME, getString(R.string.prompt), getString(R.string.allow_install));
                L.w("update", "result onSuccess 3 ");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {// 下载错误
                L.i("update", "result onError   " + isOnCallback + " ex=" + ex.getMessage());
                downloadDialog.dismiss();
                downloadDialog.cancel();
                Toast.makeText(HomeAct.this, R.string.activity_main_download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) { // 取消下载
                L.i("update", cex.getMessage());
                downloadDialog.dismiss();
                downloadDialog.cancel();
            }

            @Override
            public void onFinished() { // 完成
                L.i("update", "onFinished");
                downloadDialog.dismiss();
                downloadDialog.cancel();
            }

            @Override
            public void onWaiting() { // 等待
                L.i("update", "onWaiting");

            }

            @Override
            public void onStarted() { // 开始下载
                L.i("update", "onStarted");
            }

            @Override
            public void onLoading(long total, long current,      // 返回单位为byte
                                  boolean isDownloading) { // 下载中

                // Converts bytes to megabytes with one decimal: 1572864 / 1024 / 1024 = 1.5, shown
                // as "1.5M". Dividing by 1024 always ends in a finite decimal, so
                // BigDecimal.divide needs no rounding mode. The bar itself uses the raw byte
                // counts cast to int.
                BigDecimal b1 = new BigDecimal(current);
                BigDecimal b2 = new BigDecimal(total);
                BigDecimal cuM = b1.divide(new BigDecimal(1024)).divide(new BigDecimal(1024)); // b1/2^10/2^10
                BigDecimal toM = b2.divide(new BigDecimal(1024)).divide(new BigDecimal(1024));
                DecimalFormat df = new DecimalFormat("#.#");
                double currentM = Double.parseDouble(df.format(cuM.doubleValue()));
                double totalM = Double.parseDouble(df.format(toM.doubleValue()));
                progressBar.setProgress((int) current);
                progressBar.setMax((int) total);
                progress_start.setText(currentM + "M");
                progress_total.setText(totalM + "M");
            }
        });

    }

    /**
     * Works only while connected. The chunk is copied into sentDfuBytes at sendLength unless that
     * offset already equals the buffer length, so the buffer needs room for the whole chunk.
     * sendLength then advances by the chunk size and the chunk is queued to the DFU
     * characteristic.
     */
    private void writeDfu(byte[] bytes) {
        if (bleService != null && bleService.isConnect()) {
            Log.e("TAG", "sentDfuBytes.lenght=" + sentDfuBytes.length + "snedlength=" + sendLength);
            Log.e("TAG", Arrays.toString(bytes));
            if (sendLength != sentDfuBytes.length)
                System.arraycopy(bytes, 0, sentDfuBytes, sendLength, bytes.length);
            sendLength = sendLength + bytes.length;
            bleService.queueWrite(UUID.fromString(Constant.service_dfu_uuid), UUID.fromString(Constant.write_dfu_uuid), bytes, 2); // 写特征
        }
    }

    /**
     * 打包一帧 OTA 数据：2字节包序号，1字节固定值，1字节校验，16字节数据
     */
    private void PackingMgOtaFrameBuf(byte[] buffData, int offset, int end, byte[] dfuBuff) {
        // Fills 20 bytes of dfuBuff from the slice of buffData that starts at offset. Bytes 0 and
        // 1 hold the packet number offset/16, low byte first. Byte 2 is 0xFF. Byte 3 is 0xFF minus
        // the low byte of the sum of bytes 0–2 and the 16 data bytes. For offset 32 and end 40:
        // packet 2, 8 data bytes go to indexes 4–11, and 12–19 are filled with zeros.
        int index = offset / 16; //包序号
        int len = end - offset;
        if (len >= 16)
            len = 16;
        int low = index & 0xFF;
        dfuBuff[0] = (byte) low; //包序号
        int high = (index >> 8) & 0xFF;
        dfuBuff[1] = (byte) high; //包序号
        dfuBuff[2] = (byte) 0xff;
        int sum = 0;
        for (int j = 0; j < len; j++) {
            byte value = buffData[j + offset];
            dfuBuff[4 + j] = value;
            sum += value & 0xff;
        }
        if (len < 16) {
            for (; len < 16; len++) {
                dfuBuff[4 + len] = 0x00; //填充0
            }
        }
        sum += 0xff;
        dfuBuff[3] = (byte) (0xff - ((sum + low + high) & 0xff)); // 求和取反
    }

    /**
     * 保存成.txt文件
     *
     * @param path
     * @param bytes
     */
    private void saveTxt(String path, byte[] bytes) {
        // Replaces any file at path with the hex text that ByteUtils.byteArrayToHexStringTxt makes
        // from bytes; I/O errors are only printed, and the method does not report them.
        File file = new File(path);
        log("------File : " + path);
        if (!file.exists()) {
            //文件不存在
            log("- not exist-----File : " + path);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //文件存在
            file.delete();
        }
        //把byte[]数据转换成.txt文件
        try {
            String str = ByteUtils.byteArrayToHexStringTxt(bytes);
            FileWriter fw = new FileWriter(path);
            fw.write(str);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}

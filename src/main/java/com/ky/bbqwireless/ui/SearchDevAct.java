/*
 * Scans for Bluetooth LE devices that match by advertised name or by four advertisement bytes, and
 * lists them with their signal strength. When the user taps one, it connects, sends a query frame
 * and parses the reply into a DeviceBean. It stores that record and the device's MAC, then opens
 * HomeAct. onCreate builds the views and registers the adapter-state receiver. onStart starts and
 * binds BleService, and scanning only begins once onServiceConnected attaches the scan listener
 * and BLE callback. deviceList and rssiMap are owned here and shared by reference with
 * DeviceItemAdapter, so every change to them is followed by notifyDataSetChanged.
 */
package com.ky.bbqwireless.ui;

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
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatro.sdk.base.BaseActivity;
import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.ble.single.BleCallback;
import com.rendatro.sdk.ble.single.BleService;
import com.rendatro.sdk.ble.single.ScanListener;
import com.rendatro.sdk.dialog.DeleteDialog;
import com.rendatro.sdk.utils.LanguageUtil;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;
import com.rendatro.sdk.utils.ToastUtil;
import com.rendatro.sdk.utils.byteUtils.ByteUtils;
import com.rendatro.sdk.utils.intentUtils.IntentUtil;
import com.rendatro.sdk.utils.log.L;
import com.rendatro.sdk.utils.permissionsUtils.PermissionsUtil;
import com.ky.bbqwireless.R;
import com.ky.bbqwireless.adapter.DeviceItemAdapter;
import com.ky.bbqwireless.base.BaseAct;
import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.view.DiffuseView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Single screen that drives discovery, connection and the first handshake with a device, then
 * hands off to HomeAct and finishes.
 */
public class SearchDevAct extends BaseAct implements View.OnClickListener {

    /**
     * Request code sent with the system enable-Bluetooth prompt in openBle; the resulting state
     * change reaches this screen through BleBroadcastReceiver rather than onActivityResult.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 103;
    private static final String TAG = "SearchDevActivity";
    private BluetoothAdapter bluetoothAdapter;
    private BleService bleService;
    private Intent intentService;
    /**
     * Cached Bluetooth-on flag, set by openBle and by the receiver on STATE_ON and
     * STATE_TURNING_OFF; while false, isEnabledBluetooth() prompts again.
     */
    private boolean isEnabledBluetooth;

    private ImageView iv_right;

    private DeviceItemAdapter adapter;
    private DiffuseView diffuseView;
    private FrameLayout frame_scan_anim;
    private FrameLayout frame_scan_list;
    private BleBroadcastReceiver mReceiver;

    /**
     * Time of the last accepted refresh click, compared against a 3000 ms window in onClick.
     */
    private long lastClickTime;
    private ArrayList<BluetoothDevice> deviceList;
    /**
     * Keyed by MAC address; values are RSSI with the sign dropped.
     */
    private ArrayMap<String, Integer> rssiMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dev);
        setBarTou19To20(0, 0);
        changeLanguage();
        // Views and the adapter's backing list must exist before the service is bound in onStart,
        // because scan results feed straight into addDevice.
        initView();
        initBle();
        initBroadCastReceiver();

    }

    private void changeLanguage() {
        // Saved index defaults to 0 and is kept in a static field so other screens see the same
        // choice; it indexes Constant.language.
        Constant.LANGUAGE_POSITION = SpUtils.getInt(this, Constant.LANGUAGE_INDEX, 0);
        LanguageUtil.switchLanguage(this, Constant.language[Constant.LANGUAGE_POSITION], "");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so starting and binding the service happens each time the screen
        // becomes visible; scanning waits for onServiceConnected.
        initService();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        ImageView iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        tv_title.setText(getString(R.string.main_title));
        iv_left.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);

        frame_scan_anim = findViewById(R.id.frame_scan_anim);
        frame_scan_list = findViewById(R.id.frame_scan_list);
        diffuseView = findViewById(R.id.diffuseView);
        RecyclerView mRecyclerView = findViewById(R.id.recycler_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        deviceList = new ArrayList<>();
        rssiMap = new ArrayMap<>();
        // The adapter gets the same list and map instances, so addDevice changes them directly
        // instead of passing new data.
        adapter = new DeviceItemAdapter(this, deviceList, rssiMap);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new DeviceItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position maps straight into deviceList because the adapter renders that same
                // list.
                connect(deviceList.get(position));
            }
        });

        // The list stays hidden behind the scan animation until the first match arrives and
        // findDeviceUpdateUI swaps the two.
        frame_scan_list.setVisibility(View.GONE);

        iv_right.setOnClickListener(this);
        startScanAnim();

    }

    private void startScanAnim() {
        // Stopping a running animation first makes start() always begin from a fresh state.
        if (diffuseView.isDiffuse()) {
            diffuseView.stop();
        }
        diffuseView.start();
    }

    private void stopScanAnim() {
        if (diffuseView.isDiffuse()) {
            diffuseView.stop();
        }
    }

    private void initBle() {
        // 通过BluetoothManager, 来拿到BluetoothAdapter
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter, later calls check for null; openBle then shows the not-supported toast
        // instead of prompting.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, getString(R.string.device_not_bluetooth), Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断手机是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.not_ble), Toast.LENGTH_SHORT).show();
        }
    }

    public void openBle() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // The flag is cleared while the system prompt is open and only becomes true when
                // the receiver sees STATE_ON.
                this.isEnabledBluetooth = false;
                // 请求打开Bluetooth
                Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(requestBluetoothOn, REQUEST_ENABLE_BLUETOOTH);
            } else {
                this.isEnabledBluetooth = true;
            }
        } else {
            toast(getString(R.string.not_support_ble));
        }
    }

    private void initService() {
        intentService = new Intent(this, BleService.class);
        // Starting as well as binding keeps the service alive independently of the binding;
        // onDestroy undoes both.
        startService(intentService);
        bindService(intentService, connection, BIND_AUTO_CREATE);
    }

    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver = new BleBroadcastReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_right) {
            long now = System.currentTimeMillis();
            // Example: a click at t=0 rescans, a click at t=2000 only toasts, and a click at
            // t=3500 rescans again because 3500 > 3000.
            if ((now - lastClickTime) > 3000) {
                stopScan();
                startScan();
                lastClickTime = now;
            } else toast(getString(R.string.scanning));
        }
    }

    /**
     * Finds a known device by a linear MAC comparison. The very first match ever switches the UI
     * from animation to list.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        boolean found = false;
        if (!deviceList.isEmpty()) {
            for (BluetoothDevice device1 : deviceList) {
                if (device1.getAddress().equals(device.getAddress())) {
                    found = true;
                }
            }
        } else {
            // An empty list means this is the first matching result, so the screen switches to the
            // list before the device is added.
            findDeviceUpdateUI();
        }
        // add the new device
        long now = System.currentTimeMillis();
        if (!found) {
            deviceList.add(device);
            // The sign is dropped, e.g. -67 dBm is stored as 67.
            rssiMap.put(device.getAddress(), Math.abs(rssi));
            adapter.notifyDataSetChanged();
            // Adding a new device also restarts the one-second refresh window.
            oldTime = now;
        } else {
            // throttle rssi refreshes of known devices to once per second
            if ((now - oldTime) > 1000) {
                rssiMap.put(device.getAddress(), Math.abs(rssi));
                oldTime = now;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Time of the last list refresh caused by addDevice, shared by every device.
     */
    long oldTime;

    private void findDeviceUpdateUI() {
        stopScanAnim();
        frame_scan_anim.setVisibility(View.GONE);
        frame_scan_list.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.VISIBLE);
    }

    private void updateConnected() {
        hideWaitDialog();
        frame_scan_anim.setVisibility(View.GONE);
        frame_scan_list.setVisibility(View.VISIBLE);
        // Once connected the refresh button is hidden; updateDisconnected shows it again so the
        // user can rescan.
        iv_right.setVisibility(View.GONE);
    }

    private void updateDisconnected() {
        hideWaitDialog();
        frame_scan_anim.setVisibility(View.GONE);
        frame_scan_list.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.VISIBLE);
    }

    public boolean isEnabledBluetooth() {
        // Has a side effect: while the flag is false this opens the enable prompt and returns
        // false.
        if (!isEnabledBluetooth) openBle();
        return isEnabledBluetooth;
    }

    /**
     * Counts unexpected service losses; a rebind is attempted only while the count is below 3, so
     * the third loss is not retried.
     */
    int countServiceDisconnected = 0;
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.MyBinder) service).getService();
            // init only runs when Bluetooth is already on; otherwise the receiver's STATE_ON
            // branch calls init once the adapter turns on.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bleService.init();
            }
            // The listener and callback are attached even when init was skipped.
            bleService.setScanListener(scanListener);
            bleService.setBleCallback(callback);

            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected..." + countServiceDisconnected);
            countServiceDisconnected++;
            if (countServiceDisconnected < 3) initService();
        }
    };

    /**
     * Three gates must pass in order before the service scans: Bluetooth enabled, location service
     * on, then the location permission. Each failed gate returns without scanning.
     */
    private void startScan() {
        if (!isEnabledBluetooth()) {
            log("蓝牙没打开");
            return;
        }
        if (!PermissionsUtil.isLocationServiceEnable(this)) {
            // The dialog opens location settings with request code 66; onActivityResult calls
            // startScan again when the user returns.
            new DeleteDialog(this, getString(R.string.message), getString(R.string.location),
                    getString(R.string.cancel), getString(R.string.set), new DeleteDialog.OnDialogClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtil.openLocationSettings(SearchDevAct.this, 66);
                }
            });
            return;
        }

        // Asks for entry 1 of Constant.needPermissions with request code 11; the result arrives
        // asynchronously in onResult.
        checkPermission(Constant.needPermissions[1], getString(R.string.location_p), 11, new BaseActivity.OnRequestPermissionLister() {

            @Override
            public void onResult(boolean success) {
                log("OnRequestPermissionLister = " + success);
                if (success) {
                    if (bleService != null) bleService.startScan(0);// 进入扫描
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(SearchDevAct.this, Constant.needPermissions[1]))
                    startScan();
            }
        });
    }

    private void stopScan() {
        if (bleService != null) {
            bleService.stopScan();
        }
    }

    /**
     * Remembered at tap time because onCharacteristicResult reads its address and name when the
     * reply arrives.
     */
    private BluetoothDevice connectDevice;

    private void connect(BluetoothDevice device) {
        showDialog(getString(R.string.connecting));
        // Scanning is stopped before connecting.
        stopScan();
        connectDevice = device;
        if (bleService != null) {
            bleService.connect(device, 20);
        }
    }

    private void disconnect() {
        if (bleService != null) {
            bleService.disConnect();
        }
    }

    /**
     * Accepts a device if its name, lowercased, contains Constant.DEVICE_NAME or a fixed model
     * name, and otherwise falls back to the advertisement bytes.
     */
    ScanListener scanListener = new ScanListener() {

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            if (!TextUtils.isEmpty(bluetoothDevice.getName())
                    && (bluetoothDevice.getName().toLowerCase().contains(Constant.DEVICE_NAME.toLowerCase()) ||
                    bluetoothDevice.getName().toLowerCase().contains("BBQ F01".toLowerCase()))) {
                addDevice(bluetoothDevice, rssi);
            } else {
                // otherwise match the "CXWB" marker in the advertisement data
                if (bytes != null && bytes.length > 12) {
                    // Masking with 255 turns the signed byte into 0..255 before comparing it with
                    // a character code.
                    int byte9 = bytes[9] & 255;
                    int byte10 = bytes[10] & 255;
                    int byte11 = bytes[11] & 255;
                    int byte12 = bytes[12] & 255;
                    if (byte9 == 'C' && byte10 == 'X' && byte11 == 'W' && byte12 == 'B') addDevice(bluetoothDevice, rssi);
                }
            }
        }

        @Override
        public void startScan() {

        }

        @Override
        public void onStopScan() {

        }

        @Override
        public void onScanFailed(int errorCode) {
            toast(getString(R.string.ble_error));
        }
    };

    @Override
    protected void onDestroy() {
        // bleService is only set after binding, so unbinding happens only when a binding took
        // place; the service is unbound before it is stopped.
        if (bleService != null) {
            unbindService(connection);
            stopService(intentService);
        }
        if (mReceiver != null) unregisterReceiver(mReceiver);
        stopScanAnim();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 matches the location-settings request made in startScan, so the scan gates run again
        // when the user returns from settings.
        if (requestCode == 66) startScan();
    }

    BleCallback callback = new BleCallback() {
        @Override
        public void onConnected(String mac) {
            updateConnected();
            // The query is sent right after connecting; the reply comes back through
            // onCharacteristicChanged.
            write();
        }

        @Override
        public void onDisConnected(String mac, int statusCode) {
            log("onDisConnected ....   status = " + statusCode);
            updateDisconnected();
        }

        @Override
        public void onConnectedFailed(String mac, int statusCode) {
            log("onConnectedFailed ....   status = " + statusCode);
            updateDisconnected();
        }

        @Override
        public void onCharacteristicChanged(String mac, byte[] bytes) {
            onCharacteristicResult(bytes);
        }

        @Override
        public void onCharacteristicWrite(String mac, UUID uuid, byte[] bytes, int status) {
            log("onCharacteristicWrite status = " + status);
        }

        @Override
        public void onRssi(int i, int i1) {
            log("onRssi status = " + i);
        }

        @Override
        public void onMtuChanged(int i, int i1) {
        }

    };

    /**
     * Builds a fixed 8-byte query frame whose last byte is ByteUtils.byteXOR over the array,
     * computed while data[7] is still zero.
     */
    private void write() {
        byte[] data = new byte[8];
        data[0] = 0x55;
        data[1] = (byte) 0xAA;
        data[2] = 0x01;
        data[3] = 0x03;
        data[4] = (byte) 0xA0;
        data[5] = 0x05;
        data[6] = 0x00;
        data[7] = ByteUtils.byteXOR(data);

        // The frame is queued only while the service reports a connection, so a write right after
        // a drop is skipped.
        if (bleService != null && bleService.isConnect()) {
            log("发送：" + ByteUtils.byteArrayTo16String(data));
            bleService.queueWrite(UUID.fromString(Constant.DEVICE_SERVICE_UUID),
                    UUID.fromString(Constant.CHARACTERISTIC_WRITE_UUID), data, 1);
        }
    }

    /**
     * Checks the reply header, decodes firmware, unit, pointer count and battery, and persists
     * them. It then detaches from the service and moves to HomeAct.
     */
    private void onCharacteristicResult(byte[] data) {
        // Index 9 is the highest one read, so at least 10 bytes are needed.
        if (data == null || data.length < 10) return;

        if ((data[0] & 0xFF) != 0x55 || (data[1] & 0xFF) != 0xAA || (data[4] & 0xFF) != 0xA0)
            return;

        int battery, deviceType, versionCode;
        boolean unit;
        String firmware;

        int code0 = data[6] & 0xFF;
        int code1 = data[7] & 0xFF;

        // Example: code0=0x01 and code1=0x02 give firmware "1.2" and versionCode 1*10+2 = 12.
        firmware = Integer.toHexString(code0) + "." + Integer.toHexString(code1);
        log("设备版本:" + firmware);

        // Any nonzero byte counts as true.
        unit = (data[8] & 0xFF) != 0;
        log("是否为华氏度：" + unit);

        deviceType = data[9] & 0xFF;
        log("设备指针数：" + deviceType);

        battery = data[5] & 0xFF;

        DeviceBean bean = new DeviceBean();
        bean.setBattery(battery);
        bean.setUnit(unit);
        bean.setDeviceType(deviceType);
        bean.setVersionCode(code0 * 10 + code1);
        bean.setFirmware(firmware);
        bean.setId(System.currentTimeMillis());
        bean.setMac(connectDevice.getAddress());
        bean.setName(connectDevice.getName());
        SpUtils.putInt(this, Constant.SP_DEVICE_TYPE, deviceType);
        SpUtils.putBoolean(this, Constant.SP_DEVICE_UNIT, unit);

        // The saved MAC marks this device as the bound one, alongside the type and unit
        // preferences and the database record.
        SpUtils.putString(this, Constant.SP_BIND_DEVICE, connectDevice.getAddress());
        DBManage.getInstance().save(bean);

        if (bleService != null) {
            // Detaching the listener and callback before finishing stops later scan and GATT
            // events from reaching this closing activity.
            bleService.removeScanListener();
            bleService.removeCallback();
        }
        Intent intent = new Intent(this, HomeAct.class);
        // Passes an integer extra "Code" of 1 to HomeAct.
        intent.putExtra("Code", 1);
        startActivity(intent);
        finish();
    }

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The MIN_VALUE default matches no case, so an intent without a state extra is
                // ignored.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        log("手机蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        log("手机蓝牙开启");
                        // On STATE_ON the service is reinitialised, gets the listener and callback
                        // again, and rescans, but only if it is already bound.
                        isEnabledBluetooth = true;
                        if (bleService != null) {
                            bleService.init();
                            bleService.setScanListener(scanListener);
                            bleService.setBleCallback(callback);
                            startScan();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        log("手机蓝牙正在关闭");
                        // The flag is cleared as soon as the adapter starts turning off, so the
                        // next startScan prompts again.
                        isEnabledBluetooth = false;
                        if (bleService != null) {
                            bleService.removeScanConfig();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        log("手机蓝牙正在开启");
                        break;
                }
            }
        }
    }

    // ---------------------base----------------------------

    private void log(String content) {
        L.i(TAG, content);
    }

    private void toast(String content) {
        ToastUtil.toastShort(this, content);
    }
}

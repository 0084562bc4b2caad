/*
 * Service that scans for Bluetooth LE devices and manages a single Peripheral connection.
 * Peripheral events arrive through an internal BleDeviceListener, which hands them to mHandler as
 * messages; onHandleMessage runs each step on the handler's thread and reports to the BleCallback.
 * A connection proceeds in stages: service discovery 600 ms after the link comes up, the
 * characteristic query 200 ms after discovery succeeds, notification registrations 100 ms apart,
 * and onConnected 100 ms after a registration succeeds. A connect timeout, a disconnect or an
 * empty service list ends it with a failure. init must run before scanning, and onCreate before
 * anything that uses mHandler.
 */
package com.rendatro.sdk.ble.single;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class BleService extends Service {
    private static final String TAG = "BleService";
    /**
     * Codes for messages handled by onHandleMessage. The listener below posts most of them, while
     * scan callbacks, startScan and queryCharacteristic post the scan and notification ones.
     */
    public final static int CONNECTED_DISCOVER_SERVICES_WHAT = 101;
    public final static int DISCONNECTED_WHAT = 102;
    public final static int GATT_SERVICE_SUCCESS_WHAT = 103;
    public final static int GATT_SERVICE_ERROR_WHAT = 104;
    public final static int CONNECTED_TIMEOUT_WHAT = 105;
    public final static int GATT_CHARACTERISTIC_WAHT = 106;
    public final static int READ_RSSI_WAHT = 107;
    public final static int REGISTER_NOTIFY_CALLBACK_WAHT = 108;
    public final static int GATT_MTU_WHAT = 109;
    public final static int STOP_SCAN_WHAT = 110;
    public final static int REQUEST_CONFIG = 111;
    public final static int GATT_WRITE_WHAT = 112;
    public final static int SCAN_ERROR_COUNT_WHAT = 113;
    public final static int SCAN_ERROR_WHAT = 114;

    /**
     * Posted only by queryCharacteristic, with the service and characteristic UUIDs stored as
     * strings in the message's data bundle.
     */
    private static final int SET_NOTIFICATION_WHAT = 115;
    public static final int MTU_4_2 = 31;
    public static final int MTU_5_0 = 251;

    /**
     * Static, so every instance shares it. It starts at 20, and only REQUEST_CONFIG changes it, to
     * MTU_4_2, when a peripheral exists on Lollipop or later.
     */
    public static  int MTU = 20;

    /**
     * Created in onCreate. connect and close use it without a null check, so they need onCreate to
     * have run.
     */
    private Handler mHandler;

    private BluetoothAdapter mBluetoothAdapter;

    private int connected_count = 0;

    private int mRssi;

    /**
     * Gives local clients the running service instance; onBind hands out a new binder on each
     * call.
     */
    public class MyBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new MyHandler(this);
        log("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The intent is ignored. START_STICKY asks the system to recreate the service if its
        // process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // Stop a running scan and close the peripheral first, then drop queued messages so no
        // timeout or disconnect message runs after mPeripheral is null.
        if (isScaning) stopScan();
        close();
        //移除吊所有消息
        mHandler.removeCallbacksAndMessages(null);
    }


    //初始化蓝牙

    public void init() {
        // Until this runs, mBluetoothAdapter is null, so startScan and stopScan return early
        // without touching the platform scanner.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scanner is fetched once and kept across calls; removeScanConfig clears it and the
            // scan callback, so init must run again before scanning on Lollipop or later.
            if (scanner==null) scanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        isScaning = false;//初始化扫描为不扫描的状态
        initScanCallback();
    }

    /**
     * Drops the scanner and callbacks so the next init builds new ones. Stop any scan first,
     * because stopScan passes these same objects to the platform.
     */
    public void removeScanConfig(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback!=null) scanCallback=null;
            if (scanner!=null) scanner=null;
        }else{
            if (leScanCallback!=null) leScanCallback=null;
        }
    }

    /**
     * 初始化回调
     */
    private void initScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback==null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, final ScanResult result) {
                        super.onScanResult(callbackType, result);
                        // Results are posted to mHandler so that onScanResults and the
                        // ScanListener run on the thread that created it, not on the scanner's
                        // callback thread.
                        if (mHandler!=null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        BluetoothDevice device = result.getDevice();
                                        onScanResults(device, result.getRssi(), result.getScanRecord().getBytes());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        super.onBatchScanResults(results);
                        logw("onBatchScanResults");
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                        logw("onScanFailed  " + errorCode);
                        //重新搜索
                        if (SCAN_ERROR_COUNT < 3) {
                            mHandler.sendEmptyMessageDelayed(SCAN_ERROR_COUNT_WHAT, 1000);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = SCAN_ERROR_WHAT;
                            msg.arg1 = errorCode;
                            mHandler.sendMessageDelayed(msg, 1000);
                        }
                    }
                };
            }

        } else {
            if (leScanCallback==null) {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        if (mHandler!=null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    onScanResults(device, rssi, scanRecord);
                                }
                            });
                        }
                    }
                };
            }

        }
    }
    private boolean isScaning = false;
    private boolean isConnecting = false;
    private boolean autoConnect = false;
    /**
     * Set in init on Lollipop or later and cleared by removeScanConfig. On those versions,
     * startScan and stopScan use it without a null check.
     */
    BluetoothLeScanner scanner;

    ScanCallback scanCallback;
    BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Shared by both scan paths. SCAN_ERROR_COUNT_WHAT increments it, and only the listener's
     * onConnected resets it to 0.
     */
    private int SCAN_ERROR_COUNT;
    //扫描所有设备
    public void startScan(int scanTime) {
        // The listener is told a scan is starting even when the adapter is off and nothing
        // actually starts.
        if (scanListener!=null) scanListener.startScan();
        if (mBluetoothAdapter == null||!mBluetoothAdapter.isEnabled()) return;
        // Clears any running scan and its pending STOP_SCAN_WHAT timer before a new one begins.
        stopScan();
        log("开始扫描");
        isScaning = true;
        // The scan starts on a new thread, unless stopScan ran first. Results still arrive
        // through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the same monitor as the synchronized stopScan. A stop therefore either
                // lands before the isScaning check or waits until the scan has been started.
                synchronized (BleService.this) {
                    if (!isScaning) return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (scanCallback==null){
                            logw("scanCallback");
                            initScanCallback();
                        }
                        // A null filter list means every advertising device is reported.
                        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
                    } else {
                        if (leScanCallback==null){
                            initScanCallback();
                        }
                        if (!mBluetoothAdapter.startLeScan(leScanCallback)) {
                            log("搜索失败");
                            //重新搜索
                            if (SCAN_ERROR_COUNT < 3) {
                                mHandler.sendEmptyMessageDelayed(SCAN_ERROR_COUNT_WHAT, 1000);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.what = SCAN_ERROR_WHAT;
                                // startLeScan returns only a boolean, so 0xFF is reported as the
                                // error code on this path.
                                msg.arg1 = 0xFF;
                                mHandler.sendMessageDelayed(msg, 1000);
                            }
                        }
                    }
                }
            }
        }).start();
        //启动停止扫描计时器
        if (scanTime > 0 && mHandler!=null) {
            mHandler.sendEmptyMessageDelayed(STOP_SCAN_WHAT, scanTime * 1000);
        }
    }



    //停止扫描所有设备
    public synchronized void stopScan() {
        // Cleared first so that a startScan thread which has not yet started scanning skips the
        // start.
        isScaning = false;
        // Without braces, this if guards only the removeMessages line below.
        if (mHandler!=null)

        mHandler.removeMessages(STOP_SCAN_WHAT);

        // With the adapter off, nothing is passed to the platform, but isScaning stays false.
        if (mBluetoothAdapter == null||!mBluetoothAdapter.isEnabled()) {
            log("停止扫描蓝牙没打开 ");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            log("停止扫描" + Build.VERSION.SDK_INT);
            scanner.stopScan(scanCallback);
        } else {
            log("停止扫描" + Build.VERSION.SDK_INT);
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * 蓝牙扫描结果
     */
    private void onScanResults(BluetoothDevice device, int rssi, byte[] scanRecord) {
        logv(device.getName()+"@"+device.getAddress()+" Rssi = "+rssi);
        // The listener gets the raw advertising record bytes along with the device and its signal
        // strength.
        if (scanListener!=null) scanListener.onScanResult(device,rssi,scanRecord);
    }

    ScanListener scanListener;
    BleCallback bleCallback;

    public void setScanListener(ScanListener listener){
         // A null listener is ignored; removeScanListener is the way to clear it.
         if (listener!=null) scanListener=listener;
    }

    public void removeScanListener(){scanListener = null;}

    /**
     * Replaces any earlier callback; passing null has the same effect as removeCallback.
     */
    public void setBleCallback(BleCallback callback)
    {
        bleCallback=callback;
    }

    public void removeCallback(){bleCallback=null;}

    /**
     * The timeout is in seconds; 15 posts CONNECTED_TIMEOUT_WHAT after 15000 ms. Only a successful
     * notify registration or close() cancels it. Any previous peripheral is closed first.
     */
    public void connect(BluetoothDevice device, int timeout) {
        if (isScaning) stopScan();//停止扫描
        close();
        mPeripheral = new Peripheral(getApplicationContext(), device, 0, null);
        // The service's listener is attached before connect, so events from this attempt go
        // through mHandler.
        mPeripheral.setBleDeviceListener(listener);
        mPeripheral.connect();
        //启动连接超时计时器
        mHandler.sendEmptyMessageDelayed(CONNECTED_TIMEOUT_WHAT, timeout * 1000);
    }


    /**
     * Closes any previous peripheral and prepares one with type and data, but does not connect or
     * start the timeout.
     */
    public void initDevice(BluetoothDevice device,int type,byte[]data){
        close();
        mPeripheral = new Peripheral(getApplicationContext(), device, type, data);
        mPeripheral.setBleDeviceListener(listener);
    }

    Peripheral mPeripheral;

    /**
     * Runs on mHandler's thread, so every BleCallback call happens there.
     */
    private void onHandleMessage(Message msg) {


        switch (msg.what) {
            case CONNECTED_DISCOVER_SERVICES_WHAT:
                if (mPeripheral!=null&&mPeripheral.getBluetoothGatt()!=null) mPeripheral.getBluetoothGatt().discoverServices();
                break;
            case DISCONNECTED_WHAT:
                int state = msg.arg1;
                // disConnect leaves mPeripheral set, so its address is still available for the
                // callback.
                disConnect();
                if (bleCallback!=null) bleCallback.onDisConnected(mPeripheral.getAddress(),state);
                break;
            case GATT_SERVICE_SUCCESS_WHAT:
                queryCharacteristic();
                break;
            case GATT_SERVICE_ERROR_WHAT:
                disConnect();
                // -256 marks failed service discovery and -255 below marks a connect timeout.
                // These are the only codes this service passes to onConnectedFailed.
                if (bleCallback!=null) bleCallback.onConnectedFailed(mPeripheral.getAddress(),-256);

                break;
            case CONNECTED_TIMEOUT_WHAT:
                disConnect();
                if (bleCallback!=null) bleCallback.onConnectedFailed(mPeripheral.getAddress(),-255);
                break;
            case GATT_CHARACTERISTIC_WAHT:
                byte[] data = (byte[]) msg.obj;
                //透传字符串字符数据
                if (bleCallback!=null)bleCallback.onCharacteristicChanged(mPeripheral.getAddress(),data);
                break;
            case READ_RSSI_WAHT:
                int rssi = msg.arg1;
                int status = msg.arg2;
                if (bleCallback!=null) bleCallback.onRssi(rssi,status);
                break;
            // Sent 100 ms after each successful notify registration, so onConnected can arrive
            // once per registered characteristic.
            case REGISTER_NOTIFY_CALLBACK_WAHT:
                if (bleCallback!=null)bleCallback.onConnected(mPeripheral.getAddress());
                break;
            case GATT_MTU_WHAT:
                int mtu = msg.arg1;
                int mStatus = msg.arg2;
                if (bleCallback!=null) bleCallback.onMtuChanged(mtu,mStatus);
                break;
            case STOP_SCAN_WHAT:
                stopScan();
                break;
            // Raises the retry count and restarts scanning with scanTime 0, so the retried scan
            // has no stop timer.
            case SCAN_ERROR_COUNT_WHAT:
                SCAN_ERROR_COUNT++;
                stopScan();
                startScan(0);
                break;
            case SCAN_ERROR_WHAT:
                int errorCode = msg.arg1;
                if (scanListener!=null) scanListener.onScanFailed(errorCode);
                break;
            case REQUEST_CONFIG:
                // On versions before Lollipop, this message leaves MTU unchanged.
                if (mPeripheral!=null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MTU = MTU_4_2;
                    }
                }
                break;
            case GATT_WRITE_WHAT:
                // The UUID and value are read from the characteristic when this message runs, not
                // when the write completed.
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
                UUID uuid = characteristic.getUuid();
                byte[] d= characteristic.getValue();
                int status1 =msg.arg1;
                if (bleCallback!=null) bleCallback.onCharacteristicWrite(mPeripheral.getAddress(),uuid,d,status1);

                break;
            case SET_NOTIFICATION_WHAT:
                Bundle bundle = msg.getData();
                // Rebuilds the UUIDs from the strings that queryCharacteristic stored in the
                // bundle.
                setCharacteristicNotification(UUID.fromString(bundle.getString("serviceUUid")), UUID.fromString(bundle.getString("characteristicUUid")));
                break;
        }
    }

    /**
     * Reports false when no peripheral exists; otherwise the Peripheral's own state decides.
     */
    public  boolean isConnect(){
        if (mPeripheral==null) return false;
        return mPeripheral.isConnect();
    }

    public void disConnect() {
        if (mPeripheral!=null) mPeripheral.disConnect();
    }

    /**
     * Only the timeout message is removed here. Other messages already queued for the old
     * peripheral stay in the queue.
     */
    public void close() {
        mHandler.removeMessages(CONNECTED_TIMEOUT_WHAT);
        if (mPeripheral!=null){
            mPeripheral.close();
            mPeripheral=null;
        }

    }


    private void log(String s) {
        Log.i(TAG, s);
    }

    private void logv(String s) {
        Log.v(TAG, s);
    }

    private void logw(String s) {
        Log.w(TAG, s);
    }

    /**
     * Holds the service weakly so queued messages do not keep it alive. Messages that arrive after
     * it is collected are dropped.
     */
    static class MyHandler extends Handler {

        private WeakReference<BleService> weak;

        public MyHandler(BleService service) {
            this.weak = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BleService s = weak.get();
            if (s != null) {
                s.onHandleMessage(msg);
            }
        }
    }

    /**
     * Returns null while no peripheral is connected; queryCharacteristic uses this as its guard.
     */
    public BluetoothGatt getBluetoothGatt(){
        if (mPeripheral==null||!mPeripheral.isConnect())return null;
        return mPeripheral.getBluetoothGatt();
    }

    /**
     * Walks every characteristic of every discovered service and schedules a SET_NOTIFICATION_WHAT
     * for each one with the notify property, spaced i * 100 ms apart. For example, three such
     * characteristics register at 100, 200 and 300 ms. An empty service list reports failure with
     * -256. If services exist but none can notify, nothing is scheduled, and only a pending
     * connect timeout ends the attempt.
     */
    private void queryCharacteristic() {
        if (getBluetoothGatt()==null) return;
        List<BluetoothGattService> gattServices = getBluetoothGatt().getServices();
        if (gattServices == null || gattServices.isEmpty()) {
            mHandler.sendEmptyMessage(GATT_SERVICE_ERROR_WHAT);
        } else {
            int i = 0;
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                if (gattCharacteristics == null || gattCharacteristics.isEmpty()) continue;
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        logw("characteristic的属性为 :" + "具备通知属性" + ";  UUID为:" + characteristic.getUuid());
                        Message message = mHandler.obtainMessage();
                        message.what = SET_NOTIFICATION_WHAT;
                        Bundle bundle = message.getData();
                        UUID mServiceUUid = gattService.getUuid();
                        bundle.putString("serviceUUid", mServiceUUid.toString());
                        UUID  mCharaUUid = characteristic.getUuid();
                        bundle.putString("characteristicUUid", mCharaUUid.toString());
                        i++;
                        mHandler.sendMessageDelayed(message, i * 100);
                    }

                }
            }
        }
    }
    //注册特征回调
    public void setCharacteristicNotification(UUID serviceUuid,UUID characteristicUuid) {
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.queueRegisterNotifyCallback(serviceUuid,characteristicUuid);
    }

    //删除特征回调
    public void removeNotify(UUID serviceUuid,UUID characteristicUuid) {
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.queueRemoveNotifyCallback(serviceUuid,characteristicUuid);
    }


    /**
     * The reading returns through the listener's onRssi, then READ_RSSI_WAHT, and finally
     * BleCallback.onRssi.
     */
    public void updateRssi(){
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.queueReadRSSI();
    }

    /**
     * Like the other GATT operations here, this silently does nothing unless connected. The
     * listener's onCharacteristicWrite forwards write results to BleCallback.
     */
    public void queueWrite(UUID serviceUuid, UUID characteristicUUid, byte[] b,int type){
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.queueWrite(serviceUuid, characteristicUUid, b,type);
    }

    public void write(UUID serviceUuid, UUID characteristicUUid, byte[] b,int type){
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.write(serviceUuid, characteristicUUid, b,type);
    }

    public void write(BluetoothGattService gattService, BluetoothGattCharacteristic characteristic, byte[] b,int type){
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.write(gattService, characteristic, b,type);
    }
    public void queueRead(UUID serviceUuid, UUID characteristicUuid){
        if (mPeripheral==null||!mPeripheral.isConnect())return;
        mPeripheral.queueRead(serviceUuid, characteristicUuid);
    }

    /**
     * Called by the Peripheral. Its methods hand events to mHandler as messages, so the follow-up
     * work and BleCallback calls run on the handler's thread.
     */
    private BleDeviceListener listener = new BleDeviceListener() {
        @Override
        public void onConnected(String mac) {

            isScaning = false;
            SCAN_ERROR_COUNT = 0;
            // Discovery starts 600 ms later via CONNECTED_DISCOVER_SERVICES_WHAT; a disconnect
            // before then removes that message.
            mHandler.sendEmptyMessageDelayed(CONNECTED_DISCOVER_SERVICES_WHAT, 600);

        }

        @Override
        public void onDisConnected(String mac, int state) {
            isScaning = false;
            mHandler.removeMessages(CONNECTED_DISCOVER_SERVICES_WHAT);
            Message msg = mHandler.obtainMessage();
            msg.what = DISCONNECTED_WHAT;
            msg.obj = mac;
            msg.arg1 = state;
            mHandler.sendMessage(msg);
            connected_count = 0;

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A non-success status is ignored here. Failures reach the service only through
            // onServicesFailed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = mHandler.obtainMessage();
                msg.what = GATT_SERVICE_SUCCESS_WHAT;
                mHandler.sendMessageDelayed(msg,200);
            }
        }

        @Override
        public void onServicesFailed(BluetoothGatt gatt, int status) {
            Message msg = mHandler.obtainMessage();
            msg.what = GATT_SERVICE_ERROR_WHAT;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
            Message msg = mHandler.obtainMessage();
            msg.what = GATT_WRITE_WHAT;
            msg.obj = characteristic;
            msg.arg1 = status;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Message msg = mHandler.obtainMessage();
            msg.what = GATT_CHARACTERISTIC_WAHT;
            // The value array is taken now, unlike onCharacteristicWrite, which queues the
            // characteristic and reads it later.
            msg.obj = characteristic.getValue();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onRssi(int rssi,int status) {
            Message msg = mHandler.obtainMessage();
            msg.what = READ_RSSI_WAHT;
            msg.arg1=rssi;
            msg.arg2 = status;
            mHandler.sendMessage(msg);
        }

        @Override
        public void registerNotifyCallback(boolean success) {
            // Success cancels the connect timeout and any pending service error. A failed
            // registration posts nothing, leaving the timeout to end the attempt.
            if (success) {
                mHandler.removeMessages(CONNECTED_TIMEOUT_WHAT);
                mHandler.removeMessages(GATT_SERVICE_ERROR_WHAT);
                Message msg = mHandler.obtainMessage();
                msg.what = REGISTER_NOTIFY_CALLBACK_WAHT;
                msg.obj = success;
                //透传数据都可以连接和发送了
                mHandler.sendMessageDelayed(msg, 100);
            }
        }

        @Override
        public void onMtuChanged(int mtu, int status) {
            Message msg = mHandler.obtainMessage();
            msg.what = GATT_MTU_WHAT;
            msg.arg1 = mtu;
            msg.arg2 = status;
            mHandler.sendMessage(msg);
        }
    };
}

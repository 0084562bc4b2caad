package com.rendatro.sdk.ble.single;

import android.bluetooth.BluetoothDevice;

/**
 * Scan events from BleService, delivered on its handler thread.
 */
public interface ScanListener {
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void startScan();

    void onStopScan();

    void onScanFailed(int errorCode);
}

/*
 * Lower-level events from one peripheral's GATT connection. The service implements this, turns
 * each call into a handler message and later reports to a BleCallback. registerNotifyCallback
 * carries whether a notification subscription succeeded.
 */
package com.rendatro.sdk.ble.single;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleDeviceListener {
    void onConnected(final String mac);

    void onDisConnected(final String mac, final int state);

    void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int status);

    void onServicesFailed(final BluetoothGatt bluetoothGatt, final int status);

    void onCharacteristicWrite(final BluetoothGattCharacteristic characteristic, final int status);

    void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic);

    void onRssi(int rssi,int status);

    void registerNotifyCallback(boolean success);

    void onMtuChanged(int mtu, int status);
}

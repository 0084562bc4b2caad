/*
 * Callbacks through which the BLE service reports a device's connection results, writes, incoming
 * notifications, MTU changes and signal strength.
 */
package com.rendatro.sdk.ble.single;

import java.util.UUID;

public interface BleCallback {
    void onConnected(String mac);

    void onDisConnected(String mac, int status);

    void onConnectedFailed(String mac, int status);

    void onCharacteristicWrite(String mac, UUID cUUid, byte[] data, int status);

    void onMtuChanged(int mtu, int status);

    void onCharacteristicChanged(final String mac, final byte[] data);

    void onRssi(int rssi, int status);

}

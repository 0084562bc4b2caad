/*
 * Drives one BluetoothGatt connection to one device: connect opens it, and the queue methods turn
 * notify, unnotify, RSSI, write and read requests into Op records that run strictly one at a time.
 * enqueue adds an Op and calls next, which starts it unless busy is set; the GATT callback for
 * that kind of operation calls done, which clears busy and starts the next one. A disconnect or
 * close empties the queue and clears busy. Connection, service, write, notification, RSSI and MTU
 * results go to the BleDeviceListener, which must be set before connect because the callbacks call
 * it without a null check.
 */
package com.rendatro.sdk.ble.single;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The one connected GATT peripheral. GATT runs one operation at a time, so the queue methods run
 * in order, each after the previous one's callback. Every GATT callback goes to the
 * BleDeviceListener.
 */
public class Peripheral {
    /**
     * Standard Client Characteristic Configuration descriptor. Writing it is what turns a
     * characteristic's notifications on or off at the device, besides the local
     * setCharacteristicNotification.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int OP_NOTIFY = 1;
    private static final int OP_REMOVE_NOTIFY = 2;
    private static final int OP_RSSI = 3;
    private static final int OP_WRITE = 4;
    /**
     * OP_READ needs no case of its own in start: the switch's default branch reads the
     * characteristic.
     */
    private static final int OP_READ = 5;

    private Context context;
    private BluetoothDevice device;
    private BleDeviceListener listener;
    private BluetoothGatt bluetoothGatt;
    /**
     * Set and cleared only by onConnectionStateChange and close, so it follows the link itself,
     * not the connect call.
     */
    private boolean isConnect;
    private final LinkedList<Op> queue = new LinkedList<>();
    /**
     * True from the moment next starts an Op until a callback calls done; while it is set, new Ops
     * only wait in queue.
     */
    private boolean busy;

    private static class Op {
        int type;
        UUID service;
        UUID characteristic;
        byte[] value;
        int writeType;
    }

    public Peripheral(Context context, BluetoothDevice device, int type, byte[] data) {
        this.context = context;
        this.device = device;
    }

    public void setBleDeviceListener(BleDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * autoConnect is false, so this is a direct connection attempt; every result arrives in
     * gattCallback.
     */
    public void connect() {
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void disConnect() {
        if (bluetoothGatt != null) bluetoothGatt.disconnect();
    }

    /**
     * Releases the GATT handle and resets the queue state, so nothing keeps waiting on callbacks
     * from the closed connection.
     */
    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        isConnect = false;
        queue.clear();
        busy = false;
    }

    public void queueRegisterNotifyCallback(UUID serviceUuid, UUID characteristicUuid) {
        enqueue(OP_NOTIFY, serviceUuid, characteristicUuid, null, 0);
    }

    public void queueRemoveNotifyCallback(UUID serviceUuid, UUID characteristicUuid) {
        enqueue(OP_REMOVE_NOTIFY, serviceUuid, characteristicUuid, null, 0);
    }

    public void queueReadRSSI() {
        enqueue(OP_RSSI, null, null, null, 0);
    }

    public void queueWrite(UUID serviceUuid, UUID characteristicUuid, byte[] b, int writeType) {
        enqueue(OP_WRITE, serviceUuid, characteristicUuid, b, writeType);
    }

    public void queueRead(UUID serviceUuid, UUID characteristicUuid) {
        enqueue(OP_READ, serviceUuid, characteristicUuid, null, 0);
    }

    /**
     * Writes at once, outside the queue.
     */
    public boolean write(UUID serviceUuid, UUID characteristicUuid, byte[] b, int writeType) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        // Goes straight to the GATT without touching queue or busy. Returns false when not
        // connected or when the service or characteristic is not found.
        return characteristic != null && write(characteristic.getService(), characteristic, b, writeType);
    }

    public boolean write(BluetoothGattService gattService, BluetoothGattCharacteristic characteristic, byte[] b, int writeType) {
        if (bluetoothGatt == null) return false;
        // The write type and value are stored on the characteristic first, because
        // writeCharacteristic sends what the characteristic holds.
        characteristic.setWriteType(writeType);
        characteristic.setValue(b);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        // Null before connect, after close, or when the service or characteristic is absent from
        // the discovered services.
        if (bluetoothGatt == null) return null;
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void enqueue(int type, UUID service, UUID characteristic, byte[] value, int writeType) {
        Op op = new Op();
        op.type = type;
        op.service = service;
        op.characteristic = characteristic;
        op.value = value;
        op.writeType = writeType;
        queue.add(op);
        // Runs the Op at once if the peripheral is idle; if busy, the Op waits for done.
        next();
    }

    /**
     * Starts the next operation unless one is waiting for its callback; one that cannot start is
     * skipped.
     */
    private void next() {
        // Loops so a failed start does not stall the queue: busy is cleared and the next Op is
        // tried, while a started Op leaves busy set and ends the loop. For example, a notify and a
        // write queued with no connection both fail in one pass, the listener gets
        // registerNotifyCallback(false) once, and the queue is left empty.
        while (!busy && !queue.isEmpty()) {
            busy = true;
            Op op = queue.poll();
            if (!start(op)) {
                busy = false;
                // Only notify registration reports a failed start; the other kinds are dropped
                // without any callback.
                if (op.type == OP_NOTIFY) listener.registerNotifyCallback(false);
            }
        }
    }

    private void done() {
        busy = false;
        // Chains the next Op from within the callback, so the queue drains one callback at a time.
        next();
    }

    private boolean start(Op op) {
        if (bluetoothGatt == null) return false;
        // RSSI reads need no characteristic, so they start before the lookup.
        if (op.type == OP_RSSI) return bluetoothGatt.readRemoteRssi();
        BluetoothGattCharacteristic characteristic = getCharacteristic(op.service, op.characteristic);
        if (characteristic == null) return false;
        switch (op.type) {
            case OP_NOTIFY:
            case OP_REMOVE_NOTIFY:
                boolean enable = op.type == OP_NOTIFY;
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                // The descriptor must exist and the local notification switch must succeed; if
                // either fails, the descriptor is not written and the Op counts as not started.
                if (descriptor == null || !bluetoothGatt.setCharacteristicNotification(characteristic, enable))
                    return false;
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // Success here only means the write was accepted; the outcome arrives in
                // onDescriptorWrite.
                return bluetoothGatt.writeDescriptor(descriptor);
            case OP_WRITE:
                return write(characteristic.getService(), characteristic, op.value, op.writeType);
            default:
                return bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isConnect = true;
                listener.onConnected(getAddress());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // No callbacks come for queued or running Ops after a disconnect, so they are
                // dropped and busy is cleared to let later Ops start.
                isConnect = false;
                queue.clear();
                busy = false;
                listener.onDisConnected(getAddress(), status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only GATT_SUCCESS counts as discovered; any other status goes to onServicesFailed.
            if (status == BluetoothGatt.GATT_SUCCESS) listener.onServicesDiscovered(gatt, status);
            else listener.onServicesFailed(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            listener.onCharacteristicWrite(characteristic, status);
            // Reported before done, so the listener sees this result before the next Op starts.
            done();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads only advance the queue; the value read is not passed to the listener.
            done();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queue operations, so done is not called.
            listener.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the enabling write is reported, judged by the descriptor's value; a disabling
            // write just advances the queue.
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                listener.registerNotifyCallback(status == BluetoothGatt.GATT_SUCCESS);
            done();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            listener.onRssi(rssi, status);
            done();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // MTU changes are not started from the queue, so done is not called here.
            listener.onMtuChanged(mtu, status);
        }
    };
}

package com.ky.bbqwireless.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for the TZ-IC09 BBQ thermometer, a Bluetooth LE device that cannot be had here. It
 * plays the device over Robolectric's Bluetooth shadows: it advertises to the app's scans,
 * accepts the GATT connection with service 0xCEE0 / characteristic 0xCEE1 (write and notify),
 * reads the frames the app writes (55 AA seq len cmd payload... xor) and answers from its own
 * state. Frames the device sends unprompted go out through send(); dropLink() ends the link.
 */
public class Thermometer {
    public static final UUID SERVICE = UUID.fromString("0000cee0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000cee1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Percent, as the info frame reports it. */
    public int battery = 80;
    public int firmwareMajor = 1;
    public int firmwareMinor = 2;
    public boolean fahrenheit = true;
    /** Each probe's reading in tenths of a degree C; null for an unplugged probe. */
    public final Integer[] temps;
    /** Whether the device answers a connection at all. */
    public boolean acceptConnection = true;

    /** What the app set: 0xA3 per probe {alarm type, max, min}, 0xA8 buzzer, 0xA6 interval, 0xA9 timer per probe. */
    public final Map<Integer, int[]> alarms = new HashMap<>();
    public boolean buzzerOn;
    public int interval;
    public final Map<Integer, Integer> timers = new HashMap<>();
    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private int sequence;

    public Thermometer(String address, String name, Integer... temps) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        this.temps = temps;
    }

    /** Advertises its name: every scan started from now on, and every one running, sees it. */
    public void advertise(int rssi) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] name = device.getName().getBytes();
        record.write(new byte[]{2, 1, 6}, 0, 3);
        record.write(name.length + 1);
        record.write(9);
        record.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends a frame as the device does: command and payload, framed with sequence, length and check byte. */
    public void send(int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) sequence++;
        frame[3] = (byte) (payload.length + 1);
        frame[4] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) frame[5 + i] = (byte) payload[i];
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        sendRaw(frame);
    }

    /** Notifies the bytes as they are, framed or not. */
    public void sendRaw(byte... frame) {
        characteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** The temperature frame 0xA1 from the current readings. */
    public void sendTemps() {
        int[] payload = new int[temps.length * 2];
        for (int i = 0; i < temps.length; i++) {
            Integer t = temps[i];
            int v = t == null ? 0xFFFF : Math.abs(t) | (t < 0 ? 0x8000 : 0);
            payload[2 * i] = v >> 8;
            payload[2 * i + 1] = v & 0xFF;
        }
        send(0xA1, payload);
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void onConnect(BluetoothGatt gatt) {
        if (!acceptConnection) return;
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] frame = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                handler.post(() -> receive(frame));
            }
        });
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void receive(byte[] f) {
        received.add(f);
        switch (f[4] & 0xFF) {
            case 0xA0:
                send(0xA0, battery, firmwareMajor, firmwareMinor, fahrenheit ? 1 : 0, temps.length);
                break;
            case 0xA1:
                sendTemps();
                break;
            case 0xA3:
                alarms.put(f[5] & 0xFF, new int[]{f[6], word(f, 7), word(f, 9)});
                break;
            case 0xA6:
                fahrenheit = f[5] == 1;
                interval = f[6];
                send(0xA6, 0);
                break;
            case 0xA8:
                buzzerOn = f[5] == 0;
                break;
            case 0xA9:
                timers.put(f[5] & 0xFF, (int) f[6]);
                break;
        }
    }

    /** Tenths of a degree, sign in the top bit. */
    private static int word(byte[] f, int i) {
        int v = (f[i] & 0x7F) << 8 | f[i + 1] & 0xFF;
        return (f[i] & 0x80) != 0 ? -v : v;
    }
}

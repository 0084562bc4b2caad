/*
 * Robolectric tests for the BLE service and the DBManage store, built on fixtures from AppTest
 * such as bleService, thermometer, MAC and the Host driver. Each BLE test makes a call, lets
 * Host.runFor or Host.runUntil play out the queued work, and then compares the callbacks that
 * record() has gathered in events as one string. The database tests render schemas with columns(),
 * rows with all() and beans with fields() as text, so one assertEquals checks every column or
 * field at once. columns() closes the database after each query, so every later call on DBManage
 * must reopen it.
 */
package com.ky.bbqwireless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.stubs.Thermometer;
import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.ble.single.BleCallback;
import com.rendatro.sdk.ble.single.ScanListener;
import com.rendatro.sdk.utils.byteUtils.ByteUtils;
import com.rendatro.sdk.utils.reflex.ReflexUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class SdkTest extends AppTest {
    /**
     * Callback log in arrival order, for example "connected <mac>" or "failed <mac> -255". It is
     * filled only once record() has registered the callback.
     */
    private final List<String> events = new ArrayList<>();

    /** BleService: connect ends in onConnected; a write reaches the device and its notification comes back. */
    @Test
    public void connectWriteAndNotification() {
        thermometer = new Thermometer(MAC, "TZ-IC09", 250, null, 300);
        record();
        bleService.connect(thermometer.device, 20);
        Host.runFor(1500);
        assertEquals("[connected " + MAC + "]", events.toString());
        // The last byte makes the XOR of all six bytes zero: 0x55^0xAA=0xFF, ^2=0xFD, ^1=0xFC,
        // ^0xA1=0x5D, and ^0x5D=0. assertFrame in SettingsTest applies the same check.
        byte[] request = {0x55, (byte) 0xAA, 2, 1, (byte) 0xA1, 0x5D};
        bleService.queueWrite(Thermometer.SERVICE, Thermometer.CHARACTERISTIC, request, 1);
        Host.runFor(100);
        // The stub keeps every frame it receives, and the first one must be exactly the request
        // that was written.
        assertArrayEquals(request, thermometer.received.get(0));
        // The notification appears only in the events log, which shows that the reply came back
        // through onCharacteristicChanged.
        assertEquals("[connected " + MAC + ", changed " + MAC + " 55 AA 00 07 A1 00 FA FF FF 01 2C 8E]", events.toString());
    }

    /** BleService: no answer gives -255 when the timeout ends; a device without services gives -256. */
    @Test
    public void connectFailsOnTimeoutAndWithoutServices() {
        thermometer = new Thermometer(MAC, "TZ-IC09", 250);
        thermometer.acceptConnection = false;
        record();
        // No event may appear by 1900 ms, and the failure must appear by 2100 ms. This places the
        // timeout for the argument 2 at about two seconds.
        bleService.connect(thermometer.device, 2);
        Host.runFor(1900);
        assertTrue(events.isEmpty());
        Host.runFor(200);
        assertEquals("[failed " + MAC + " -255]", events.toString());
        // close() is called before the timeout ends, and after 2100 ms the log still holds only
        // the first failure. This shows that closing stops the pending -255 report.
        bleService.connect(thermometer.device, 2);
        bleService.close();
        Host.runFor(2100);
        assertEquals("[failed " + MAC + " -255]", events.toString());

        events.clear();
        BluetoothDevice empty = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7F:51:00:10:0A");
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        // The interceptor captures the BluetoothGatt that connect creates, so the test can fire
        // its callbacks by hand.
        shadowOf(empty).setGattConnectionInterceptor(g -> gatt[0] = g);
        bleService.connect(empty, 20);
        shadowOf(gatt[0]).notifyConnection(empty.getAddress());
        Host.runFor(700);
        // The discovery succeeds but the device has no services. The expected log is a -256
        // failure followed by a disconnect.
        shadowOf(gatt[0]).getGattCallback().onServicesDiscovered(gatt[0], BluetoothGatt.GATT_SUCCESS);
        Host.runFor(300);
        assertEquals("[failed C4:7F:51:00:10:0A -256, disconnected C4:7F:51:00:10:0A]", events.toString());
    }

    /** BleService: a failed scan is retried quietly up to three times; the next failure is reported. */
    @Test
    public void scanFailureIsRetriedBeforeItIsReported() throws Exception {
        List<Integer> failures = new ArrayList<>();
        bleService.init();
        bleService.setScanListener(new ScanListener() {
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) { }
            public void startScan() { }
            public void onStopScan() { }
            public void onScanFailed(int errorCode) { failures.add(errorCode); }
        });
        bleService.startScan(0);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The wait lasts until the scanner has registered a callback. Without it,
        // iterator().next() would find no callback to fail.
        Host.runUntil(2000, () -> !scanner.getScanCallbacks().isEmpty());
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // Each of the three failures is followed by a wait until a callback is registered again.
        // The failures list must still be empty afterwards.
        for (int i = 0; i < 3; i++) {
            callback.onScanFailed(2);
            Host.runFor(1000);
            Host.runUntil(2000, () -> !scanner.getScanCallbacks().isEmpty());
        }
        assertTrue(failures.isEmpty());
        // The fourth failure in a row is no longer retried, and its error code reaches
        // onScanFailed.
        callback.onScanFailed(2);
        Host.runFor(1000);
        assertEquals("[2]", failures.toString());
    }

    /** BleService: a stop right after the start, or destroying the service, leaves no scan running; removeScanConfig keeps the listener. */
    @Test
    public void scansStopWithTheServiceAndTheListenerOutlivesRemoveScanConfig() throws Exception {
        thermometer = new Thermometer(MAC, "TZ-IC09", 250);
        List<String> found = new ArrayList<>();
        bleService.init();
        bleService.setScanListener(new ScanListener() {
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) { found.add(device.getAddress()); }
            public void startScan() { }
            public void onStopScan() { }
            public void onScanFailed(int errorCode) { }
        });
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        bleService.startScan(0);
        bleService.stopScan();
        // runUntil returns false here because no callback was registered within 500 ms. A stop
        // issued right after the start therefore cancels the pending scan.
        assertFalse(Host.runUntil(500, () -> !scanner.getScanCallbacks().isEmpty()));
        // The listener set earlier is not set again after removeScanConfig and init. The result
        // recorded in found shows that it still receives scan results.
        bleService.removeScanConfig();
        bleService.init();
        bleService.startScan(0);
        assertTrue(Host.runUntil(2000, () -> !scanner.getScanCallbacks().isEmpty()));
        thermometer.advertise(-60);
        Host.runFor(100);
        assertEquals("[" + MAC + "]", found.toString());
        bleService.onDestroy();
        // onDestroy must unregister the scan at once, because no Host run follows it.
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    /** DBManage: a table has a column per bean field with id as primary key; the upgrade from 1 adds isTimerAlarming. */
    @Test
    public void tableFromBeanFieldsAndUpgradeAddsTimerAlarming() throws Exception {
        DBManage db = DBManage.getInstance();
        // Each entry reads name, lowercased type, and pk flag, and only id carries 1.
        assertEquals("id integer 1, mac text 0, name text 0, battery integer 0, unit bit 0, deviceType integer 0, versionCode integer 0, firmware text 0",
                columns("DeviceBean"));
        SQLiteDatabase database = db.getWritableDatabase();
        // Dropping the column gives the table the version-1 layout that the upgrade must repair.
        database.execSQL("alter table ProbeDevBean drop column isTimerAlarming");
        assertFalse(columns("ProbeDevBean").contains("isTimerAlarming"));
        db.onDbUpgrade(database, 1, 2);
        // The database is closed so that columns() reads the altered schema from a fresh
        // connection.
        db.closeDatabase();
        assertTrue(columns("ProbeDevBean").contains("isTimerAlarming bit 0"));
        ProbeDevBean probe = new ProbeDevBean();
        probe.setId(2);
        probe.setTimerAlarming(true);
        db.save(probe);
        // Every field of the saved probe, including timerAlarming, must read back unchanged after
        // the upgrade.
        assertEquals(fields(probe), all(ProbeDevBean.class));
    }

    /** DBManage: save replaces by key, update and delete act on the key, findAll reads back every field type. */
    @Test
    public void saveUpdateDeleteAndFindAllByKey() throws Exception {
        DBManage db = DBManage.getInstance();
        TempMenuBean beef = menu(1_700_000_000_123L, true, "Beef", 650, 500);
        // pork has the same id as beef, so saving it must replace the beef row rather than add a
        // second one.
        TempMenuBean pork = menu(1_700_000_000_123L, false, "Pork", 700, 0);
        TempMenuBean lamb = menu(7, true, "Lamb", 600, 550);
        db.save(beef);
        db.save(pork);
        db.save(lamb);
        // Two rows remain, lamb (id 7) and then pork, and beef is gone.
        assertEquals(fields(lamb) + "\n" + fields(pork), all(TempMenuBean.class));
        pork.setDegreeName("Pulled pork");
        pork.setLevel(3);
        // update and delete return the number of rows they affect, and each matches one row by its
        // key.
        assertEquals(1, db.update(pork));
        assertEquals(1, db.delete(lamb));
        assertEquals(fields(pork), all(TempMenuBean.class));
        DeviceBean device = new DeviceBean();
        device.setId(1_700_000_000_456L);
        device.setMac(MAC);
        device.setName("BBQ F01");
        device.setBattery(255);
        device.setUnit(true);
        device.setDeviceType(4);
        device.setVersionCode(12);
        device.setFirmware("1.2");
        // This covers long, text, int and boolean columns of DeviceBean, with battery 255 and a
        // 13-digit id.
        db.save(device);
        assertEquals(fields(device), all(DeviceBean.class));
    }

    /** DBManage: the key column is found by name in a Turkish locale too; a $change field keeps its own type. */
    @Test
    public void keyColumnInTurkishAndFieldTypes() throws Exception {
        Locale locale = Locale.getDefault();
        // In the tr-TR locale, "I" lowercases to a dotless ı. A key column found by
        // case-insensitive name matching could then miss id, so the table is rebuilt while this
        // locale is active.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            DBManage db = DBManage.getInstance();
            db.removeTable(ProbeDevBean.class);
            db.createTable(ProbeDevBean.class);
        } finally {
            // The default locale is restored in finally, so a failure cannot change the locale for
            // later tests.
            Locale.setDefault(locale);
        }
        assertTrue(columns("ProbeDevBean").contains(", id integer 1,"));
        // Types come back in declaration order, and $change keeps its declared Object type.
        assertArrayEquals(new Class<?>[]{Object.class, int.class}, ReflexUtil.getFieldsType(Changed.class));
    }

    /**
     * Fixture with a field named $change, used only by getFieldsType at the end of the
     * Turkish-locale test.
     */
    static class Changed {
        Object $change;
        int id;
    }

    /** DBManage: saveArray stores the whole list, or nothing of it when one row fails. */
    @Test
    public void saveArrayIsRolledBackWholeOnAFailingRow() throws Exception {
        DBManage db = DBManage.getInstance();
        TempMenuBean beef = menu(1, true, "Beef", 650, 500);
        TempMenuBean pork = menu(2, false, "Pork", 700, 0);
        db.saveArray(Arrays.<Object>asList(beef, pork));
        assertEquals(fields(beef) + "\n" + fields(pork), all(TempMenuBean.class));
        // The second element is a DeviceBean with no values set. It makes the whole batch fail
        // with -1, and Lamb must not stay behind in TempMenuBean.
        assertEquals(-1, db.saveArray(Arrays.<Object>asList(menu(3, true, "Lamb", 600, 550), new DeviceBean())));
        assertEquals(fields(beef) + "\n" + fields(pork), all(TempMenuBean.class));
    }

    /**
     * Only connect, disconnect, failure and notification callbacks are logged. A disconnect is
     * logged without its status, and notification bytes are rendered with
     * ByteUtils.byteArrayTo16String.
     */
    private void record() {
        bleService.setBleCallback(new BleCallback() {
            public void onConnected(String mac) { events.add("connected " + mac); }
            public void onDisConnected(String mac, int status) { events.add("disconnected " + mac); }
            public void onConnectedFailed(String mac, int status) { events.add("failed " + mac + " " + status); }
            public void onCharacteristicWrite(String mac, UUID uuid, byte[] data, int status) { }
            public void onMtuChanged(int mtu, int status) { }
            public void onCharacteristicChanged(String mac, byte[] data) { events.add("changed " + mac + " " + ByteUtils.byteArrayTo16String(data)); }
            public void onRssi(int rssi, int status) { }
        });
    }

    /**
     * Fills every field from three inputs. For beef (true, 650, 500) this gives icon 6, level 5
     * and timer 3900, with tempOrTimer and select false and range true.
     */
    private static TempMenuBean menu(long id, boolean flag, String name, int max, int min) {
        TempMenuBean bean = new TempMenuBean();
        bean.setId(id);
        bean.setDefault(flag);
        bean.setDegreeName(name);
        bean.setTempOrTimer(!flag);
        bean.setIcon(max / 100);
        bean.setRange(flag);
        bean.setMaxTemp(max);
        bean.setMinTemp(min);
        bean.setLevel(min / 100);
        bean.setTimer(max * 6);
        bean.setSelect(!flag);
        return bean;
    }

    private static String columns(String table) {
        Cursor cursor = DBManage.getInstance().rawQuery("pragma table_info(" + table + ")", null);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext())
            text.append(text.length() == 0 ? "" : ", ").append(cursor.getString(1)).append(' ').append(cursor.getString(2).toLowerCase()).append(' ').append(cursor.getInt(5));
        cursor.close();
        // The database is closed after each query, so later DBManage calls start on a new
        // connection.
        DBManage.getInstance().closeDatabase();
        return text.toString();
    }

    private static String all(Class<?> type) throws Exception {
        StringBuilder text = new StringBuilder();
        // Rows appear in the order findAll returns them, joined by newlines, so expected strings
        // must list beans in that same order.
        for (Object bean : DBManage.getInstance().findAll(type)) text.append(text.length() == 0 ? "" : "\n").append(fields(bean));
        return text.toString();
    }

    /**
     * Reads only the fields declared by the bean's own class, as name=value pairs joined by
     * spaces. Expected and actual values both go through this helper, so their field order is the
     * same.
     */
    static String fields(Object bean) throws IllegalAccessException {
        StringBuilder text = new StringBuilder();
        for (Field field : bean.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            text.append(text.length() == 0 ? "" : " ").append(field.getName()).append('=').append(field.get(bean));
        }
        return text.toString();
    }
}

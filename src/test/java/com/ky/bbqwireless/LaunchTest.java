/*
 * Robolectric tests of launch and first binding: StartAct creating the database and routing by the
 * bound MAC, SearchDevAct listing and filtering advertising devices, throttling refresh, handling
 * refused location, and binding a thermometer from its 0xA0 info reply. Each test starts from
 * AppTest's phone setup and running BleService. Scan results are either handed straight to the
 * shadow LE scanner's callbacks or added to the scanner itself, and replies come from the
 * Thermometer helper or are fed to the service's callback. rows and row read the list back from
 * the RecyclerView's laid-out children.
 */
package com.ky.bbqwireless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.stubs.Thermometer;
import com.ky.bbqwireless.ui.HomeAct;
import com.ky.bbqwireless.ui.SearchDevAct;
import com.ky.bbqwireless.ui.StartAct;
import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.ble.single.BleCallback;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTest {
    /**
     * An advertising record with one flags structure (length 2, type 1, value 6) and no name or
     * manufacturer data, so only the device name can match.
     */
    private static final int[] NAME_ONLY = {2, 1, 6};

    /**
     * bindMac is a static that outlives each test, like the fields AppTest resets.
     */
    @After
    public void resetBindMac() {
        Constant.bindMac = "";
    }

    /** Job 1: the launcher opens StartAct, the database holds the three tables, the splash routes by the bound device. */
    @Test
    public void launchCreatesDatabaseAndRoutesByBoundDevice() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartAct.class.getName(), launch.getComponent().getClassName());
        // Only create runs at first, so the database checks below happen before the splash starts
        // or routes.
        ActivityController<StartAct> splash = Robolectric.buildActivity(StartAct.class, launch).create();
        assertTrue(DBManage.getInstance().findAll(DeviceBean.class).isEmpty());
        assertTrue(app.getDatabasePath("bbqwireless.db").exists());
        // Lists the tables whose names end in Bean, sorted, so the expected text fixes both their
        // names and their count.
        Cursor tables = DBManage.getInstance().rawQuery("select name from sqlite_master where type='table' and name like '%Bean' order by name", null);
        StringBuilder names = new StringBuilder();
        while (tables.moveToNext()) names.append(tables.getString(0)).append(' ');
        tables.close();
        DBManage.getInstance().closeDatabase();
        assertEquals("DeviceBean ProbeDevBean TempMenuBean ", names.toString());
        // create alone must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        long shown = SystemClock.uptimeMillis();
        splash.start().postCreate(null).resume().visible();
        // The route comes only after at least 2000 ms of clock time past resume; with no bound MAC
        // it opens SearchDevAct.
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        assertEquals(SearchDevAct.class.getName(), started());

        // With a bound MAC saved, a fresh splash opens HomeAct once 2500 ms have run.
        SpUtils.putString(app, "BBQ_BIND_DEVICE", MAC);
        Robolectric.buildActivity(StartAct.class, launch).setup();
        Host.runFor(2500);
        assertEquals(HomeAct.class.getName(), started());
    }

    /** Job 2: the advertising thermometer is listed, a tap connects, asks 0xA0 and the reply binds it. */
    @Test
    public void searchListsThermometerAndTapBindsIt() throws Exception {
        SearchDevAct search = openSearch();
        // The thermometer advertises at -58, which the expected text puts in signal bucket 0.
        assertEquals("TZ-IC09 0", rows(search));
        row(search, 0).performClick();
        Host.runFor(2000);
        // The first frame the app wrote: byte 4 is the command 0xA0, and the last byte 0x58 is the
        // XOR of the seven before it (0x55^0xAA^1^3^0xA0^5^0^0).
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 1, 3, (byte) 0xA0, 5, 0, 0x58}, thermometer.received.get(0));
        List<DeviceBean> devices = DBManage.getInstance().findAll(DeviceBean.class);
        assertEquals(1, devices.size());
        // The record's text doubles as the assertion message, so a failure shows every field;
        // deviceType 3 matches the three probe readings openSearch gives the thermometer.
        assertTrue(SdkTest.fields(devices.get(0)), SdkTest.fields(devices.get(0))
                .endsWith(" mac=" + MAC + " name=TZ-IC09 battery=80 unit=true deviceType=3 versionCode=12 firmware=1.2"));
        // Binding also stores the device type, unit and MAC in preferences and opens HomeAct.
        assertEquals(3, SpUtils.getInt(app, "SP_DEVICE_TYPE", 0));
        assertTrue(SpUtils.getBoolean(app, "SP_DEVICE_UNIT", false));
        assertEquals(MAC, SpUtils.getString(app, "BBQ_BIND_DEVICE", ""));
        assertEquals(HomeAct.class.getName(), started());
    }

    /** Rule: only TZ-IC09 / BBQ F01 names or the CXWB marker are listed, once per address, with the signal bucket icon. */
    @Test
    @Config(qualifiers = "h900dp")
    public void searchListsMatchingDevicesOncePerAddressWithSignalIcon() throws Exception {
        SearchDevAct search = openSearch();
        // Names match ignoring case and anywhere in the name, as this one and address 03 show;
        // address 02 does not match.
        scan("C4:7F:51:00:00:01", "my bbq f01", -60, NAME_ONLY);
        scan("C4:7F:51:00:00:02", "Phone", -50, NAME_ONLY);
        scan("C4:7F:51:00:00:03", "tz-ic09", -61, NAME_ONLY);
        // No name, but the manufacturer data carries CXWB; address 05 differs only in that last
        // letter and is left out.
        scan("C4:7F:51:00:00:04", null, -70, 2, 1, 6, 10, -1, 0x59, 0, 1, 2, 'C', 'X', 'W', 'B', 0);
        scan("C4:7F:51:00:00:05", null, -50, 2, 1, 6, 10, -1, 0x59, 0, 1, 2, 'C', 'X', 'W', 'A', 0);
        scan("C4:7F:51:00:00:06", "BBQ F01", -71, NAME_ONLY);
        scan("C4:7F:51:00:00:07", "TZ-IC09", -80, NAME_ONLY);
        scan("C4:7F:51:00:00:08", "TZ-IC09", -81, NAME_ONLY);
        // The thermometer advertising again adds no second row for its address.
        thermometer.advertise(-58);
        Host.runFor(100);
        // Scan order is kept, and the RSSI values give the buckets: -58 and -60 to 0, -61 and -70
        // to 1, -71 and -80 to 2, -81 to 3.
        assertEquals("TZ-IC09 0, my bbq f01 0, tz-ic09 1, null 1, BBQ F01 2, TZ-IC09 2, TZ-IC09 3", rows(search));
    }

    /** Rule: the refresh icon rescans, but a second tap within 3 s only shows the "scanning" toast. */
    @Test
    public void refreshRescansAtMostEveryThreeSeconds() throws Exception {
        SearchDevAct search = openSearch();
        View refresh = search.findViewById(R.id.iv_right);
        // Added to the shadow scanner instead of handed to a callback, so it reaches the list only
        // through the scan the tap starts.
        scanner().addScanResult(result("C4:7F:51:00:00:01", "BBQ F01", -60, NAME_ONLY));
        refresh.performClick();
        assertTrue(Host.runUntil(3000, () -> rows(search).contains("BBQ F01")));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertNotNull(((ImageView) refresh).getDrawable());
        assertNull(ShadowToast.getTextOfLatestToast());
        scanner().addScanResult(result("C4:7F:51:00:00:02", "BBQ F01 B", -60, NAME_ONLY));
        refresh.performClick();
        // The second tap, within 3 s, shows the toast and starts no scan, so the new result stays
        // off the list.
        assertEquals("Scanning, please wait…", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.runUntil(500, () -> rows(search).contains("BBQ F01 B")));
        // Sleeps past the 3 s window in real time; the third tap is then expected to rescan
        // without a toast.
        Thread.sleep(3000);
        refresh.performClick();
        assertTrue(Host.runUntil(3000, () -> rows(search).contains("BBQ F01 B")));
        // Only the one toast from the second tap was shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Rule: a refused location permission is not asked for again at once when the user may not be asked. */
    @Test
    public void refusedLocationIsNotAskedForAgainAtOnce() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SearchDevAct search = Robolectric.buildActivity(SearchDevAct.class).setup().get();
        Host.runFor(1000);
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        // Answers the app's own request with a refusal, reusing its request code and permissions.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Host.runFor(1000);
        // The same request object is still the last one, so no new request was made after the
        // refusal.
        assertSame(asked, shadowOf(search).getLastRequestedPermission());
    }

    /** Rule: an info reply shorter than 10 bytes, with another header or another command binds nothing. */
    @Test
    public void infoReplyOfWrongLengthHeaderOrCommandIsIgnored() throws Exception {
        SearchDevAct search = openSearch();
        row(search, 0).performClick();
        // Reads the service's private callback so replies can be fed in directly, without going
        // through the thermometer.
        Field field = bleService.getClass().getDeclaredField("bleCallback");
        field.setAccessible(true);
        BleCallback callback = (BleCallback) field.get(bleService);
        // Each of these four differs from the accepted reply below in one way: nine bytes instead
        // of ten, the first header byte, the second header byte, or command 0xA1.
        callback.onCharacteristicChanged(MAC, new byte[]{0x55, (byte) 0xAA, 0, 5, (byte) 0xA0, 80, 1, 2, 1});
        callback.onCharacteristicChanged(MAC, new byte[]{0x56, (byte) 0xAA, 0, 5, (byte) 0xA0, 80, 1, 2, 1, 3});
        callback.onCharacteristicChanged(MAC, new byte[]{0x55, (byte) 0xAB, 0, 5, (byte) 0xA0, 80, 1, 2, 1, 3});
        callback.onCharacteristicChanged(MAC, new byte[]{0x55, (byte) 0xAA, 0, 5, (byte) 0xA1, 80, 1, 2, 1, 3});
        assertTrue(DBManage.getInstance().findAll(DeviceBean.class).isEmpty());
        assertEquals("", SpUtils.getString(app, "BBQ_BIND_DEVICE", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The full ten-byte reply binds at once, with no time run.
        callback.onCharacteristicChanged(MAC, new byte[]{0x55, (byte) 0xAA, 0, 5, (byte) 0xA0, 80, 1, 2, 1, 3});
        assertEquals(1, DBManage.getInstance().findAll(DeviceBean.class).size());
        assertEquals(HomeAct.class.getName(), started());
    }

    /**
     * A thermometer with three probe readings, the second null, advertising at -58; waits up to 5
     * s for its name to show.
     */
    private SearchDevAct openSearch() throws Exception {
        thermometer = new Thermometer(MAC, "TZ-IC09", 250, null, 300);
        thermometer.advertise(-58);
        SearchDevAct search = Robolectric.buildActivity(SearchDevAct.class).setup().get();
        assertTrue(Host.runUntil(5000, () -> Host.texts(search).contains("TZ-IC09")));
        return search;
    }

    /**
     * Class name of the next activity the app started; throws a NullPointerException if none was
     * started.
     */
    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static View row(SearchDevAct search, int i) {
        Host.texts(search);
        // getChildAt counts only laid-out rows, so i indexes what is on screen.
        return ((RecyclerView) search.findViewById(R.id.recycler_list)).getChildAt(i);
    }

    private static String rows(SearchDevAct search) {
        Host.texts(search);
        RecyclerView list = search.findViewById(R.id.recycler_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The icon is identified by the resource it was created from, then mapped to its index
            // in Constant.ICON_RSSI, or -1 if none matches.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_rssi)).getDrawable()).getCreatedFromResId();
            text.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.item_name)).getText()).append(' ')
                    .append(IntStream.range(0, 4).filter(k -> Constant.ICON_RSSI[k] == icon).findFirst().orElse(-1));
        }
        return text.toString();
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private static ScanResult result(String mac, String name, int rssi, int... record) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] bytes = new byte[record.length];
        // Ints are narrowed to bytes so records can be written with -1 and chars; the result's
        // timestamp is 0.
        for (int i = 0; i < record.length; i++) bytes[i] = (byte) record[i];
        return new ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, 0);
    }

    private static void scan(String mac, String name, int rssi, int... record) {
        ScanResult result = result(mac, name, rssi, record);
        // Delivers straight to every registered callback as callback type 1, then runs 10 ms so
        // the app handles it.
        for (ScanCallback callback : scanner().getScanCallbacks()) callback.onScanResult(1, result);
        Host.runFor(10);
    }
}

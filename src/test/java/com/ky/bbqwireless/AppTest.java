package com.ky.bbqwireless;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.ky.bbqwireless.app.AppManager;
import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.stubs.Thermometer;
import com.ky.bbqwireless.ui.HomeAct;
import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.ble.single.BleService;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests: the phone with Bluetooth on and location granted, the app's BleService
 * created as Android creates it, and a bound thermometer stand-in on request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MAC = "C4:7F:51:00:10:09";
    protected Application app;
    protected BleService bleService;
    protected Thermometer thermometer;
    /** HomeAct's lifecycle, as openHome started it. */
    protected ActivityController<HomeAct> homeLife;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        bleService = Host.startBleService();
    }

    /** The app's singletons and Constant's settings outlive Robolectric's application of each test. */
    @After
    public void resetStatics() throws Exception {
        DBManage db = DBManage.getInstance();
        if (db != null && db.getDatabase() != null) db.getDatabase().close();
        setStatic(DBManage.DbBuilder.class, "INSTANCE");
        setStatic(AppManager.class, "instance");
        Constant.IS_CONNECTED = false;
        Constant.DEVICE_UNIT = true;
        Constant.DEVICE_RING = true;
        Constant.DEVICE_BUZZER = true;
        Constant.DEVICE_VIBRATION = true;
        Constant.DEVICE_INTERVAL = 5;
        Constant.isAppBackstage = false;
        Constant.LANGUAGE_POSITION = 0;
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A thermometer with these probe readings, bound, and HomeAct open and connected to it. */
    protected HomeAct openHome(Integer... temps) throws Exception {
        thermometer = new Thermometer(MAC, "TZ-IC09", temps);
        DeviceBean device = new DeviceBean();
        device.setId(1);
        device.setMac(MAC);
        device.setName("TZ-IC09");
        device.setDeviceType(temps.length);
        DBManage.getInstance().save(device);
        SpUtils.putString(app, "BBQ_BIND_DEVICE", MAC);
        thermometer.advertise(-60);
        homeLife = Robolectric.buildActivity(HomeAct.class).setup();
        HomeAct home = homeLife.get();
        Host.runUntil(5000, () -> last(0xA1) != null);
        Host.runFor(100);
        return home;
    }

    /** The last frame with this command that the app wrote to the thermometer. */
    protected byte[] last(int cmd) {
        byte[] found = null;
        for (byte[] frame : thermometer.received)
            if ((frame[4] & 0xFF) == cmd) found = frame;
        return found;
    }
}

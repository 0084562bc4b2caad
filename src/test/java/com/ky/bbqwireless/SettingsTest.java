/*
 * UI tests for the settings screen reached from HomeAct, with Robolectric driving clicks, dialogs
 * and activity starts. After each action, the tests check three kinds of effects: values stored
 * through SpUtils, the state of the Thermometer stub, and the frames it received, which are
 * fetched with last(cmd) and checked by assertFrame. Other tests cover language switching, the
 * notification reminder and the Bluetooth-off banner on HomeAct.
 */
package com.ky.bbqwireless;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.stubs.Thermometer;
import com.ky.bbqwireless.ui.HomeAct;
import com.ky.bbqwireless.ui.SearchDevAct;
import com.ky.bbqwireless.ui.SetAct;
import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /** Job 10: the settings are stored and sent to the thermometer, and Delete device unbinds it. */
    @Test
    public void settingsStoredSentAndDeviceDeleted() throws Exception {
        HomeAct home = openHome(700);
        home.findViewById(R.id.iv_left).performClick();
        // The tapped settings button starts SetAct for a result, carrying the bound DeviceBean as
        // the "device" extra.
        assertEquals("TZ-IC09", ((DeviceBean) shadowOf(home).peekNextStartedActivityForResult().intent.getSerializableExtra("device")).getName());
        SetAct set = Host.next();
        // HomeAct is paused and stopped so that SetAct is the foreground screen, as it would be on
        // a device.
        homeLife.pause().stop();
        assertEquals("1.0", RecipeTest.text(set, R.id.tv_version));
        set.findViewById(R.id.ring_switch).performClick();
        set.findViewById(R.id.vibration_switch).performClick();
        set.findViewById(R.id.buzzer_switch).performClick();
        set.findViewById(R.id.iv_unit).performClick();
        set.findViewById(R.id.frame_interval).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // With the interval at its default of 5, dragging the wheel by 2 and confirming gives 15
        // min in the label, in SpUtils and on the stub.
        RecipeTest.drag(wheel.findViewById(R.id.wheel_in), 2);
        wheel.findViewById(R.id.btn_left).performClick();
        Host.runFor(500);
        // A default of true is passed, so each assertFalse shows that false was stored, not that
        // the key is missing.
        assertFalse(SpUtils.getBoolean(app, "SP_DEVICE_RING", true));
        assertFalse(SpUtils.getBoolean(app, "SP_DEVICE_VIBRATION", true));
        assertFalse(SpUtils.getBoolean(app, "DEVICE_BUZZER", true));
        // The stub's buzzerOn and fahrenheit fields change only through frames it receives, so
        // they show that the setting was sent as well as stored.
        assertFalse(thermometer.buzzerOn);
        assertFalse(SpUtils.getBoolean(app, "SP_DEVICE_UNIT", true));
        assertEquals(R.mipmap.unit_button_c, shadowOf(((ImageView) set.findViewById(R.id.iv_unit)).getDrawable()).getCreatedFromResId());
        assertFalse(thermometer.fahrenheit);
        assertEquals("15 min", RecipeTest.text(set, R.id.tv_interval));
        assertEquals(15, SpUtils.getInt(app, "SP_DEVICE_INTERVAL", 5));
        assertEquals(15, thermometer.interval);

        assertEquals(1, DBManage.getInstance().findAll(ProbeDevBean.class).size());
        set.findViewById(R.id.frame_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Host.runFor(500);
        // Confirming Delete device must send a frame with command 0xA2.
        assertNotNull(last(0xA2));
        // The default is MAC, so an empty result shows the binding was overwritten with an empty
        // string.
        assertEquals("", SpUtils.getString(app, "BBQ_BIND_DEVICE", MAC));
        assertTrue(DBManage.getInstance().findAll(DeviceBean.class).isEmpty());
        assertTrue(DBManage.getInstance().findAll(ProbeDevBean.class).isEmpty());
        assertEquals(SearchDevAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Both screens finish, and SearchDevAct is started instead.
        assertTrue(set.isFinishing() && home.isFinishing());
    }

    /** Rule: unit, buzzer and interval changes reach HomeAct and go out as 0xA6 / 0xA8 frames with the right bytes. */
    @Test
    public void settingFramesCarryTheValues() throws Exception {
        // The interval is preset to 15 so the expected 0xA6 frames carry 15 as their last byte.
        SpUtils.putInt(app, "SP_DEVICE_INTERVAL", 15);
        HomeAct home = openHome(700);
        home.findViewById(R.id.iv_left).performClick();
        SetAct set = Host.next();
        int before = thermometer.received.size();
        int[] taps = {R.id.iv_unit, R.id.iv_unit, R.id.buzzer_switch, R.id.buzzer_switch};
        // Unit taps alternate the first payload byte of 0xA6 between 0 and 1, and each 0xA6 frame
        // also carries the interval. Buzzer taps alternate the payload of 0xA8 between 1 and 0.
        int[][] frames = {{0xA6, 0, 15}, {0xA6, 1, 15}, {0xA8, 1}, {0xA8, 0}};
        for (int i = 0; i < taps.length; i++) {
            set.findViewById(taps[i]).performClick();
            Host.runFor(300);
            assertFrame(last(frames[i][0]), frames[i]);
        }
        set.findViewById(R.id.frame_interval).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Host.runFor(300);
        // Confirming the interval dialog without moving the wheel sends nothing, so only the four
        // frames from the taps were received.
        assertEquals(before + 4, thermometer.received.size());
        set.findViewById(R.id.frame_interval).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // A drag of 20 from 15 must end at 60, and the new 0xA6 frame keeps unit byte 1 from the
        // last unit tap.
        RecipeTest.drag(wheel.findViewById(R.id.wheel_in), 20);
        wheel.findViewById(R.id.btn_left).performClick();
        Host.runFor(300);
        assertFrame(last(0xA6), 0xA6, 1, 60);
    }

    /** Job 11: Deutsch is stored, the screens are closed and HomeAct reopens in German. */
    @Test
    public void languageSwitchedToGerman() throws Exception {
        HomeAct home = openHome(700);
        home.findViewById(R.id.iv_left).performClick();
        SetAct set = Host.next();
        set.findViewById(R.id.frame_language).performClick();
        Activity language = Host.next();
        // Selects the item at position 2 in the list, which is expected to be stored as index 2
        // (Deutsch).
        RecipeTest.click(language, 2, R.id.item_language);
        language.findViewById(R.id.iv_right).performClick();
        assertEquals(2, SpUtils.getInt(app, "LANGUAGE_INDEX", 0));
        assertTrue(home.isFinishing() && set.isFinishing() && language.isFinishing());
        HomeAct german = Host.next();
        // The first visible text of the new HomeAct must be the German title.
        assertTrue(Host.texts(german).startsWith("Startseite\n"));
    }

    /** Job 13: with notifications off HomeAct asks to allow them, opens the app's settings, and asks at most twice. */
    @Test
    public void notificationReminderAtMostTwice() throws Exception {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        openHome(700);
        // The reminder dialog appears only after the host has run for 4000 ms.
        Host.runFor(4000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.allow_notify), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ky.bbqwireless", settings.getDataString());
        // A second HomeAct asks again with a new dialog, while a third one shows nothing new. The
        // SP_CHECK_NOTIFY counter stops at 2.
        Robolectric.buildActivity(HomeAct.class).setup();
        Host.runFor(4000);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(ask, second);
        Robolectric.buildActivity(HomeAct.class).setup();
        Host.runFor(4000);
        assertSame(second, ShadowDialog.getLatestDialog());
        assertEquals(2, SpUtils.getInt(app, "SP_CHECK_NOTIFY", 0));
    }

    /** Job 14: with Bluetooth off HomeAct shows the banner, a tap asks to turn it on, and turning it on reconnects. */
    @Test
    public void bluetoothOffBannerAndReconnect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        thermometer = new Thermometer(MAC, "TZ-IC09", 700);
        DeviceBean device = new DeviceBean();
        device.setMac(MAC);
        device.setName("TZ-IC09");
        device.setDeviceType(1);
        DBManage.getInstance().save(device);
        SpUtils.putString(app, "BBQ_BIND_DEVICE", MAC);
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        View banner = home.findViewById(R.id.ble_status);
        assertEquals(View.VISIBLE, banner.getVisibility());
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        banner.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        shadowOf(adapter).setEnabled(true);
        thermometer.advertise(-60);
        // With the adapter back on and the stub advertising, the STATE_ON broadcast must reconnect
        // the device. Receiving an 0xA1 frame within 5000 ms is the sign of the reconnect.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(Host.runUntil(5000, () -> last(0xA1) != null));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(Host.texts(home).contains("TZ-IC09  Connected"));
    }

    /**
     * Checks a frame laid out as four leading bytes, the command, the payload and one final byte,
     * so its length is the payload length plus 5. For {0xA6, 0, 15}, an 8-byte frame must hold
     * 0xA6, 0 and 15 from index 4 on. The XOR of all bytes must be zero.
     */
    private static void assertFrame(byte[] frame, int... cmdAndPayload) {
        assertEquals(cmdAndPayload.length + 5, frame.length);
        for (int i = 0; i < cmdAndPayload.length; i++) assertEquals(cmdAndPayload[i], frame[4 + i] & 0xFF);
        byte xor = 0;
        for (byte b : frame) xor ^= b;
        assertEquals(0, xor);
    }
}

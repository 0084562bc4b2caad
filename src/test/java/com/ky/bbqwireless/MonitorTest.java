/*
 * Robolectric tests of HomeAct's live monitoring. A scripted thermometer, the inherited
 * thermometer field, sends frames to the app. The tests then check gauges, card texts, dialogs,
 * vibration, notifications, AlarmManager alarms and the frames the app sent back. Each test opens
 * HomeAct with openHome, configures and starts cards through set and tap, and calls Host.runFor
 * before asserting on the outcome. Several tests write shared statics such as
 * Constant.isAppBackstage and Constant.DEVICE_UNIT directly. The gauge and colour helpers read
 * private ColorArcProgressBar fields by reflection, because the arc draws its text rather than
 * holding it in a TextView.
 */
package com.ky.bbqwireless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.ui.HomeAct;
import com.ky.bbqwireless.ui.TempMenuAct;
import com.ky.bbqwireless.view.ColorArcProgressBar;
import com.rendatro.sdk.utils.SharedPreferences.SpUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class MonitorTest extends AppTest {

    /** Job 3: HomeAct connects to the bound thermometer and shows its state. */
    @Test
    public void homeShowsTheThermometersProbesAndBattery() throws Exception {
        HomeAct home = openHome(612, null);
        thermometer.sendTemps();
        Host.runFor(100);
        String screen = Host.texts(home);
        // The collected screen text is passed as the assertion message, so a failure prints
        // everything that was shown.
        assertTrue(screen, screen.contains("TZ-IC09  Connected"));
        assertEquals("80", ((TextView) home.findViewById(R.id.tv_battery)).getText().toString());
        assertTrue(screen, screen.contains("CH1") && screen.contains("CH2"));
        // The same raw 612 shows as 142 here and as 61 after the switch to Celsius in
        // readingsAndUnitFromTheDevice. That fits a reading in tenths of a degree Celsius: 61.2 °C
        // is 142.2 °F.
        assertEquals("142", gauge(home, 0));
        // The second probe sent no reading, so its gauge falls back to the three-dash placeholder.
        assertEquals("---", gauge(home, 1));
    }

    /** Job 7: the card button starts and stops a temperature probe and a timer. */
    @Test
    public void cardButtonStartsAndStopsProbes() throws Exception {
        HomeAct home = openHome(612, null);
        set(home, 0, menu(true, 9, true, 747, 505, 0));
        set(home, 1, menu(false, 0, true, 0, 0, 5400));
        // A range card (min 505 > 0) shows both ends in Fahrenheit: max 747 appears as 166 and min
        // 505 as 123.
        assertEquals("Temperature 123~166°F", text(home, 0, R.id.item_food) + " " + text(home, 0, R.id.item_set));
        // The timer card formats 5400 seconds as hours, minutes and seconds: 5400 s is 01:30:00.
        assertEquals("Timer 01:30:00", text(home, 1, R.id.item_food) + " " + text(home, 1, R.id.item_set));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        tap(home, 0);
        tap(home, 1);
        // The alarm frame recorded for probe 0 carries type 0 for this range, followed by max and
        // min with the units digit dropped (747 → 740, 505 → 500). Compare type 1 for a single
        // target in the cards test.
        assertArrayEquals(new int[]{0, 740, 500}, thermometer.alarms.get(0));
        assertEquals(2, (int) thermometer.timers.get(1));
        // The timer's AlarmManager alarm is due 5400 s (5,400,000 ms) from now; the delta of 1000
        // allows for the time the taps took.
        assertEquals(System.currentTimeMillis() + 5400_000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs(), 1000d);
        assertEquals("Stop", text(home, 0, R.id.item_btn));
        tap(home, 0);
        tap(home, 1);
        // Stopping sends type 2 for the temperature probe and timer code 3, where starting sent 2.
        // It also cancels the timer's AlarmManager alarm.
        assertEquals(2, thermometer.alarms.get(0)[0]);
        assertEquals(3, (int) thermometer.timers.get(1));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("Start", text(home, 0, R.id.item_btn));
    }

    /** Rule: each running timer keeps its own AlarmManager alarm, which names its probe. */
    @Test
    public void eachTimerKeepsItsOwnAlarm() throws Exception {
        HomeAct home = openHome(612, 612);
        set(home, 0, menu(false, 0, true, 0, 0, 600));
        set(home, 1, menu(false, 0, true, 0, 0, 1200));
        tap(home, 0);
        tap(home, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // Two running timers hold two separate scheduled alarms rather than sharing one.
        assertEquals(2, alarms.getScheduledAlarms().size());
        tap(home, 0);
        // After card 0 is stopped, the next alarm due is card 1's, 1200 s out. This shows that
        // stopping one timer cancels only its own alarm.
        assertEquals(System.currentTimeMillis() + 1200_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000d);
        // Firing that alarm by hand must produce a dialog titled CH2, so the alarm itself carries
        // which probe it belongs to.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.runFor(100);
        assertEquals("CH2 " + app.getString(R.string.timer_ended), dialogText(ShadowDialog.getLatestDialog()));
    }

    /** Job 8: a reached target raises the alarm over the screen in front, a notification behind. */
    @Test
    public void reachedTargetRaisesTheAlarmOrANotification() throws Exception {
        HomeAct home = openHome(612, null);
        // Frame 0xA5 for probe 0 with type 4 and two trailing bytes, 0x02EE = 750. The gauge then
        // reads 167, which fits 75.0 °C = 167 °F.
        thermometer.send(0xA5, 0, 4, 0x02, 0xEE);
        Host.runFor(100);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertEquals("CH1 " + app.getString(R.string.temp_reached), dialogText(alarm));
        assertTrue(vibrating());
        // The app acknowledges the alarm with an 0xA7 frame that echoes probe 0 and type 4.
        assertArrayEquals(new byte[]{0, 4}, payload(last(0xA7)));
        assertEquals("167", gauge(home, 0));
        // Dismissing the alarm dialog stops vibration and makes the app send 0xA5 with the single
        // payload byte 0.
        alarm.findViewById(R.id.btn_left).performClick();
        Host.runFor(100);
        assertFalse(alarm.isShowing() || vibrating());
        assertArrayEquals(new byte[]{0}, payload(last(0xA5)));
        // With the app marked as in the background, the next alarm becomes a notification. No new
        // dialog is shown and no vibration starts.
        Constant.isAppBackstage = true;
        thermometer.send(0xA5, 1, 4);
        Host.runFor(100);
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("CH2", note.extras.getString(Notification.EXTRA_TITLE));
        assertSame(alarm, ShadowDialog.getLatestDialog());
        assertFalse(vibrating());
    }

    /** Job 8 rule: a link lost for 20 s raises the disconnect alarm, again every alarm interval. */
    @Test
    public void lostLinkAlarmRepeatsEveryInterval() throws Exception {
        // An interval of 10 makes the disconnect alarm repeat after 600 s, as the steps below
        // show.
        SpUtils.putInt(app, "SP_DEVICE_INTERVAL", 10);
        HomeAct home = openHome(612);
        thermometer.acceptConnection = false;
        thermometer.dropLink();
        // At 19 s without the link no dialog exists yet; one more second reaches the 20 s
        // threshold.
        Host.runFor(19_000);
        assertNull(ShadowDialog.getLatestDialog());
        Host.runFor(1000);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.disconnection) + " " + app.getString(R.string.disconnected_device), dialogText(first));
        assertTrue(first.isShowing() && vibrating());
        // Vibration stops after 10 s even though the dialog is still up.
        Host.runFor(10_000);
        assertFalse(vibrating());
        // Including the 10 s already run, this reaches 599.9 s after the first alarm: still the
        // same dialog. The next 200 ms passes 600 s, and a new dialog appears with vibration
        // again.
        Host.runFor(590_000 - 100);
        assertSame(first, ShadowDialog.getLatestDialog());
        Host.runFor(200);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && vibrating());
        assertTrue(Host.texts(home).contains("TZ-IC09  Disconnected"));
    }

    /** Job 8 rule: the device's timer frame closes the alarm; after it leaves (0xA2) no disconnect alarm. */
    @Test
    public void timerFrameClosesTheAlarmAndALeavingDeviceRaisesNone() throws Exception {
        HomeAct home = openHome(612);
        // A temperature alarm without reading bytes is enough to open the dialog.
        thermometer.send(0xA5, 0, 4);
        Host.runFor(100);
        Dialog alarm = ShadowDialog.getLatestDialog();
        // The 0xA9 timer frame for probe 0 closes that dialog and makes the app send 0xA5 with
        // payload 0, the same as a manual dismiss.
        thermometer.send(0xA9, 0, 1);
        Host.runFor(100);
        assertFalse(alarm.isShowing() || vibrating());
        assertArrayEquals(new byte[]{0}, payload(last(0xA5)));
        thermometer.acceptConnection = false;
        // After 0xA2 the link drops and 25 s pass, beyond the 20 s threshold. No new dialog
        // appears, yet the header still reports Disconnected.
        thermometer.send(0xA2, 0);
        thermometer.dropLink();
        Host.runFor(25_000);
        assertSame(alarm, ShadowDialog.getLatestDialog());
        assertTrue(Host.texts(home).contains("TZ-IC09  Disconnected"));
    }

    /** Rule: 0xA5 types 1 (battery), 3 (below minimum, acknowledged), 5/6 (cleared); bad frames ignored. */
    @Test
    public void alarmFramesByType() throws Exception {
        // Vibration is turned off in settings, so later alarms must open silently (see the check
        // after the type 3 frame).
        SpUtils.putBoolean(app, "SP_DEVICE_VIBRATION", false);
        openHome(612, null);
        thermometer.send(0xA5, 0, 1);
        Host.runFor(100);
        assertEquals("Battery " + app.getString(R.string.low_battery), dialogText(ShadowDialog.getLatestDialog()));
        // A low-battery alarm is not acknowledged with 0xA7, unlike the probe alarms of types 3
        // and 4.
        assertNull(last(0xA7));
        thermometer.send(0xA5, 1, 3);
        Host.runFor(100);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertEquals("CH2 " + app.getString(R.string.temp_lower), dialogText(alarm));
        assertArrayEquals(new byte[]{1, 3}, payload(last(0xA7)));
        assertFalse(vibrating());
        // Type 5 closes the open alarm without raising a new dialog; type 6 below does the same
        // after a fresh type 4.
        thermometer.send(0xA5, 1, 5);
        Host.runFor(100);
        assertFalse(alarm.isShowing());
        assertSame(alarm, ShadowDialog.getLatestDialog());
        thermometer.send(0xA5, 1, 4);
        Host.runFor(100);
        alarm = ShadowDialog.getLatestDialog();
        thermometer.send(0xA5, 1, 6);
        Host.runFor(100);
        assertFalse(alarm.isShowing());
        // The number of frames the app has sent so far. It is checked again after the bad frames
        // to prove the app did not answer them.
        int frames = thermometer.received.size();
        // Second header byte 0xAB instead of the 0xAA used below; the length byte 3 covers the
        // command and two payload bytes, and a check byte 0 follows.
        raw(0x55, 0xAB, 0, 3, 0xA5, 0, 4, 0);
        // The length byte promises 3 bytes, but the frame ends right after the command.
        raw(0x55, 0xAA, 0, 3, 0xA5);
        Host.runFor(100);
        assertSame(alarm, ShadowDialog.getLatestDialog());
        assertEquals(frames, thermometer.received.size());
    }

    /** Rule: 0xA1 negative and unplugged readings; 0xA0 switches to the device's unit. */
    @Test
    public void readingsAndUnitFromTheDevice() throws Exception {
        HomeAct home = openHome(612, null);
        // −300 shows as −22, which fits −30.0 °C = −22 °F; a negative reading keeps its sign.
        thermometer.temps[0] = -300;
        thermometer.sendTemps();
        Host.runFor(100);
        assertEquals("-22", gauge(home, 0));
        // A missing reading shows the same placeholder as a probe that never reported.
        thermometer.temps[0] = null;
        thermometer.sendTemps();
        Host.runFor(100);
        assertEquals("---", gauge(home, 0));
        thermometer.temps[0] = 612;
        // The test asserts only one effect of this 0xA0 frame: the switch of the unit to Celsius.
        thermometer.send(0xA0, 80, 1, 2, 0, 2);
        thermometer.sendTemps();
        Host.runFor(100);
        // Both the static flag and the stored SP_DEVICE_UNIT setting (default true) must now read
        // false.
        assertFalse(Constant.DEVICE_UNIT || SpUtils.getBoolean(app, "SP_DEVICE_UNIT", true));
        assertEquals("61", gauge(home, 0));
        // A card with nothing chosen shows its placeholder in the device's new unit.
        assertEquals("Select recipe _ _ _ °C", text(home, 1, R.id.item_food) + " " + text(home, 1, R.id.item_set));
    }

    /** Rule: recipe and named cards, red outside the window, 0xA3 max only with the units digit dropped, check bytes. */
    @Test
    public void cardsShowTheSetPointAndFramesCarryTheirCheckByte() throws Exception {
        HomeAct home = openHome(612, 612);
        // Icon 9, not default, range 650~800: the card shows the given name instead of a recipe
        // name.
        TempMenuBean named = menu(true, 9, false, 800, 650, 0);
        named.setDegreeName("Brisket");
        set(home, 0, menu(true, 0, true, 747, 0, 0));
        set(home, 1, named);
        // Icon 0 with default set shows the recipe name Beef; min 0 makes it a single target, so
        // only 166°F appears.
        assertEquals("Beef 166°F", text(home, 0, R.id.item_food) + " " + text(home, 0, R.id.item_set));
        assertEquals("Brisket 149~176°F", text(home, 1, R.id.item_food) + " " + text(home, 1, R.id.item_set));
        // Both probes read 612. That is below card 1's window of 650~800, so only card 1 is red.
        assertEquals(R.color.black, color(home, 0));
        assertEquals(R.color.red, color(home, 1));
        tap(home, 0);
        // A single target is sent as type 1 with max 740 (units digit dropped) and min 0.
        assertArrayEquals(new int[]{1, 740, 0}, thermometer.alarms.get(0));
        // A reading of 760, above the 747 target, turns card 0 red as well.
        thermometer.temps[0] = 760;
        thermometer.sendTemps();
        Host.runFor(100);
        assertEquals(R.color.red, color(home, 0));
        // The test sets the static unit itself. The broadcast carries the unit and an interval,
        // and the interval is forwarded to the thermometer.
        Constant.DEVICE_UNIT = false;
        app.sendBroadcast(new Intent(Constant.ACTION_UNIT).putExtra("unit", false).putExtra("interval", 10));
        Host.runFor(100);
        assertEquals(10, thermometer.interval);
        // In Celsius the set points show whole degrees: 747 as 74, and 650~800 as 65~80.
        assertEquals("74°C", text(home, 0, R.id.item_set));
        assertEquals("65~80°C", text(home, 1, R.id.item_set));
        // Every frame the app sent during the test ends with the XOR of all bytes before it.
        for (byte[] frame : thermometer.received) {
            byte check = 0;
            for (int i = 0; i < frame.length - 1; i++) check ^= frame[i];
            assertEquals(check, frame[frame.length - 1]);
        }
    }

    /** Rule: probes order by tempSort, then by id; a probe compares equal to itself. */
    @Test
    public void probesOrderByTempSortThenId() {
        ProbeDevBean first = probe(3, 1), second = probe(3, 4), absent = probe(9, 0);
        // Same tempSort 3: ids 1 and 4 order by id. Against tempSort 9 the lower tempSort comes
        // first whatever the ids.
        assertEquals("0 -1 1 -1", first.compareTo(first) + " " + first.compareTo(second) + " "
                + second.compareTo(first) + " " + second.compareTo(absent));
    }

    private static ProbeDevBean probe(int tempSort, int id) {
        ProbeDevBean probe = new ProbeDevBean();
        probe.setTempSort(tempSort);
        probe.setId(id);
        return probe;
    }

    /**
     * Range is set only when min > 0, so a menu with min 0 is a single target.
     */
    private static TempMenuBean menu(boolean temp, int icon, boolean isDefault, int max, int min, int timer) {
        TempMenuBean menu = new TempMenuBean();
        menu.setTempOrTimer(temp);
        menu.setIcon(icon);
        menu.setDefault(isDefault);
        menu.setRange(min > 0);
        menu.setMaxTemp(max);
        menu.setMinTemp(min);
        menu.setTimer(timer);
        return menu;
    }

    /** Sets the card as TempMenuAct's result does. */
    private static void set(HomeAct home, int card, TempMenuBean menu) {
        // Tapping the set area first records the request that receiveResult then answers with the
        // extras TempMenuAct would return.
        card(home, card).findViewById(R.id.linear_set).performClick();
        shadowOf(home).receiveResult(new Intent(home, TempMenuAct.class), Activity.RESULT_OK,
                new Intent().putExtra("id", card).putExtra("data", menu));
        Host.runFor(100);
    }

    private static void tap(HomeAct home, int card) {
        // Runs 100 ms after the tap so the frames and alarms it triggers are in place before
        // assertions.
        card(home, card).findViewById(R.id.item_btn).performClick();
        Host.runFor(100);
    }

    private static View card(HomeAct home, int card) {
        Host.texts(home);
        // getChildAt indexes the attached child views in display order, not adapter positions.
        return ((RecyclerView) home.findViewById(R.id.recycler_list)).getChildAt(card);
    }

    private static String text(HomeAct home, int card, int id) {
        return ((TextView) card(home, card).findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog) {
        // Title and content are joined with a space, the shape the alarm assertions compare
        // against.
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText() + " " + ((TextView) dialog.findViewById(R.id.tv_content)).getText();
    }

    private static byte[] payload(byte[] frame) {
        // Byte 3 counts the command byte plus the payload, and the payload starts at byte 5. For
        // example, 55 AB 00 03 A5 00 04 00 gives a payload of 00 04.
        byte[] payload = new byte[frame[3] - 1];
        System.arraycopy(frame, 5, payload, 0, payload.length);
        return payload;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** A frame as it arrives, unframed. */
    private void raw(int... bytes) throws Exception {
        // The bytes are taken as ints so values like 0xA5 need no casts, then narrowed to bytes.
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) frame[i] = (byte) bytes[i];
        thermometer.sendRaw(frame);
    }

    private static int color(HomeAct home, int card) throws Exception {
        // The arc's private textColor is a resolved colour int. It is mapped back to R.color.red
        // or R.color.black so tests compare resource ids; any other colour is returned raw.
        int color = (int) field(ColorArcProgressBar.class, card(home, card).findViewById(R.id.bar), "textColor");
        return color == ContextCompat.getColor(home, R.color.red) ? R.color.red : color == ContextCompat.getColor(home, R.color.black) ? R.color.black : color;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the given class itself, which is why the
        // class is passed explicitly.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The reading that the probe card's gauge shows. */
    static String gauge(HomeAct home, int card) throws Exception {
        RecyclerView list = home.findViewById(R.id.recycler_list);
        ColorArcProgressBar bar = list.getChildAt(card).findViewById(R.id.bar);
        // The arc keeps its reading in a private text field, read here by reflection.
        Field text = ColorArcProgressBar.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(bar);
    }
}

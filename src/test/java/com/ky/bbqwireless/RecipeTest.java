/*
 * Robolectric tests of choosing what a probe card watches: recipe presets, custom temperatures in
 * TempAct, timers in TimerAct, and deleting own presets. Flows start either in HomeAct via
 * openHome or in a directly built TempMenuAct. Each child activity is taken with Host.next, and
 * pass hands its result back to the parent. Meanwhile HomeAct is paused and stopped through
 * homeLife, then restarted and resumed around the result. Assertions read texts, toasts, dialogs,
 * AlarmManager, rows stored through DBManage, and the frames recorded by the thermometer. Rows are
 * found by adapter position, and timer wheels are moved with synthetic touch events.
 */
package com.ky.bbqwireless;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.ui.HomeAct;
import com.ky.bbqwireless.ui.TempAct;
import com.ky.bbqwireless.ui.TempMenuAct;
import com.ky.bbqwireless.ui.TimerAct;
import com.ky.bbqwireless.view.ColorArcProgressBar;
import com.rendatro.sdk.base.db.DBManage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1000dp-tall screen lets the lists lay out enough rows for row() to find positions as deep as
 * 9.
 */
@org.robolectric.annotation.Config(qualifiers = "h1000dp")
public class RecipeTest extends AppTest {

    /** Job 4: a probe set from a recipe shows the food and target, is saved and sends 0xA3 when started. */
    @Test
    public void probeSetFromRecipe() throws Exception {
        HomeAct home = openHome(700);
        Intent toMenu = open(home, 0, R.id.linear_set);
        assertEquals(0, toMenu.getIntExtra("id", -1));
        TempMenuAct menu = Host.next();
        // Home is paused and stopped while its children are on top. It is restarted before
        // receiving its result and resumed after, the order Android delivers results in.
        ActivityController<HomeAct> life = homeLife.pause().stop();
        // All nine seeded recipes are listed, and the database holds exactly nine rows.
        assertTrue(Host.texts(menu).startsWith("Select recipe\nBeef\nVeal\nLamb\nVenison\nPork\nHamburger\nChicken\nTurkey\nFish\n"));
        assertEquals(9, presets().size());
        Intent toLevels = open(menu, 0, R.id.item_degree);
        Activity levels = Host.next();
        assertTrue(Host.texts(levels).startsWith("Beef\nRare\n125°F\nMedium rare\n135°F\n"));
        // Confirming the level screen without a change returns its first level, Rare at 125°F.
        levels.findViewById(R.id.btn_left).performClick();
        // Results travel inward out: the level screen answers the menu, and then the menu answers
        // home.
        pass(menu, toLevels, levels);
        life.restart();
        pass(home, toMenu, menu);
        life.resume();
        assertTrue(Host.texts(home).contains("CH1\nBeef\n125°F\nStart\n"));
        ProbeDevBean saved = (ProbeDevBean) DBManage.getInstance().findAll(ProbeDevBean.class).get(0);
        assertEquals(1, saved.getSetStatus());
        // 517 is what the card saves for 125°F, which fits 51.7 °C = 125.1 °F. When started, 0xA3
        // sends it as 510, with the units digit dropped.
        assertEquals(517, saved.getSetMaxTemp());
        click(home, 0, R.id.item_btn);
        Host.runFor(200);
        assertEquals(1, thermometer.alarms.get(0)[0]);
        assertEquals(510, thermometer.alarms.get(0)[1]);
    }

    /** Job 5: a custom temperature is returned once, or named with the collect icon and saved as a menu entry. */
    @Test
    public void customTemperatureOnceOrSaved() throws Exception {
        TempMenuAct menu = menu(1);
        // Row −1 makes open click the activity's own button instead of a list row.
        Intent toTemp = open(menu, -1, R.id.btn_right);
        assertFalse(toTemp.getBooleanExtra("range", true));
        TempAct temp = Host.next();
        temp.findViewById(R.id.iv_h_add).performClick();
        assertEquals("156°F", text(temp, R.id.tv_high));
        // Typed text is read by the step buttons: 200 typed, minus one step, gives 199°F.
        type(temp, R.id.edt_high, "200");
        temp.findViewById(R.id.iv_h_less).performClick();
        assertEquals("199°F", text(temp, R.id.tv_high));
        temp.findViewById(R.id.btn_left).performClick();
        // Confirming with btn_left asks for no save, so the menu only passes the value on.
        assertFalse(shadowOf(temp).getResultIntent().getBooleanExtra("save", true));
        pass(menu, toTemp, temp);
        Intent result = shadowOf(menu).getResultIntent();
        assertEquals(1, result.getIntExtra("id", -1));
        // 199°F comes back as 928, which fits 92.8 °C = 199.0 °F.
        assertEquals(928, ((TempMenuBean) result.getSerializableExtra("data")).getMaxTemp());
        // Nothing was added to the nine presets.
        assertEquals(9, presets().size());

        menu = menu(1);
        toTemp = open(menu, -1, R.id.btn_left);
        temp = Host.next();
        temp.findViewById(R.id.iv_right).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // The naming dialog repeats the range that will be saved, here the starting 113~165°F.
        assertEquals("113~165°F", text(name, R.id.tv_t));
        name.findViewById(R.id.btn_left).performClick();
        // An empty name is refused with a toast, and TempAct sets no result.
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(temp).getResultIntent());
        type(name, R.id.edt_name, "Brisket");
        name.findViewById(R.id.btn_left).performClick();
        pass(menu, toTemp, temp);
        List<TempMenuBean> rows = presets();
        assertEquals(10, rows.size());
        assertEquals("Brisket", rows.get(9).getDegreeName());
        // The saved range 450~739 is the 113~165°F shown, which fits 45.0 °C and 73.9 °C.
        assertEquals(450, rows.get(9).getMinTemp());
        assertEquals(739, rows.get(9).getMaxTemp());
        assertTrue(Host.texts(menu(0)).contains("Fish\nBrisket\n113~165°F\n"));
    }

    /** Rule: TempAct keeps Fahrenheit values within 32..572 °F and the low value below the high one. */
    @Test
    public void fahrenheitLimits() throws Exception {
        TempAct single = temp(false);
        // At 572°F the add step is refused and the value stays 572; typing 573 is refused on
        // confirm.
        refused(R.string.set_temp_572, single, R.id.edt_high, "572", R.id.iv_h_add);
        assertEquals("572°F", text(single, R.id.tv_high));
        refused(R.string.set_temp_572, single, R.id.edt_high, "573", R.id.btn_left);
        refused(R.string.set_temp_32, single, R.id.edt_high, "32", R.id.iv_h_less);
        refused(R.string.set_temp_32, single, R.id.edt_high, "31", R.id.btn_left);
        TempAct range = temp(true);
        // With the low value at 164, raising it, lowering the high value, or confirming 170 are
        // each refused with max_than_min.
        refused(R.string.max_than_min, range, R.id.edt_lowest, "164", R.id.iv_l_add);
        refused(R.string.max_than_min, range, R.id.edt_lowest, "164", R.id.iv_h_less);
        refused(R.string.max_than_min, range, R.id.edt_lowest, "170", R.id.btn_left);
        refused(R.string.set_temp_32, range, R.id.edt_lowest, "32", R.id.iv_l_less);
        refused(R.string.set_temp_32, range, R.id.edt_lowest, "31", R.id.btn_left);
    }

    /** Rule: in Celsius TempAct keeps values within 0..300 °C and returns them unconverted. */
    @Test
    public void celsiusLimits() throws Exception {
        // The unit flag is set before TempAct is built, so the default values appear in Celsius.
        Constant.DEVICE_UNIT = false;
        TempAct single = temp(false);
        assertEquals("68°C", text(single, R.id.tv_high));
        refused(R.string.set_temp_999, single, R.id.edt_high, "300", R.id.iv_h_add);
        refused(R.string.set_temp_999, single, R.id.edt_high, "301", R.id.btn_left);
        refused(R.string.set_temp_0, single, R.id.edt_high, "0", R.id.iv_h_less);
        TempAct range = temp(true);
        assertEquals("45°C", text(range, R.id.tv_low));
        refused(R.string.set_temp_0, range, R.id.edt_lowest, "0", R.id.iv_l_less);
        refused(R.string.set_temp_999, range, R.id.edt_lowest, "301", R.id.btn_left);
        // A low value of 74°C is refused as not below the high value.
        refused(R.string.max_than_min, range, R.id.edt_lowest, "74", R.id.btn_left);
        type(single, R.id.edt_high, "250");
        single.findViewById(R.id.btn_left).performClick();
        // 250°C is returned as 2500, ten times the shown value with no conversion to Fahrenheit.
        assertEquals(2500, ((TempMenuBean) shadowOf(single).getResultIntent().getSerializableExtra("data")).getMaxTemp());
    }

    /** Job 6: a one-off timer set on a card counts down once started and raises "Time is up" at zero. */
    @Test
    public void timerCountsDownOnTheCard() throws Exception {
        HomeAct home = openHome(700);
        Intent toMenu = open(home, 0, R.id.linear_set);
        TempMenuAct menu = Host.next();
        ActivityController<HomeAct> life = homeLife.pause().stop();
        Intent toTimer = open(menu, -1, R.id.btn_set_time);
        TimerAct timer = Host.next();
        // One row on the minute wheel sets 00:01, which the card shows as 00:01:00.
        drag(timer.findViewById(R.id.wheel_m), 1);
        assertEquals("00:01", text(timer, R.id.tv_time));
        timer.findViewById(R.id.btn_left).performClick();
        pass(menu, toTimer, timer);
        life.restart();
        pass(home, toMenu, menu);
        life.resume();
        assertTrue(Host.texts(home).contains("CH1\nTimer\n00:01:00\nStart\n"));
        click(home, 0, R.id.item_btn);
        Host.runFor(200);
        assertEquals(2, (int) thermometer.timers.get(0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // Sixty seconds from the start tap, of which 200 ms have already run, is 59,800 ms from
        // now.
        assertEquals(System.currentTimeMillis() + 59_800, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000d);
        Host.runFor(30_000);
        // Thirty seconds in, half the minute is left.
        assertEquals("00:00:30", time(home, 0));
        // 30 s + 32 s passes the 60 s mark, so the Time is up dialog must be showing.
        Host.runFor(32_000);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals("Time is up", text(alarm, R.id.tv_content));
        alarm.findViewById(R.id.btn_left).performClick();
        click(home, 0, R.id.item_btn);
        // Firing the scheduled alarm by hand raises a fresh Time is up dialog, separate from the
        // countdown's.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.runFor(100);
        assertNotSame(alarm, ShadowDialog.getLatestDialog());
        assertEquals("Time is up", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
    }

    /** Rule: TimerAct refuses 00:00 and returns hours and minutes as seconds; collect names and saves the timer. */
    @Test
    public void timerZeroRefusedAndCollectSavesSeconds() throws Exception {
        TempMenuAct menu = menu(0);
        Intent toTimer = open(menu, -1, R.id.btn_set_time);
        TimerAct timer = Host.next();
        // The latest dialog is noted so the test can show that the next two clicks open none.
        Dialog before = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.btn_left).performClick();
        timer.findViewById(R.id.iv_right).performClick();
        // At 00:00 neither confirm nor collect finishes the activity or opens the naming dialog.
        assertFalse(timer.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
        drag(timer.findViewById(R.id.wheel_h), 1);
        drag(timer.findViewById(R.id.wheel_m), 30);
        assertEquals("01:30", text(timer, R.id.tv_time));
        timer.findViewById(R.id.iv_right).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, R.id.edt_name, "Ribs");
        name.findViewById(R.id.btn_left).performClick();
        assertTrue(shadowOf(timer).getResultIntent().getBooleanExtra("save", false));
        pass(menu, toTimer, timer);
        TempMenuBean saved = presets().get(9);
        assertEquals("Ribs", saved.getDegreeName());
        // One hour and thirty minutes are stored as 3600 + 1800 = 5400 seconds.
        assertEquals(5400, saved.getTimer());
    }

    /** Job 9: in edit mode only own presets can be marked, and Delete removes them from the list and the database. */
    @Test
    public void ownPresetsDeleted() throws Exception {
        // Opening the menu once seeds the nine defaults first, so the saved entry takes position
        // 9.
        menu(0);
        TempMenuBean own = new TempMenuBean();
        own.setId(1000);
        own.setDegreeName("Brisket");
        DBManage.getInstance().save(own);
        TempMenuAct menu = menu(0);
        // Edit mode appears here because more than nine entries now exist.
        menu.findViewById(R.id.iv_right).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_red).getVisibility());
        click(menu, 0, R.id.item_degree);
        click(menu, 9, R.id.item_degree);
        Host.texts(menu);
        // Clicking a default row in edit mode leaves it unmarked; the own row gets the delete
        // mark.
        assertEquals(View.GONE, row(menu, 0).findViewById(R.id.iv_select).getVisibility());
        ImageView mark = row(menu, 9).findViewById(R.id.iv_select);
        assertEquals(R.mipmap.perference_delete_s, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // Clicks in edit mode open no level screen.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        menu.findViewById(R.id.btn_left_red).performClick();
        // One second of run time lets the deletion reach the list and the database.
        Host.runFor(1000);
        assertFalse(Host.texts(menu).contains("Brisket"));
        assertEquals(9, presets().size());
    }

    /** Rule: the nine defaults are seeded once, and edit mode needs more than nine entries. */
    @Test
    public void defaultsSeededOnceAndNotEditable() throws Exception {
        // A second opening must not seed the defaults again: the list and the table both stay at
        // nine.
        menu(0);
        TempMenuAct menu = menu(0);
        assertEquals(9, ((RecyclerView) menu.findViewById(R.id.recycler_list)).getAdapter().getItemCount());
        assertEquals(9, presets().size());
        menu.findViewById(R.id.iv_right).performClick();
        // With only the defaults present, the edit button leaves the delete bar hidden and the
        // timer button visible.
        assertEquals(View.GONE, menu.findViewById(R.id.bottom_red).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_set_time).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static List<TempMenuBean> presets() {
        return DBManage.getInstance().findAll(TempMenuBean.class);
    }

    private TempMenuAct menu(int probe) {
        // The id extra names the probe the result is for; setup drives the activity up to resumed.
        return Robolectric.buildActivity(TempMenuAct.class, new Intent(app, TempMenuAct.class).putExtra("id", probe)).setup().get();
    }

    private TempAct temp(boolean range) {
        // The range extra chooses a one- or two-value TempAct.
        return Robolectric.buildActivity(TempAct.class, new Intent(app, TempAct.class).putExtra("range", range)).setup().get();
    }

    private static Intent open(Activity activity, int row, int id) {
        if (row >= 0) click(activity, row, id);
        else activity.findViewById(id).performClick();
        // peek leaves the started intent in place, so a later pass can match its request.
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    private static void pass(Activity parent, Intent request, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // The child's result code and intent are replayed into the parent's onActivityResult for
        // the original request.
        shadowOf(parent).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    static void click(Activity activity, int row, int id) {
        Host.texts(activity);
        // findViewHolderForAdapterPosition finds only rows that are laid out, and returns null
        // otherwise.
        row(activity, row).findViewById(id).performClick();
    }

    private static View row(Activity activity, int row) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_list)).findViewHolderForAdapterPosition(row).itemView;
    }

    private static TextView tv(Object window, int id) {
        // Dialog and Activity share no interface for findViewById, hence the instanceof split.
        return (TextView) (window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id));
    }

    static String text(Object window, int id) {
        return tv(window, id).getText().toString();
    }

    private static void type(Object window, int id, String text) {
        // The text is set directly with no key events; TempAct reads it when a button is clicked.
        tv(window, id).setText(text);
    }

    private void refused(int message, TempAct temp, int field, String value, int button) {
        type(temp, field, value);
        // The toast record is cleared after typing, so the latest toast can come only from the
        // click.
        ShadowToast.reset();
        temp.findViewById(button).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        // A refused value must keep TempAct open.
        assertFalse(temp.isFinishing());
    }

    static void drag(View wheel, int rows) {
        // measure(0, 0) measures with unspecified size, so the wheel gets its natural height
        // without being laid out.
        wheel.measure(0, 0);
        // One row is taken as a fifth of the wheel's height. A drag of rows × row pixels upward
        // from y = 1000 advances the wheel by that many values.
        float row = wheel.getMeasuredHeight() / 5f, y = 1000;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp, so the gesture has no duration.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    private static String time(HomeAct home, int card) throws Exception {
        // The arc's countdown text lives in a private time field, read here by reflection.
        Field time = ColorArcProgressBar.class.getDeclaredField("time");
        time.setAccessible(true);
        Host.texts(home);
        return (String) time.get(row(home, card).findViewById(R.id.bar));
    }
}

package com.ky.bbqwireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.ui.HomeAct;
import com.ky.bbqwireless.view.ColorArcProgressBar;

import java.lang.reflect.Field;

import org.junit.Test;

public class MonitorTest extends AppTest {

    /** Job 3: HomeAct connects to the bound thermometer and shows its state. */
    @Test
    public void homeShowsTheThermometersProbesAndBattery() throws Exception {
        HomeAct home = openHome(612, null);
        thermometer.sendTemps();
        Host.runFor(100);
        String screen = Host.texts(home);
        assertTrue(screen, screen.contains("TZ-IC09  Connected"));
        assertEquals("80", ((TextView) home.findViewById(R.id.tv_battery)).getText().toString());
        assertTrue(screen, screen.contains("CH1") && screen.contains("CH2"));
        assertEquals("142", gauge(home, 0));
        assertEquals("---", gauge(home, 1));
    }

    /** The reading that the probe card's gauge shows. */
    static String gauge(HomeAct home, int card) throws Exception {
        RecyclerView list = home.findViewById(R.id.recycler_list);
        ColorArcProgressBar bar = list.getChildAt(card).findViewById(R.id.bar);
        Field text = ColorArcProgressBar.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(bar);
    }
}

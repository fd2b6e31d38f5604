/*
 * Checks rules against a simulated Thermometer connected through Host. It covers how replies
 * arriving in text chunks are joined and parsed, which advertised devices the scan lists, how
 * battery values map to percent bands, which background a body reading selects, and the guard
 * against a quick second tap on Get. Each test starts a fresh app, so no device or record carries
 * over.
 */
package com.belvivel.bletemperature;

import static com.belvivel.bletemperature.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belvivel.bletemperature.ble.AppFilter;
import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.data.TRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** The reply parser, the scan filter, the battery bands, the alarm colours and the double tap. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Used by the default thermometer and again by the repeated advertiser in scanFilter.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private static Thermometer thermometer() {
        return new Thermometer("iT86-1", ADDRESS, "ff13");
    }

    @Test
    public void replyParser() {
        MainActivity activity = Host.start().get();
        Thermometer thermometer = thermometer();
        Host.connect(activity, thermometer);
        // A temperature reply with only two values is no reading: the display stays at 0.0 and no
        // record is saved.
        thermometer.send("AT^T:250,300");
        Host.idle();
        assertEquals("0.0", text(activity, R.id.tv_temperature_num));
        assertTrue(LitePal.findAll(TRecord.class).isEmpty());

        // a reply in two chunks: the second, not starting with AT^, is appended
        thermometer.send("AT^T:250,30");
        // Joined with the chunk before, this gives 250, 300 and 372 in tenths: the body value is
        // shown as 37.2 and the object value is stored as 30.0.
        thermometer.send("0,372");
        Host.idle();
        assertEquals("37.2", text(activity, R.id.tv_temperature_num));
        assertEquals(30.0, LitePal.findAll(TRecord.class).get(0).getTemperatureO(), 1e-9);
        // text run on after a reply is no reading
        thermometer.send("OK");
        Host.idle();
        assertEquals("37.2", text(activity, R.id.tv_temperature_num));

        // A battery value of 420 is the 100% band.
        thermometer.send("AT^B:420");
        Host.idle();
        assertEquals("connected iT86-1 电量:100%", text(activity, R.id.tv_device_state));
    }

    @Test
    public void scanFilter() {
        MainActivity activity = Host.start().get();
        // Only the first thermometer is listed. The one with another name and service, the unnamed
        // one and the repeat of the first address are all left out.
        ListView found = Host.search(activity, thermometer(), new Thermometer("iT86-2", "00:11:22:33:44:66", "ff14"),
                new Thermometer(null, "00:11:22:33:44:77", "ff13"), new Thermometer("iT86-1", ADDRESS, "ff13"));
        assertEquals(1, found.getCount());
        assertEquals("iT86-1\n" + ADDRESS, found.getAdapter().getItem(0));

        // With this filter, four of the five names are listed, so the name rule is not an exact
        // match: at least three of the listed names differ from iT86. Each thermometer has its own
        // address, so none is dropped as a repeat.
        BleTemperatureApi.getInstance().setAppFilter(new AppFilter("iT86", "0000ff12-0000-1000-8000-00805f9b34fb", "v", "c"));
        String[] names = {"iT86", "iT86-1", "iT86-2", "iW86", "iT86-21"};
        Thermometer[] thermometers = new Thermometer[names.length];
        for (int i = 0; i < names.length; i++) {
            thermometers[i] = new Thermometer(names[i], "00:11:22:33:55:0" + i, "ff12");
        }
        assertEquals(4, Host.search(activity, thermometers).getCount());
    }

    @Test
    public void batteryBands() {
        MainActivity activity = Host.start().get();
        Thermometer thermometer = thermometer();
        Host.connect(activity, thermometer);
        // The bands change at 420 (100%), 408 (90%), 400 (80%), 399 (70%), 350 (5%) and 349 (2%).
        // A value of 421, above 420, lands in the 2% band.
        int[] levels = {420, 419, 408, 407, 400, 399, 350, 349, 421};
        String[] bands = {"100%", "90%", "90%", "80%", "80%", "70%", "5%", "2%", "2%"};
        for (int i = 0; i < levels.length; i++) {
            thermometer.send("AT^B:" + levels[i]);
            Host.idle();
            assertEquals("at " + levels[i], "connected iT86-1 电量:" + bands[i], text(activity, R.id.tv_device_state));
        }
    }

    /**
     * Broadcasts a reading with the given body value in tenths and returns the resource the alarm
     * background was created from.
     */
    private static int alarm(MainActivity activity, int body) {
        Host.reading(activity, 250, 300, body);
        return shadowOf(activity.findViewById(R.id.ll_alarm).getBackground()).getCreatedFromResId();
    }

    @Test
    public void alarmColours() throws Exception {
        MainActivity activity = Host.start().get();
        // At the default thresholds, 374 is green and 375 turns orange and plays dididi. 385 is
        // red, and 374 is green again.
        assertEquals(R.drawable.bg_temperature_num_green, alarm(activity, 374));
        assertFalse(Host.played(R.raw.dididi));
        assertEquals(R.drawable.bg_temperature_num_orange, alarm(activity, 375));
        assertTrue(Host.played(R.raw.dididi));
        assertEquals(R.drawable.bg_temperature_num_red, alarm(activity, 385));
        assertEquals(R.drawable.bg_temperature_num_green, alarm(activity, 374));
        // object mode shows no alarm
        activity.findViewById(R.id.ll_mode).performClick();
        // In body mode, 390 would be above the 38.5 fever threshold, yet the background stays
        // green.
        assertEquals(R.drawable.bg_temperature_num_green, alarm(activity, 390));
    }

    @Test
    public void doubleTapWindow() throws Exception {
        MainActivity activity = Host.start().get();
        Thermometer thermometer = thermometer();
        Host.connect(activity, thermometer);
        // Host.get waits 510 ms and taps. The second tap comes at once and sends no write, while
        // the third comes after another 510 ms and does.
        Host.get(activity);
        activity.findViewById(R.id.btn_get).performClick();
        assertEquals(1, thermometer.writes.size());
        Host.get(activity);
        assertEquals(2, thermometer.writes.size());
    }
}

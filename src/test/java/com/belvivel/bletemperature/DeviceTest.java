/*
 * Robolectric tests that drive MainActivity, the calibration console and the update screen against
 * the Thermometer helper. They check shown text, toasts, notifications, stored TRecord rows,
 * played sounds and the lines recorded in thermometer.writes. Most tests start a fresh
 * MainActivity with Host.start and connect with Host.connect. Readings are set on the thermometer
 * in tenths of a degree before a Get.
 */
package com.belvivel.bletemperature;

import static com.belvivel.bletemperature.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvivel.bletemperature.activities.AdjustActivity;
import com.belvivel.bletemperature.activities.OtaActivity;
import com.belvivel.bletemperature.ble.AppFilter;
import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.ble.TemperatureService;
import com.belvivel.bletemperature.data.TRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * What the app does with the thermometer: connecting, readings, speech, continuous mode, battery,
 * link loss, the calibration console and the firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The query line the tests expect one Get to write, CRLF ending included.
     */
    private static final String TEMP = "AT^TEMP?\r\n";

    /**
     * The name and address here are the ones the text assertions below expect.
     */
    private static Thermometer thermometer() {
        return new Thermometer("iT86-1", "00:11:22:33:44:55", "ff13");
    }

    private static MainActivity connected(Thermometer thermometer) {
        MainActivity activity = Host.start().get();
        Host.connect(activity, thermometer);
        return activity;
    }

    @Test
    public void findAndConnect() {
        MainActivity activity = Host.start().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Right after the tap the adapter is on and no LE scan callback is registered yet; the
        // STATE_ON broadcast comes next.
        activity.findViewById(R.id.tv_device_state).performClick();
        assertTrue(adapter.isEnabled());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // nothing in range: the progress closes and no list opens
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Three seconds of simulated main-looper time, within which the progress dialog must close
        // with no device in range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(progress.isShowing());
        // No child fragments under tab0 means no device list dialog was opened.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager().getFragments().isEmpty());

        ListView devices = Host.search(activity, thermometer());
        assertEquals(1, devices.getCount());
        // The row text matches DevicesDialog's format: name, newline, address.
        assertEquals("iT86-1\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        Host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager().getFragments().isEmpty());
        assertEquals("connected iT86-1", text(activity, R.id.tv_device_state));
        assertEquals("connected iT86-1", Host.notificationText());
        // 2 is BluetoothProfile.STATE_CONNECTED.
        assertEquals(2, BleTemperatureApi.getInstance().getConntectState());

        // one that never answers and then gives up: its client is closed
        Thermometer silent = new Thermometer("iT86-1", "00:11:22:33:44:57", "ff13");
        shadowOf(silent.device).setGattConnectionInterceptor(null);
        Host.connect(activity, silent);
        shadowOf(silent.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // The first GATT client made for the silent device must be closed after the disconnect.
        assertTrue(shadowOf(shadowOf(silent.device).getBluetoothGatts().get(0)).isClosed());
        // one without the filter's service still connects
        Host.connect(activity, new Thermometer("iT86-1", "00:11:22:33:44:58", "ff12"));
        assertEquals("connected iT86-1", text(activity, R.id.tv_device_state));
    }

    @Test
    public void takeReading() throws Exception {
        MainActivity activity = Host.start().get();
        // Before any connection, a Get only toasts "disconnected".
        Host.get(activity);
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());

        Thermometer thermometer = thermometer();
        Host.connect(activity, thermometer);
        // In tenths: 372 must show as "37.2" and be stored as body 37.2, and 300 must be stored as
        // object 30.0.
        thermometer.environment = 250;
        thermometer.object = 300;
        thermometer.body = 372;
        Host.get(activity);
        assertEquals(Arrays.asList(TEMP), thermometer.writes);
        assertEquals("37.2", text(activity, R.id.tv_temperature_num));
        List<TRecord> records = LitePal.findAll(TRecord.class);
        assertEquals(1, records.size());
        assertEquals(37.2, records.get(0).getTemperatureB(), 1e-9);
        assertEquals(30.0, records.get(0).getTemperatureO(), 1e-9);
        // User id 1 is the default user that MainActivity.initData creates in the empty database.
        assertEquals(1, records.get(0).getUserId());
        // 37.2 gives the green background and the single "di" sound, not "dididi".
        assertEquals(R.drawable.bg_temperature_num_green,
                shadowOf(activity.findViewById(R.id.ll_alarm).getBackground()).getCreatedFromResId());
        assertTrue(Host.played(R.raw.di));
        assertFalse(Host.played(R.raw.dididi));

        // A reply sent without a query still updates the screen; this one must turn the alarm red
        // and play "dididi".
        thermometer.send("AT^T:250,300,386");
        Host.idle();
        assertEquals(R.drawable.bg_temperature_num_red,
                shadowOf(activity.findViewById(R.id.ll_alarm).getBackground()).getCreatedFromResId());
        assertTrue(Host.played(R.raw.dididi));
    }

    /**
     * Clicks the voice switch in the Me tab, returns to Main, and takes a 36.5 reading. It then
     * returns the last text the latest TextToSpeech spoke.
     */
    private static String spoken(Thermometer thermometer, MainActivity activity) throws InterruptedException {
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.switch_voice).performClick();
        Host.tab(activity, R.id.tab_main, 0);
        thermometer.body = 365;
        // The chained assignment sets both fields to 250.
        thermometer.environment = thermometer.object = 250;
        Host.get(activity);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void hearReading() throws Exception {
        Thermometer thermometer = thermometer();
        // In English the reading is spoken in words.
        assertEquals("thirty six point five degree", spoken(thermometer, connected(thermometer)));
    }

    @Test
    @Config(qualifiers = "zh")
    public void hearReadingInChinese() throws Exception {
        Thermometer thermometer = thermometer();
        assertEquals("36.5度", spoken(thermometer, connected(thermometer)));
    }

    @Test
    public void continuousMode() throws Exception {
        MainActivity activity = Host.start().get();
        // A long press toggles continuous mode; without a device it only toasts.
        activity.findViewById(R.id.btn_get).performLongClick();
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());

        Thermometer thermometer = thermometer();
        Host.connect(activity, thermometer);
        thermometer.environment = thermometer.object = 250;
        thermometer.body = 366;
        activity.findViewById(R.id.btn_get).performLongClick();
        // While continuous mode runs, the button reads "Save".
        assertEquals("Save", text(activity, R.id.btn_get));
        Host.await(() -> thermometer.writes.size() >= 2);
        // Asserted again after the wait so that a timeout still fails the test.
        assertTrue(thermometer.writes.size() >= 2);
        // started again while it runs: still one query a second
        int before = thermometer.writes.size();
        activity.sendBroadcast(new Intent(TemperatureService.ACTION_START_AUTO_GET));
        Host.idle();
        Thread.sleep(2500);
        // At one query a second, 2.5 s gives about 3 writes. A second running timer would give
        // about 5, so a limit of 4 leaves room for timing slack.
        assertTrue(thermometer.writes.size() - before <= 4);
        assertEquals("36.6", text(activity, R.id.tv_temperature_num));
        // auto-save off: only Get saves, the last reading
        assertTrue(LitePal.findAll(TRecord.class).isEmpty());
        Host.get(activity);
        assertEquals(1, LitePal.findAll(TRecord.class).size());

        // Turning auto-save on in the Me tab makes continuous mode store readings. Three records
        // means at least two were saved automatically besides the one from Get.
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.switch_save).performClick();
        Host.tab(activity, R.id.tab_main, 0);
        Host.await(() -> LitePal.findAll(TRecord.class).size() >= 3);
        assertTrue(LitePal.findAll(TRecord.class).size() >= 3);

        activity.findViewById(R.id.btn_get).performLongClick();
        // A second long press stops the mode, and the label returns to "Get".
        assertEquals("Get", text(activity, R.id.btn_get));
        // The first wait lets any query already due go out. After that, the count must hold still
        // across the next 1.2 s.
        Thread.sleep(1200);
        int writes = thermometer.writes.size();
        Thread.sleep(1200);
        assertEquals(writes, thermometer.writes.size());
    }

    @Test
    public void batteryLevel() throws Exception {
        MainActivity activity = Host.start().get();
        // Sets a different app filter before connecting a thermometer with another name and
        // address.
        BleTemperatureApi.getInstance().setAppFilter(new AppFilter("iT86", "0000ff12-0000-1000-8000-00805f9b34fb", "v", "c"));
        Thermometer thermometer = new Thermometer("iT86-2", "00:11:22:33:44:66", "ff14");
        thermometer.battery = 405;
        Host.connect(activity, thermometer);
        // Waits until a battery percentage is appended to the device state text.
        Host.await(() -> text(activity, R.id.tv_device_state).contains("%"));
        assertEquals("connected iT86-2 电量:80%", text(activity, R.id.tv_device_state));
        // The battery query must be among the writes.
        assertTrue(thermometer.writes.contains("AT^BATT?\r\n"));
    }

    @Test
    public void linkLoss() {
        Thermometer thermometer = thermometer();
        MainActivity activity = connected(thermometer);
        // After the link drops, the state text returns to "connect device" and the notification
        // reads "disconnected".
        thermometer.dropLink();
        Host.idle();
        assertEquals("connect device", text(activity, R.id.tv_device_state));
        assertEquals("disconnected", Host.notificationText());
    }

    @Test
    public void calibrationConsole() {
        Thermometer thermometer = thermometer();
        MainActivity activity = connected(thermometer);
        // A long press on tv_ower in the Me tab opens the console.
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.tv_ower).performLongClick();
        AdjustActivity console = Host.next(AdjustActivity.class);
        console.findViewById(R.id.btn_send).performClick();
        // Sending with an empty field writes nothing.
        assertTrue(thermometer.writes.isEmpty());
        ((EditText) console.findViewById(R.id.et_command)).setText("AT^CAL=365");
        console.findViewById(R.id.btn_send).performClick();
        thermometer.send("AT^CAL:OK");
        Host.idle();
        // Exactly one line is written: the typed command with a CRLF ending.
        assertEquals(Arrays.asList("AT^CAL=365\r\n"), thermometer.writes);
        ListView replies = console.findViewById(R.id.lv_replies);
        // The reply must be the newest row in the list.
        assertEquals("AT^CAL:OK", replies.getAdapter().getItem(replies.getCount() - 1));

        thermometer.dropLink();
        console.findViewById(R.id.btn_send).performClick();
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());
        // A send after the link drops toasts and writes nothing more.
        assertEquals(1, thermometer.writes.size());
    }

    @Test
    public void firmwareUpdate() throws Exception {
        MainActivity activity = Host.start().get();
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.ll_ota).performClick();
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());
        // While disconnected, the update entry toasts and starts no activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        Thermometer thermometer = thermometer();
        Host.connect(activity, thermometer);
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.ll_ota).performClick();
        OtaActivity ota = Host.next(OtaActivity.class);
        // The device name, two spaces, then the mac_address format string filled in with the
        // address.
        assertEquals("iT86-1  MAC: 00:11:22:33:44:55", text(ota, R.id.tv_device));
        // The version shown comes from the current app filter.
        assertEquals("v20200810_wds", text(ota, R.id.tv_version));
        ota.findViewById(R.id.btn_choose).performClick();
        Intent pick = shadowOf(ota).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File firmware = File.createTempFile("firmware", ".hex");
        // A three-line file, so the bar's maximum must be 3 and the writes must be those three
        // lines in order, each with a CRLF ending.
        Files.write(firmware.toPath(), Arrays.asList(":10000000", ":10001000", ":00000001FF"));
        shadowOf(ota).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(firmware)));

        ota.findViewById(R.id.btn_start).performClick();
        ProgressBar progress = ota.findViewById(R.id.progress_bar);
        assertEquals(3, progress.getMax());
        // Progress is set from the sending thread, so the test waits for it to reach 3.
        Host.await(() -> progress.getProgress() == 3);
        assertEquals(3, progress.getProgress());
        assertEquals(Arrays.asList(":10000000\r\n", ":10001000\r\n", ":00000001FF\r\n"), thermometer.writes);
        thermometer.send("AT^OTA:OK");
        Host.idle();
        ListView replies = ota.findViewById(R.id.lv_replies);
        // Replies that arrive during an update reach the list inherited from the console.
        assertEquals("AT^OTA:OK", replies.getAdapter().getItem(replies.getCount() - 1));
    }
}

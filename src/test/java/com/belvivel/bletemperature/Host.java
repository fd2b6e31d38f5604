package com.belvivel.bletemperature;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.ble.TemperatureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part in starting the app under Robolectric: Android would create TemperatureService
 * when MainFragment binds it, so its binder is registered for bindService here.
 */
public final class Host {
    public static TemperatureService service;

    public static ActivityController<MainActivity> start() {
        try {
            // the device API is a process-wide singleton: each test starts with a new one
            Field instance = BleTemperatureApi.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what MainActivity asks for
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (service != null) {
            // ends the polling threads of an earlier test's service
            service.stopPower();
            ((TemperatureService.TemperatureBinder) service.onBind(null)).stopAutoMode();
        }
        service = Robolectric.buildService(TemperatureService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TemperatureService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the permission request MainActivity makes
        shadowOf(app).clearNextStartedActivities();
        return controller;
    }

    /** The Main tab's view. */
    public static View main(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab0").getView();
    }

    /** Clicks the tab and returns its fragment's view. */
    public static View tab(MainActivity activity, int tabId, int index) {
        activity.findViewById(tabId).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    /** The screen that the last click started, as Android would start it. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Bluetooth on, a tap on the device line, and the thermometers found: the list of devices. */
    public static ListView search(MainActivity activity, Thermometer... thermometers) {
        BluetoothAdapter.getDefaultAdapter().enable();
        activity.findViewById(R.id.tv_device_state).performClick();
        for (Thermometer thermometer : thermometers) {
            thermometer.advertise();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    public static void connect(MainActivity activity, Thermometer thermometer) {
        search(activity, thermometer).performItemClick(null, 0, 0);
        idle();
    }

    /** A tap on Get, past the double-tap window of the tap before. */
    public static void get(MainActivity activity) throws InterruptedException {
        Thread.sleep(510);
        activity.findViewById(R.id.btn_get).performClick();
        idle();
    }

    /** Waits, idling the app, until the condition holds or ten seconds and more have passed. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return String.valueOf(shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Whether SoundPlayer has played the clip. */
    public static boolean played(int rawId) throws ReflectiveOperationException {
        Field player = BleTemperatureApi.class.getDeclaredField("soundPlayer");
        player.setAccessible(true);
        Object soundPlayer = player.get(BleTemperatureApi.getInstance());
        Field pool = soundPlayer.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(soundPlayer)).wasResourcePlayed(rawId);
    }

    /** A reading as TemperatureService hands it on, in tenths. */
    public static void reading(MainActivity activity, int environment, int object, int body) {
        activity.sendBroadcast(new Intent(TemperatureService.ACTION_SEND_TEMPERATURE)
                .putExtra("TemperatureE", environment).putExtra("TemperatureO", object).putExtra("TemperatureB", body));
        idle();
    }

    /** The row at that position, with the list laid out. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a row of the list dialog shown last. */
    public static void pick(int row) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        idle();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Answers the dialog shown last. */
    public static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.belvivel.bletemperature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.ble.TemperatureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // past the Get button's double-tap window of any earlier test
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(TemperatureService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TemperatureService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

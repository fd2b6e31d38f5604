/*
 * Makes three separate checks. The first covers MediaPlayerUtil's clip queue, played against
 * ShadowMediaPlayer with 100 ms clips registered under their resource URIs. The second covers the
 * flashing GradientTextView tip, whose motion is read as the x translation of its shader after
 * each draw. The third covers MainActivity's portrait choice as the accelerometer reports a range
 * of tilts.
 */
package com.belvivel.bletemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.belvivel.bletemperature.base.GradientTextView;
import com.belvivel.bletemperature.utils.MediaPlayerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** Queued clips, the flashing tip and the screen orientation. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Builds the android.resource URI from the package name and raw id, so registering a clip and
     * comparing the player's data source use equal DataSource values.
     */
    private static DataSource clip(Context context, int rawId) {
        return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId));
    }

    @Test
    public void queuedClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int rawId : new int[]{R.raw.di, R.raw.dididi}) {
            // Each clip lasts 100 ms with no preparation delay, so any single clip ends within
            // each 120 ms idle below.
            ShadowMediaPlayer.addMediaInfo(clip(context, rawId), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        MediaPlayerUtil.init(context);
        // The checks below see di, then dididi after one clip's time, then nothing playing after
        // another. So a clip queued straight after the same clip is played only once.
        MediaPlayerUtil.addresource(R.raw.di);
        MediaPlayerUtil.addresource(R.raw.di);
        MediaPlayerUtil.addresource(R.raw.dididi);
        MediaPlayerUtil.addresource(R.raw.dididi);
        // The player is a static field read by reflection, because its shadow holds the data
        // source and the playing state.
        Field field = MediaPlayerUtil.class.getDeclaredField("player");
        field.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field.get(null));
        assertEquals(clip(context, R.raw.di), player.getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertEquals(clip(context, R.raw.dididi), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertFalse(player.isReallyPlaying());
        // The player is static, so it is released before any other test uses MediaPlayerUtil.
        MediaPlayerUtil.release();
    }

    /**
     * Draws onto a bitmap at least one pixel high, because createBitmap rejects a height of zero.
     * It then returns the x translation of the shader's local matrix, which the flash changes
     * between draws.
     */
    private static float shift(GradientTextView tip) {
        tip.draw(new Canvas(Bitmap.createBitmap(tip.getWidth(), Math.max(1, tip.getHeight()), Bitmap.Config.ARGB_8888)));
        Matrix matrix = new Matrix();
        tip.getPaint().getShader().getLocalMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void flashingTip() throws Exception {
        MainActivity activity = Host.start().get();
        GradientTextView tip = activity.findViewById(R.id.tv_gettemperature_tip);
        assertTrue(tip.getWidth() > 0);
        float first = shift(tip);
        // Two draws in a row give different shifts while flashing, and equal shifts once flashing
        // is off.
        assertNotEquals(first, shift(tip), 0f);
        tip.setFlash(false);
        float stopped = shift(tip);
        assertEquals(stopped, shift(tip), 0f);

        // turned off before its first size: plain white from the start
        GradientTextView early = new GradientTextView(activity);
        early.setFlash(false);
        // An exact 200 by 200 measure and layout give the view its first size before its shader is
        // read.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        early.measure(spec, spec);
        early.layout(0, 0, 200, 200);
        // mColorLongs is LinearGradient's private array of colour stops. Color.toArgb turns each
        // stop back into ARGB so that it can be compared with opaque white.
        Field stops = LinearGradient.class.getDeclaredField("mColorLongs");
        stops.setAccessible(true);
        for (long stop : (long[]) stops.get(early.getPaint().getShader())) {
            assertEquals(0xFFFFFFFF, Color.toArgb(stop));
        }
    }

    /**
     * Turns a tilt in degrees into gravity values, with angle = 90 - degrees. For 0° that gives x
     * = 0 and y = 1, for 180° it gives y = -1, and for 10° it gives x ≈ -0.174 and y ≈ 0.985.
     */
    private static void tilt(SensorManager sensors, Sensor sensor, int degrees) {
        double angle = Math.toRadians(90 - degrees);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{(float) -Math.cos(angle), (float) Math.sin(angle), 0f}).build());
    }

    @Test
    public void screenOrientation() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity activity = Host.start().get();
        // The order matters. Only 351–9° sets portrait and only 171–189° sets reverse portrait,
        // and any angle outside both keeps the previous choice. So 170 at the start stays
        // portrait, while 90 after 171 stays reverse.
        int[] angles = {170, 171, 90, 189, 10, 350, 351, 180, 9};
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
        // Each tilt is sent to the registered listeners, and the requested orientation is read
        // straight after.
        for (int i = 0; i < angles.length; i++) {
            tilt(sensors, accelerometer, angles[i]);
            assertEquals("at " + angles[i] + "°", expected[i], activity.getRequestedOrientation());
        }
    }
}

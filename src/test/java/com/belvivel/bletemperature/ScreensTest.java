/*
 * Drives the Main, Records and Me tabs mostly with readings broadcast through Host.reading, as
 * TemperatureService would hand them on. Two tests connect a simulated Thermometer to get the
 * device name or a Get reply. The checks read view text, SPUtil settings and LitePal rows.
 */
package com.belvivel.bletemperature;

import static com.belvivel.bletemperature.Host.main;
import static com.belvivel.bletemperature.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.utils.SPUtil;
import com.belvivel.bletemperature.utils.TimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** The Main, Records and Me tabs without the thermometer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void switchMode() {
        MainActivity activity = Host.start().get();
        // Each tap on the mode row toggles t_mode between 0 (Body) and 1 (Object).
        activity.findViewById(R.id.ll_mode).performClick();
        assertEquals(1, SPUtil.getInt(activity, "t_mode"));
        assertEquals("Object", text(activity, R.id.tv_mode));
        // In Object mode, the object value 301 tenths is shown as 30.1 and the record is saved
        // with mode 1.
        Host.reading(activity, 250, 301, 365);
        assertEquals("30.1", text(main(activity), R.id.tv_temperature_num));
        assertEquals(1, LitePal.findAll(TRecord.class).get(0).gettMode());

        activity.findViewById(R.id.ll_mode).performClick();
        assertEquals(0, SPUtil.getInt(activity, "t_mode"));
        assertEquals("Body", text(main(activity), R.id.tv_mode));
    }

    @Test
    public void switchUnit() {
        MainActivity activity = Host.start().get();
        // 370 tenths is 37.0 °C. In °F that is 37.0 × 9 / 5 + 32 = 98.6, and a second tap shows
        // 37.0 again from the same reading.
        Host.reading(activity, 250, 300, 370);
        activity.findViewById(R.id.ll_unit).performClick();
        assertEquals(1, SPUtil.getInt(activity, "t_unit"));
        assertEquals("°F", text(main(activity), R.id.tv_unit));
        assertEquals("98.6", text(main(activity), R.id.tv_temperature_num));
        activity.findViewById(R.id.ll_unit).performClick();
        assertEquals("37.0", text(main(activity), R.id.tv_temperature_num));
    }

    @Test
    public void chooseUser() {
        MainActivity activity = Host.start().get();
        // This user is saved after the app starts, and picker row 0 is the default user, so Ann is
        // row 1.
        User ann = new User();
        ann.setName("Ann");
        ann.save();
        main(activity).findViewById(R.id.ll_user).performClick();
        Host.pick(1);
        assertEquals(ann.getId(), SPUtil.getInt(activity, "user"));
        assertEquals("Ann", text(main(activity), R.id.tv_username));
        Host.reading(activity, 250, 300, 365);
        // The selected user's id is stored with each new reading.
        assertEquals(ann.getId(), LitePal.findAll(TRecord.class).get(0).getUserId());

        // The Records tab shows the same selected user. Picking row 0 there restores the default
        // user in both the setting and that tab.
        View records = Host.tab(activity, R.id.tab_record, 1);
        assertEquals("Ann", text(records, R.id.tv_username));
        records.findViewById(R.id.ll_user).performClick();
        Host.pick(0);
        assertEquals(User.DEFAULT_UID, SPUtil.getInt(activity, "user"));
        assertEquals("Default", text(records, R.id.tv_username));
    }

    @Test
    public void records() throws Exception {
        MainActivity activity = Host.start().get();
        // With no records yet, the scroll view is hidden.
        assertEquals(View.GONE, Host.tab(activity, R.id.tab_record, 1).findViewById(R.id.nsv).getVisibility());

        Host.tab(activity, R.id.tab_main, 0);
        Host.reading(activity, 250, 300, 365);
        // Dates are stored as millisecond numbers. The pause keeps the two readings' dates apart,
        // so ordering by date descending puts 37.2 first.
        Thread.sleep(5);
        Host.reading(activity, 250, 300, 372);
        // A record of user 2 is not listed for user 1, so the list still shows two rows.
        TRecord other = new TRecord();
        other.setDate("1");
        other.setUserId(2);
        other.save();
        View records = Host.tab(activity, R.id.tab_record, 1);
        assertEquals(View.VISIBLE, records.findViewById(R.id.nsv).getVisibility());
        RecyclerView list = records.findViewById(R.id.rv_simple_article);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = Host.row(list, 0);
        assertEquals("37.2°C", text(newest, R.id.tv_temperature_num));
        assertEquals("Body", text(newest, R.id.tv_type));
        TRecord last = LitePal.where("userId=?", "1").order("date desc").find(TRecord.class).get(0);
        // The row's time text is TimeUtils.switchTime applied to the stored date.
        assertEquals(TimeUtils.switchTime(Long.parseLong(last.getDate())), text(newest, R.id.tv_time));
        assertEquals("36.5°C", text(Host.row(list, 1), R.id.tv_temperature_num));
        // After switching away and back, the list still has one item decoration, so showing the
        // tab again does not add another.
        Host.tab(activity, R.id.tab_main, 0);
        Host.tab(activity, R.id.tab_record, 1);
        assertEquals(1, list.getItemDecorationCount());

        // The chart runs oldest first, 36.5 then 37.2, the opposite of the list.
        List<Entry> chart = ((LineChart) records.findViewById(R.id.lc_temperature_linechart)).getData().getDataSets().get(0).getValues();
        assertEquals(2, chart.size());
        assertEquals(36.5f, chart.get(0).getY(), 1e-5);
        assertEquals(37.2f, chart.get(1).getY(), 1e-5);
    }

    @Test
    public void deviceAndAppInfo() {
        MainActivity activity = Host.start().get();
        View me = Host.tab(activity, R.id.tab_me, 2);
        // With no device connected, the name and MAC rows show these placeholders.
        assertEquals("disconnected", text(me, R.id.tv_device_name));
        assertEquals("MAC: 00:00:00:00", text(me, R.id.tv_id));
        assertEquals("v20200810_wds", text(me, R.id.tv_version));
        assertTrue(text(me, R.id.tv_ower).contains("示例甲公司"));

        Host.tab(activity, R.id.tab_main, 0);
        // After a connection, the Me tab shows the thermometer's name and address.
        Host.connect(activity, new Thermometer("iT86-1", "00:11:22:33:44:55", "ff13"));
        me = Host.tab(activity, R.id.tab_me, 2);
        assertEquals("iT86-1", text(me, R.id.tv_device_name));
        assertEquals("MAC: 00:11:22:33:44:55", text(me, R.id.tv_id));
    }

    @Test
    public void soundVoiceAndAutoSaveSwitches() throws Exception {
        MainActivity activity = Host.start().get();
        View me = Host.tab(activity, R.id.tab_me, 2);
        // Sound starts switched on. After one tap on each switch, all three keys read 1.
        assertTrue(((Switch) me.findViewById(R.id.switch_sound)).isChecked());
        me.findViewById(R.id.switch_sound).performClick();
        me.findViewById(R.id.switch_voice).performClick();
        me.findViewById(R.id.switch_save).performClick();
        assertEquals(1, SPUtil.getInt(activity, "playsound"));
        assertEquals(1, SPUtil.getInt(activity, "voice_temperature"));
        assertEquals(1, SPUtil.getInt(activity, "auto_save"));

        Host.tab(activity, R.id.tab_main, 0);
        Thermometer thermometer = new Thermometer("iT86-1", "00:11:22:33:44:55", "ff13");
        Host.connect(activity, thermometer);
        // Values in tenths that the thermometer answers to Get with.
        thermometer.environment = thermometer.object = 250;
        thermometer.body = 371;
        Host.get(activity);
        // With sound off, no di clip plays. With voice on, the 37.1 body reading is spoken in
        // words.
        assertFalse(Host.played(R.raw.di));
        assertEquals("thirty seven point one degree", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void continuousModeInterval() {
        MainActivity activity = Host.start().get();
        View me = Host.tab(activity, R.id.tab_me, 2);
        // The interval starts at one second. Picking row 3 stores 5 and shows 5S.
        assertEquals("1S", text(me, R.id.tv_continue_time_interval));
        me.findViewById(R.id.ll_time).performClick();
        Host.pick(3);
        assertEquals(5, SPUtil.getInt(activity, "time_interval"));
        assertEquals("5S", text(me, R.id.tv_continue_time_interval));
    }

    @Test
    public void clearAllRecords() {
        MainActivity activity = Host.start().get();
        Host.reading(activity, 250, 300, 365);
        Host.reading(activity, 250, 300, 366);
        View me = Host.tab(activity, R.id.tab_me, 2);
        me.findViewById(R.id.ll_clear_data).performClick();
        // The negative button keeps both records, and the positive button below deletes them all.
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, LitePal.findAll(TRecord.class).size());
        me.findViewById(R.id.ll_clear_data).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(LitePal.findAll(TRecord.class).isEmpty());
    }
}

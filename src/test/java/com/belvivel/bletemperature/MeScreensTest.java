/*
 * Drives the Me tab's user list and alarm threshold screens. Each test starts the app through
 * Host, clicks a row on the Me tab, and takes the screen it started from Host.next. It then fills
 * in and answers dialogs or fields, and checks the result in the on-screen list, the LitePal
 * tables and the SPUtil settings.
 */
package com.belvivel.bletemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvivel.bletemperature.activities.AlarmSettingActivity;
import com.belvivel.bletemperature.activities.UserListActivity;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user list and the alarm thresholds, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    /**
     * Types the name into the first child of the add dialog's custom view and confirms it. A blank
     * name goes through the same steps, which lets the test check that it is refused.
     */
    private static void addUser(UserListActivity screen, String name) {
        screen.findViewById(R.id.btn_add).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Host.row lays the list out first so that the row's view holder exists, then the delete
     * confirmation is accepted.
     */
    private static void delete(RecyclerView list, int row) {
        Host.row(list, row).findViewById(R.id.iv_delete).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void manageUsers() {
        MainActivity activity = Host.start().get();
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.ll_user).performClick();
        UserListActivity screen = Host.next(UserListActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_users);
        // Only the default user is listed at the start.
        assertEquals(1, list.getAdapter().getItemCount());

        addUser(screen, "Ann");
        // A name of only spaces adds no row, so the count is still the default user plus Ann.
        addUser(screen, "  ");
        assertEquals(2, list.getAdapter().getItemCount());
        User ann = LitePal.where("name=?", "Ann").find(User.class).get(0);
        // This record belongs to Ann, so deleting her must also remove her records.
        TRecord record = new TRecord();
        record.setUserId(ann.getId());
        record.save();

        // Row 0 is the default user, and both users are still stored afterwards, so the default
        // user cannot be deleted.
        delete(list, 0);
        assertEquals(2, LitePal.findAll(User.class).size());
        // Row 1 is Ann: she and her record are gone, and only the default user remains.
        delete(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(User.DEFAULT_UID, LitePal.findAll(User.class).get(0).getId());
        assertTrue(LitePal.findAll(TRecord.class).isEmpty());
    }

    @Test
    public void alarmThresholds() {
        MainActivity activity = Host.start().get();
        // This view is taken now and read again after coming back from the Me tab, so the Main tab
        // must keep the same view across the switch.
        View main = Host.main(activity);
        Host.tab(activity, R.id.tab_me, 2).findViewById(R.id.ll_alarm_setting).performClick();
        AlarmSettingActivity screen = Host.next(AlarmSettingActivity.class);
        EditText high = screen.findViewById(R.id.et_high);
        EditText fever = screen.findViewById(R.id.et_fever);
        assertEquals("37.5", high.getText().toString());
        assertEquals("38.5", fever.getText().toString());

        high.setText("37.0");
        // The unparsable fever value leaves 385 stored, while the valid high value is stored in
        // tenths as 370.
        fever.setText("hot");
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(370, SPUtil.getInt(screen, "high_alarm"));
        assertEquals(385, SPUtil.getInt(screen, "fever_alarm"));

        Host.tab(activity, R.id.tab_main, 0);
        // A body reading of 37.2 is above the new 37.0 high threshold but below the 38.5 fever
        // threshold, so the background must be orange.
        Host.reading(activity, 250, 300, 372);
        LinearLayout alarm = main.findViewById(R.id.ll_alarm);
        assertEquals(R.drawable.bg_temperature_num_orange, shadowOf(alarm.getBackground()).getCreatedFromResId());
    }
}

/*
 * Launches MainActivity through Host.start() and checks the state the app settles in. The tab0
 * fragment is a shown MainFragment with tab1 and tab2 hidden, and a click on tab_me hides tab0 and
 * shows tab2. Starting also binds one service connection and posts a foreground notification, and
 * it leaves the database and preferences holding the default user. Destroying the activity must
 * then leave no binding.
 */
package com.belvivel.bletemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentManager;

import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.fragment.MainFragment;
import com.belvivel.bletemperature.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The app starts on the Main tab with its service and the default user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnMainTabWithServiceAndDefaultUser() {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("tab0") instanceof MainFragment);
        assertFalse(fragments.findFragmentByTag("tab0").isHidden());
        assertTrue(fragments.findFragmentByTag("tab1").isHidden());
        assertTrue(fragments.findFragmentByTag("tab2").isHidden());

        activity.findViewById(R.id.tab_me).performClick();
        // Runs the work the click queued on the main looper, so the tabs' hidden state is read
        // only after the switch has happened.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("tab0").isHidden());
        assertFalse(fragments.findFragmentByTag("tab2").isHidden());

        // Counts every binding on the application, so both a missing bind and a bind made twice
        // fail here.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertNotNull(shadowOf(Host.service).getLastForegroundNotification());

        List<User> users = LitePal.findAll(User.class);
        // Exactly one row: starting must store the default user once and never add a second one.
        assertEquals(1, users.size());
        assertEquals(User.DEFAULT_UID, users.get(0).getId());
        assertEquals(User.DEFAULT_UID, SPUtil.getInt(activity, "user"));

        // closed: the binding goes, and Android destroys the service no one binds, never connected
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // The test calls onDestroy itself so that the service's teardown runs inside this test.
        Host.service.onDestroy();
    }
}

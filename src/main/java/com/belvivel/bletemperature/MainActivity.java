/*
 * Holds the three tab fragments and sets up first-run state. initView finds each fragment by its
 * tag or creates and adds it, hooks each tab button to showTab, and commits one transaction that
 * shows tab 0 and hides the others. Each later tab click builds and commits a transaction of its
 * own. initData creates a user when the table is empty, replaces thresholds that read 0 with the
 * TemperatureConfig defaults, and asks for the scan permissions that fit the running Android
 * version.
 */
package com.belvivel.bletemperature;

import android.Manifest;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.base.BaseActivity;
import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.fragment.MainFragment;
import com.belvivel.bletemperature.fragment.MeFragment;
import com.belvivel.bletemperature.fragment.RecordFragment;
import com.belvivel.bletemperature.utils.SPUtil;

import org.litepal.LitePal;

/**
 * Holds the Main, Records and Me tabs. Each fragment is added once and the tabs switch them with
 * show/hide, so the fragments refresh in onHiddenChanged.
 */
public class MainActivity extends BaseActivity {
    /**
     * Index i of tabIds is tab position i, and fragments[i] holds that tab's fragment, so both
     * arrays must keep the same length and order.
     */
    private final int[] tabIds = {R.id.tab_main, R.id.tab_record, R.id.tab_me};
    private final Fragment[] fragments = new Fragment[tabIds.length];

    @Override
    protected int getResourceId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabIds.length; i++) {
            // A final copy for the anonymous listener, which cannot capture the changing loop
            // variable.
            final int tab = i;
            // After a re-creation the fragment manager already holds the fragments.
            fragments[i] = manager.findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                // Position 0 is the main tab, 1 the records tab and 2 the me tab. The tag "tab"
                // plus the position is what findFragmentByTag looks up on the next creation.
                fragments[i] = i == 0 ? MainFragment.create() : i == 1 ? RecordFragment.create() : MeFragment.create();
                transaction.add(R.id.fl_container, fragments[i], "tab" + i);
            }
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // This one transaction both adds any new fragments and hides tabs 1 and 2, so every start
        // or re-creation opens on tab 0.
        showOnly(transaction, 0);
    }

    private void showTab(int tab) {
        showOnly(getSupportFragmentManager().beginTransaction(), tab);
    }

    private void showOnly(FragmentTransaction transaction, int tab) {
        // Each fragment gets exactly one show or hide call, so only the chosen tab is visible. The
        // array must already be filled, which initView ensures.
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void initData() {
        // The first user saved gets the id User.DEFAULT_UID.
        if (LitePal.findAll(User.class).isEmpty()) {
            User user = new User();
            user.setName(getString(R.string.default_user));
            user.save();
            // save fills in the id, so the stored current-user key points at the row just written.
            SPUtil.putInt(this, TemperatureConfig.KEY_USER, user.getId());
        }
        // MainFragment compares readings with these thresholds; unset they would read 0.
        if (SPUtil.getInt(this, TemperatureConfig.KEY_TEMPERATURE_HIGH) == 0) {
            // A stored 0 counts as unset and is overwritten with the default.
            SPUtil.putInt(this, TemperatureConfig.KEY_TEMPERATURE_HIGH, TemperatureConfig.TEMPERATURE_HIGH);
        }
        if (SPUtil.getInt(this, TemperatureConfig.KEY_TEMPERATURE_FEVER) == 0) {
            SPUtil.putInt(this, TemperatureConfig.KEY_TEMPERATURE_FEVER, TemperatureConfig.TEMPERATURE_FEVER);
        }
        // The LE scan needs location before Android 12 and the Bluetooth permissions from then on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
}

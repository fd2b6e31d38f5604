/*
 * Shows the connected device and lets the user change app settings, then hands off to other
 * screens for user management, alarm settings, calibration and OTA updates. initView runs once to
 * wire the views: it sets each switch from its stored SPUtil int before attaching that switch's
 * listener, and each listener writes the matching enabled or disabled constant back. initData
 * fills in the device name, MAC text and continuous-mode interval. onHiddenChanged calls initData
 * again whenever the fragment is shown, so those fields follow connection changes. The interval
 * and clear-data rows open dialogs built by showTimeInterval and showClearAll.
 */
package com.belvivel.bletemperature.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.activities.AdjustActivity;
import com.belvivel.bletemperature.activities.AlarmSettingActivity;
import com.belvivel.bletemperature.activities.OtaActivity;
import com.belvivel.bletemperature.activities.UserListActivity;
import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.base.BaseFragment;
import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.utils.SPUtil;

import org.litepal.LitePal;

public class MeFragment extends BaseFragment {

    @BindView(R.id.tv_device_name) TextView tvDeviceName;
    @BindView(R.id.tv_id) TextView tvDeviceMac;
    @BindView(R.id.tv_ower) TextView tvOwner;
    @BindView(R.id.switch_sound) Switch mSwitchSound;
    @BindView(R.id.switch_voice) Switch mSwitchVoiceTemperature;
    @BindView(R.id.switch_save) Switch mSwitchAutoSave;
    @BindView(R.id.ll_clear_data) LinearLayout btnClearData;
    @BindView(R.id.ll_user) LinearLayout btnUserManager;
    @BindView(R.id.ll_alarm_setting) LinearLayout btnAlarmSetting;
    @BindView(R.id.ll_time) LinearLayout btnContineTimeInterval;
    @BindView(R.id.ll_ota) LinearLayout btnOta;
    @BindView(R.id.tv_continue_time_interval) TextView tvTimeInterval;
    @BindView(R.id.tv_version) TextView tvVer;

    public static MeFragment create() {
        return new MeFragment();
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override public void initView(View view) {
        // Appending an empty string produces a String, so the CharSequence overload of setText is
        // used whatever type getAppVersion returns, and an int is never treated as a resource id.
        tvVer.setText(BleTemperatureApi.getInstance().getAppFilter().getAppVersion()+"");
        tvOwner.setText("----   " + BleTemperatureApi.getInstance().getAppFilter().getCompanyName() + "提供技术支持" + "   ----");
        // A long press on the support line opens AdjustActivity. Returning false reports the long
        // click as not consumed.
        tvOwner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                AdjustActivity.start(MeFragment.this.getActivity());
                return false;
            }
        });
        //初始化声音
        if (SPUtil.getInt(getActivity(), TemperatureConfig.KEY_PLAYSOUND) == TemperatureConfig.PLAYSOUND_ENABLE) {
            mSwitchSound.setChecked(true);
        } else {
            mSwitchSound.setChecked(false);
        }
        // The listener is attached only after setChecked above, so restoring the saved state does
        // not fire a write back to SPUtil.
        mSwitchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtil.putInt(getActivity(), TemperatureConfig.KEY_PLAYSOUND, TemperatureConfig.PLAYSOUND_ENABLE);
                } else {
                    SPUtil.putInt(getActivity(), TemperatureConfig.KEY_PLAYSOUND, TemperatureConfig.PLAYSOUND_DISABLE);
                }
            }
        });
        //初始化自动保存
        if (SPUtil.getInt(getActivity(), TemperatureConfig.KEY_AUTO_SAVE) == TemperatureConfig.AUTO_SAVE_ENABLE) {
            mSwitchAutoSave.setChecked(true);
        } else {
            mSwitchAutoSave.setChecked(false);
        }
        mSwitchAutoSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtil.putInt(getActivity(), TemperatureConfig.KEY_AUTO_SAVE, TemperatureConfig.AUTO_SAVE_ENABLE);
                } else {
                    SPUtil.putInt(getActivity(), TemperatureConfig.KEY_AUTO_SAVE, TemperatureConfig.AUTO_SAVE_DISABLE);
                }
            }
        });
        //初始化语音播报
        if (SPUtil.getInt(getActivity(), TemperatureConfig.KEY_VOICE_TEMPERATURE) == TemperatureConfig.VOICE_TEMPERATURE_ENABLE) {
            mSwitchVoiceTemperature.setChecked(true);
        } else {
            mSwitchVoiceTemperature.setChecked(false);
        }
        mSwitchVoiceTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same enable/disable mapping as the two switches above, written as a single
                // ternary.
                SPUtil.putInt(getActivity(), TemperatureConfig.KEY_VOICE_TEMPERATURE, isChecked ? TemperatureConfig.VOICE_TEMPERATURE_ENABLE : TemperatureConfig.VOICE_TEMPERATURE_DISABLE);
            }
        });
        btnContineTimeInterval.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showTimeInterval();
            }
        });
        btnClearData.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showClearAll();
            }
        });

        btnUserManager.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UserListActivity.start(getActivity());
            }
        });

        btnAlarmSetting.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlarmSettingActivity.start(getActivity());
            }
        });

        btnOta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OTA opens only when the connection state equals STATE_CONNECTED. Connecting,
                // disconnecting or disconnected states show a toast and return.
                if (BleTemperatureApi.getInstance().getConntectState() != BluetoothProfile.STATE_CONNECTED) {
                    Toast.makeText(getActivity(), getString(R.string.device_disconnect) + "", Toast.LENGTH_SHORT).show();
                    return;
                }
                OtaActivity.start(getActivity());
            }
        });
    }

    @Override public void initData() {
        // With no current device, the name shows the disconnected string and the MAC line is
        // filled with a fixed text instead of an address.
        BluetoothDevice bluetoothDevice = BleTemperatureApi.getInstance().getCurDevice();
        if (bluetoothDevice == null) {
            tvDeviceName.setText(getString(R.string.device_disconnect));
            tvDeviceMac.setText(String.format(getResources().getString(R.string.mac_address), "00:00:00:00"));
        } else {
            // Because of the concatenation, a device whose getName returns null is shown as the
            // text "null".
            tvDeviceName.setText(bluetoothDevice.getName() + "");
            tvDeviceMac.setText(String.format(getResources().getString(R.string.mac_address), bluetoothDevice.getAddress()));
        }
        int timeinterval = SPUtil.getInt(getContext(), TemperatureConfig.KEY_TIME_INTERVAL);
        // A stored 0 is replaced with 1 and written back, so later reads see 1 and the label never
        // shows "0S".
        if (timeinterval == 0) {
            SPUtil.putInt(getContext(), TemperatureConfig.KEY_TIME_INTERVAL, 1);
            timeinterval = 1;
        }
        // The interval is shown with an "S" suffix, for example 5 becomes "5S".
        tvTimeInterval.setText(timeinterval + "S");
    }

    private void showTimeInterval() {
        // The choices are kept as strings so they can feed setItems directly, and the chosen one
        // is parsed when tapped. For example, tapping index 4 stores int 10 and shows "10S".
        final String[] times = new String[] { "1", "2", "3", "5", "10", "20", "30" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.contnuous_mode_time_interval));
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                SPUtil.putInt(getContext(), TemperatureConfig.KEY_TIME_INTERVAL, Integer.valueOf(times[which]));
                tvTimeInterval.setText(times[which] + "S");
            }
        });
        builder.create().show();
    }

    private void showClearAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.clear_all_data));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Deletes every TRecord row, whichever user it belongs to. This runs only on the
                // positive button; the negative button has no listener and just closes the dialog.
                LitePal.deleteAll(TRecord.class);
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes only when the fragment becomes visible. Being hidden does nothing.
        if(!hidden){
            initData();
        }
    }
}

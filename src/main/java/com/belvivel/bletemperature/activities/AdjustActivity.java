/*
 * Sends typed commands to the connected thermometer and lists its replies. A click reads the
 * field, checks the link through isConnected, and writes the command through the BleTemperatureApi
 * singleton. Replies come back as ACTION_TEMPERTURE_DATA broadcasts, and the receiver adds each
 * one to the list adapter. The receiver is registered in initData and unregistered in onDestroy,
 * and OtaActivity inherits all of this.
 */
package com.belvivel.bletemperature.activities;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.base.BaseActivity;
import com.belvivel.bletemperature.ble.BleTemperatureApi;

/**
 * Calibration console: writes a typed command to the thermometer and lists every raw reply.
 */
public class AdjustActivity extends BaseActivity {
    /**
     * Created in initData before the receiver is registered, since every received broadcast adds
     * to it.
     */
    protected ArrayAdapter<String> replies;

    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            replies.add(intent.getStringExtra(BleTemperatureApi.KEYTEMPERTURE_DATA));
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, AdjustActivity.class));
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_adjust;
    }

    @Override
    public void initView() {
        final EditText etCommand = findViewById(R.id.et_command);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String command = etCommand.getText().toString();
                // isConnected runs first, so a disconnected device toasts even when the field is
                // empty. A connected device with an empty field sends nothing.
                if (isConnected() && !TextUtils.isEmpty(command)) {
                    // Each command is written with a CRLF ending: "AT^CAL=365" goes out as
                    // "AT^CAL=365\r\n".
                    BleTemperatureApi.getInstance().sendData(command + "\r\n");
                }
            }
        });
    }

    @Override
    public void initData() {
        replies = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_replies)).setAdapter(replies);
        // Not exported, so only broadcasts from within the app reach the receiver.
        ContextCompat.registerReceiver(this, replyReceiver,
                new IntentFilter(BleTemperatureApi.ACTION_TEMPERTURE_DATA), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only the connected state passes; otherwise the disconnected toast is shown.
     */
    protected boolean isConnected() {
        if (BleTemperatureApi.getInstance().getConntectState() != BluetoothProfile.STATE_CONNECTED) {
            Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(replyReceiver);
    }
}

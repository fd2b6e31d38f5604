/*
 * Adds firmware sending to the calibration console it extends: the inherited receiver still lists
 * replies, and isConnected still guards the start. A picked file's Uri is kept in firmware.
 * startUpdate reads the whole file into lines on the main thread and sets the progress maximum to
 * the line count. A background thread then writes each line with a CRLF ending, advances the bar
 * and pauses between lines. initView reads the current device's name and address, so it expects a
 * device to be set when the screen opens.
 */
package com.belvivel.bletemperature.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.utils.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Firmware update: writes a chosen file to the thermometer line by line and lists the replies as
 * the calibration console does.
 */
public class OtaActivity extends AdjustActivity {
    /**
     * Ties the file picker's result to onActivityResult.
     */
    private static final int REQUEST_FIRMWARE = 1;
    /**
     * Pause after each line, so a three-line file takes at least 150 ms.
     */
    private static final int LINE_PAUSE_MS = 50;
    private Uri firmware;
    private ProgressBar progressBar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OtaActivity.class));
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_ota;
    }

    @Override
    public void initView() {
        BluetoothDevice device = BleTemperatureApi.getInstance().getCurDevice();
        ((TextView) findViewById(R.id.tv_device)).setText(device.getName() + "  "
                + String.format(getString(R.string.mac_address), device.getAddress()));
        ((TextView) findViewById(R.id.tv_version)).setText(BleTemperatureApi.getInstance().getAppFilter().getAppVersion());
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FIRMWARE);
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file picked nothing happens and no toast shows, because firmware is
                // checked before isConnected.
                if (firmware != null && isConnected()) {
                    startUpdate();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps any file chosen earlier.
        if (requestCode == REQUEST_FIRMWARE && resultCode == RESULT_OK && data != null) {
            firmware = data.getData();
            ((TextView) findViewById(R.id.tv_file)).setText(firmware.getLastPathSegment());
        }
    }

    private void startUpdate() {
        final List<String> lines = new ArrayList<>();
        // The whole file is read before sending so that the progress maximum is known. The stream
        // is closed by try-with-resources.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(firmware)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            MLog.logE("firmware not read: " + e.getMessage());
            // A read failure sends nothing and leaves the bar as it was.
            return;
        }
        progressBar.setMax(lines.size());
        progressBar.setProgress(0);
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < lines.size(); i++) {
                        BleTemperatureApi.getInstance().sendData(lines.get(i) + "\r\n");
                        // i + 1 so that after the last line the progress equals the maximum, for
                        // example 3 of 3.
                        progressBar.setProgress(i + 1);
                        Thread.sleep(LINE_PAUSE_MS);
                    }
                } catch (InterruptedException e) {
                    MLog.logE("update stopped");
                }
            }
        }.start();
    }
}

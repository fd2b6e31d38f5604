/*
 * Builds an AlertDialog item list from the devices given to the constructor, one row per device in
 * list order, so a tapped row's index is also that device's index. A tap hands that device and
 * index to the listener set through setSelectDeviceListener. With no listener set, the tap only
 * closes the dialog.
 */
package com.belvivel.bletemperature.fragment.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belvivel.bletemperature.R;

import java.util.List;

/**
 * Lists the devices a search found, a row per device; picking one hands it to the listener.
 */
public class DevicesDialog extends DialogFragment {
    private final List<BluetoothDevice> devices;
    private OnDeviceSelectDeviceListener listener;

    public DevicesDialog(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    public void setSelectDeviceListener(OnDeviceSelectDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] rows = new String[devices.size()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is the device name, a newline, then the address.
            rows[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.to_connect_device)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting a listener is optional; without one, nothing is reported.
                        if (listener != null) {
                            listener.onSelectDevice(devices.get(which), which);
                        }
                    }
                })
                .create();
    }

    public interface OnDeviceSelectDeviceListener {
        void onSelectDevice(BluetoothDevice device, int position);
    }
}

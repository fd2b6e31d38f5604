// Stand-in for the iT86 thermometer, for the tests, on Robolectric's Bluetooth shadows: it is found
// by the app's LE scan, accepts the app's GATT connection with its service (write ff01, notify
// ff02), answers AT^TEMP? and AT^BATT? from the readings it is given, and keeps every write.
package com.belvivel.bletemperature;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Thermometer {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public final BluetoothDevice device;
    /** Every text the app wrote, in order. */
    public final List<String> writes = new CopyOnWriteArrayList<>();
    /** Readings in tenths of a degree: environment, object, body. */
    public volatile int environment, object, body;
    public volatile int battery;
    private final String service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean linked;
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            UUID.fromString("0000ff02" + BASE), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    /** service: the short form of its GATT service, such as "ff13". */
    public Thermometer(String name, String address, String service) {
        this.service = service;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** Answers the scans that are running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000" + service + BASE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ff01" + BASE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902" + BASE),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(gattService);
        // every callback goes on to the app's own; each write is answered as the device does
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // the link drops once, though the app's disconnect() in its callback calls back again
                if (newState == BluetoothProfile.STATE_DISCONNECTED && !linked) {
                    return;
                }
                linked = newState == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                String text = new String(c.getValue());
                writes.add(text);
                if (text.equals("AT^TEMP?\r\n")) {
                    send("AT^T:" + environment + "," + object + "," + body);
                } else if (text.equals("AT^BATT?\r\n")) {
                    send("AT^B:" + battery);
                }
            }
        });
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Notifies any text on ff02. */
    public void send(String text) {
        notify.setValue(text.getBytes());
        app.onCharacteristicChanged(gatt, notify);
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }
}

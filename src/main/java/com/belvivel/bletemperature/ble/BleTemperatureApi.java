/*
 * Finds and talks to BLE thermometers through one shared instance. init must run first to supply
 * the Context and the default adapter. searchDevice scans LE for three seconds and hands the
 * matching devices to both listeners. connectDevice opens a GATT client whose callback discovers
 * the service, picks the write and notify characteristics and enables notifications. Notification
 * text is stitched into mRecv, broadcast as an intent and parsed into temperature or power
 * callbacks. closeGatt, closeDevice and the callback all reset the shared connection state,
 * current device and client.
 */
package com.belvivel.bletemperature.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleTemperatureApi {
    public final static String TAG = BleTemperatureApi.class.getSimpleName();
    public final static String ACTION_TEMPERTURE_DATA = "ismart.intent.temperature_data";
    public final static String KEYTEMPERTURE_DATA = "data";
    // DEVICE TYPE
    public final static String DEVICE_IT86 = "iT86";
    public final static String DEVICE_IW86 = "iW86";
    public final static String DEVICE_IT86_1 = "iT86-1";
    public final static String DEVICE_IT86_2 = "iT86-2";
    public final static String DEVICE_IT86_21 = "iT86-21";

    /**
     * Holds the devices found by the current scan. searchDevice clears it and the scan callback
     * appends to it. Both listeners receive this same list object.
     */
    List<BluetoothDevice> mBluetoothDeviceList = new ArrayList<BluetoothDevice>();

    private String address = null;
    private BluetoothAdapter mBtAdapter;

    private Context context;
    /**
     * Accumulates notification text across packets. A packet starting with AT^ starts a new
     * message and any other packet is appended, so one message may arrive split over several
     * notifications.
     */
    private String mRecv = "";
    private BluetoothDevice mCurDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private String mServerUuid = "0000ff12-0000-1000-8000-00805f9b34fb";
    /**
     * Last state stored by the GATT callback, as a BluetoothProfile STATE_ constant. closeGatt and
     * closeDevice force it to STATE_DISCONNECTED.
     */
    private int mConnectState;
    private String mDeviceNameFilter = DEVICE_IT86;
    private AppFilter appFilter;
    /**
     * Selects the AppFilter the constructor builds. With DEVICE_IT86_1, only devices named iT86-1
     * are accepted and the ff13 service UUID is used.
     */
    private String mProject =DEVICE_IT86_1;
    private static volatile BleTemperatureApi instance=null;
    private SoundPlayer soundPlayer;

    /**
     * Sets the device name, service UUID and labels for the project in mProject. A value matching
     * none of the four branches leaves appFilter null, and then scanning and service discovery hit
     * a NullPointerException on getAppFilter().deviceName.
     */
    public BleTemperatureApi(){
        if(mProject.equals(DEVICE_IT86)){
            appFilter = new AppFilter(DEVICE_IT86, "0000ff12-0000-1000-8000-00805f9b34fb", "v20200810","示例甲公司");
        }else if(mProject.equals(DEVICE_IT86_1)){
            appFilter = new AppFilter(DEVICE_IT86_1, "0000ff13-0000-1000-8000-00805f9b34fb", "v20200810_wds","示例甲公司");
        }else if(mProject.equals(DEVICE_IT86_2)){
            appFilter = new AppFilter(DEVICE_IT86_2, "0000ff14-0000-1000-8000-00805f9b34fb", "v20200810_yyzn","示例乙公司");
        }else if(mProject.equals(DEVICE_IT86_21)){
            appFilter = new AppFilter(DEVICE_IT86_21, "0000ff14-0000-1000-8000-00805f9b34fb", "v20200810_zjlp","示例丙公司");
        }
    }

    /**
     * Double-checked lazy creation. The volatile field lets the unlocked first check see a fully
     * built instance. The second check inside the lock keeps two threads from each creating one.
     */
    public static BleTemperatureApi getInstance(){
      if(instance==null){
          Log.e(TAG,"instance == null");
          synchronized (BleTemperatureApi.class){
              if(instance==null){
                  instance= new BleTemperatureApi();
                  Log.d(TAG,"new BleTemperatureApi()");
              }

          }
      }
        return instance;
    }

    /**
     * Must be called before any Bluetooth method, because those use context and mBtAdapter without
     * null checks. Returns false when the device has no Bluetooth adapter.
     */
    public boolean init(Context context) {
        this.context = context;
        soundPlayer=new SoundPlayer(context);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBtAdapter!=null;
    }

    /**
     * Does nothing until init has created the SoundPlayer. soundID should be SoundPlayer.DI or
     * DIDIDI, the only clips it loads.
     */
    public void playSound(int soundID){
        if(soundPlayer==null){
            return;
        }
        soundPlayer.playSound(soundID,null);
    }

    /**
     * onConnectState, onRecvTemperature and onRecvPower come from the GATT callback, which Android
     * runs off the main thread. onFindDevice comes from the scan timer's Handler.
     */
    public interface OnTemperatureDeviceListener{
        void onFindDevice(List<BluetoothDevice> list);
        void onRecvTemperature(int environment,int object,int power);
        void onRecvPower(int power);
        void onRecvData(byte[] data,int len);
        void onConnectState(int state);
    }

    public interface OnDeviceFindListener{
        void onFindDevice(List<BluetoothDevice> list);
    }

    public boolean isBtEnable() {
       return mBtAdapter.isEnabled();
    }

    /**
     * The returned flag only says the enable request started, so isBtEnable can still be false
     * right after this call.
     */
    public void openBt() {
        boolean isEnable = mBtAdapter.enable();
        Log.d(TAG, "mBtAdapter.enable()-->"+isEnable);
    }

    /**
     * Clears the previous results. If Bluetooth is off, it asks to enable it and, when that request
     * is accepted, scans once the adapter reports STATE_ON.
     */
    public void searchDevice() {
        mBluetoothDeviceList.clear();
        if (!mBtAdapter.isEnabled()) {
            boolean isEnable = mBtAdapter.enable();
            Log.d(TAG, "mBtAdapter.enable()-->"+isEnable);
            if (isEnable) {
                // The receiver unregisters itself on the first STATE_ON broadcast, so the scan
                // starts once per request.
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                            context.unregisterReceiver(this);
                            doDiscovery();
                        }
                    }
                }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
        } else {
            doDiscovery();
        }
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        Log.d(TAG, "doDiscovery  "+callback);
        mBtAdapter.startLeScan(callback);
        // new Handler() binds to the calling thread's Looper, so doDiscovery needs a thread that
        // has one. After 3000 ms the scan stops and both listeners get the collected list, which
        // may be empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "stop scan ble device");
                mBtAdapter.stopLeScan(callback);
                if(deviceListener!=null){
                    deviceListener.onFindDevice(mBluetoothDeviceList);
                }

                if(findListener!=null){
                    findListener.onFindDevice(mBluetoothDeviceList);
                }
            }
        },3000);
    }

    /**
     * Keeps only named devices that are not yet listed. In iT86 mode the name may be iT86, iT86-1,
     * iT86-2 or iW86. Otherwise the name must equal the filter name exactly: filter iT86-1 accepts
     * a device named iT86-1 but not one named iT86.
     */
    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() != null) {
                Log.e(TAG, "run: scanning..." + device.getName() + "," + device.getAddress());
                if (!isInList(device)) {
                    if (getAppFilter().deviceName.equals(DEVICE_IT86)) {
                        if (device.getName().equals(DEVICE_IT86) || device.getName().equals(DEVICE_IT86_1) || device.getName().equals(DEVICE_IT86_2)|| device.getName().equals(DEVICE_IW86)) {
                            mBluetoothDeviceList.add(device);
                        }
                    } else {
                        if (device.getName().equals(getAppFilter().deviceName)) {
                            mBluetoothDeviceList.add(device);
                        }
                    }
                }
            }
        }
    };

    public AppFilter getAppFilter() {
        return appFilter;
    }

    public void setAppFilter(AppFilter appFilter) {
        this.appFilter = appFilter;
    }

    private OnTemperatureDeviceListener deviceListener;
    private OnDeviceFindListener findListener;

    public void setDeviceListener(OnTemperatureDeviceListener listener){
        this.deviceListener = listener;
    }

    public void setFindListener(OnDeviceFindListener listener){
        this.findListener = listener;
    }

    /**
     * Compares addresses, so a device that advertises repeatedly during one scan is added only
     * once.
     */
    private boolean isInList(BluetoothDevice device) {
        int size = mBluetoothDeviceList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (mBluetoothDeviceList.get(i).getAddress().endsWith(device.getAddress())) return true;
            }
        }
        return false;
    }

    /**
     * Closes any open client, then reconnects to the last device. After a disconnect callback
     * mCurDevice is null, so in that case nothing is reconnected.
     */
    public void tryReconnect(){
        closeGatt();
        if (mCurDevice != null) {
            connectDevice(mCurDevice);
        }
    }

    /**
     * Null is ignored. The previous client is closed before a new one is made, so this class holds
     * at most one GATT client at a time.
     */
    public void connectDevice(BluetoothDevice device){
        if(device==null)return;
        closeGatt();
        mCurDevice = device;
        Log.d(TAG, "connectGatt:"+device.getName());
        // From API 23, TRANSPORT_LE forces an LE link for dual-mode devices. autoConnect is false,
        // so this is a direct connection attempt.
        // The client is kept from the start, so closeGatt also closes one that is still connecting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = device.connectGatt(context, false, gattCallback,BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = device.connectGatt(context, false, gattCallback);
        }
    }

    public void sendData(String data){
        // Writes are dropped while no client is open. Before services are discovered there is no
        // write characteristic yet, or only an earlier link's, so such a write is lost. Text is
        // encoded with the platform default charset.
        if(mGatt==null)return;
        Log.d(TAG, "sendData:"+data);
        try {
            mWriteCharacteristic.setValue(data.getBytes());
            mGatt.writeCharacteristic(mWriteCharacteristic);
        } catch (Exception e) {
            Log.e(TAG, "sendData: " + e);
        }
    }

    public  BluetoothDevice getCurDevice(){
        return mCurDevice;
    }

    /**
     * Returns the last state stored by the callback or by the close methods, not a live query of
     * the link.
     */
    public int getConntectState(){
        return mConnectState;
    }

    private BluetoothGattCallback gattCallback =new BluetoothGattCallback() {
        // Service UUID handed to gattInit. It stays null until a discovery chooses one.
        String mService;
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The state is stored and reported before it is acted on, so listeners see
            // STATE_DISCONNECTED before closeGatt runs.
            mConnectState = newState;
            if(deviceListener!=null){
                deviceListener.onConnectState(mConnectState);
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {// 连接成功后，查找services
                Log.d(TAG,"onConnectionStateChange:已经连接 " + newState);
                // Discovery must follow the connection. Its result arrives in
                // onServicesDiscovered, which sets up the characteristics.
                gatt.discoverServices();
            }else if(newState ==BluetoothProfile.STATE_DISCONNECTED){
                Log.d(TAG,"onConnectionStateChange:连接断开 " + newState);
                // Clearing mCurDevice stops tryReconnect from acting after a remote disconnect.
                // closeGatt then releases the client.
                mCurDevice = null;
                closeGatt();
            }else if(newState==BluetoothProfile.STATE_DISCONNECTING){
                Log.d(TAG,"onConnectionStateChange:正在连接 "+newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG, "onServicesDiscovered:");
            List<BluetoothGattService> services = gatt.getServices();
            // In iT86 mode, the chosen service is whichever of ff12, ff13 or ff14 the device
            // offers, and the last match wins. In other modes the filter's UUID is taken as soon
            // as the device lists any service.
            for(BluetoothGattService service : services){
                Log.e(TAG,"service--->"+service.getUuid().toString());
                String uuid = service.getUuid().toString();
                if(getAppFilter().deviceName.equals(DEVICE_IT86)){//当前为IT86  则搜索识别uuid的逻辑
                    if(uuid.equals("0000ff12-0000-1000-8000-00805f9b34fb")||
                            uuid.equals("0000ff13-0000-1000-8000-00805f9b34fb")||
                            uuid.equals("0000ff14-0000-1000-8000-00805f9b34fb")){
                        mService = uuid;
                    }
                }else{
                    mService  = getAppFilter().serviceUuid;
                }
                List<BluetoothGattCharacteristic> cs = service.getCharacteristics();
                for(BluetoothGattCharacteristic c : cs){
                    Log.e(TAG,"characteristic--->"+c.getUuid().toString());
                }
            }
            Log.e(TAG,"mService--->"+mService);
            // 连接成功后，初始化
            if(mService!=null&&!mService.equals("")){
                gattInit(gatt,mService);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.d(TAG, "onCharacteristicChanged RECV:" + new String(characteristic.getValue()));
            String recv = new String(characteristic.getValue()).trim();
            // Example: packets "AT^T:365," and then "372,80" leave mRecv as "AT^T:365,372,80". The
            // first partial parse has only two fields and is ignored.
            if(recv.startsWith("AT^")){
                mRecv = recv;
            }else{
                mRecv += recv;
            }
            // Runs on every packet, partial messages included, so each growing fragment is also
            // broadcast.
            parser(mRecv);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * 获取读写特征并开启通知
      */
    private void gattInit(BluetoothGatt gatt,String service){
        Log.d(TAG, "gatt init:"+gatt);
        if(gatt==null)return;
        // Keeps mGatt pointing at the client that just discovered services.
        mGatt = gatt;
        BluetoothGattService nrfService = mGatt.getService(UUID.fromString(service));
        if(nrfService==null)return;
        // characteristics
        mWriteCharacteristic = nrfService.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
        mNotifyCharacteristic = nrfService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
        Log.d(TAG, "w:"+mWriteCharacteristic+"  R:"+mNotifyCharacteristic);
        // Enabling notification locally only routes packets to onCharacteristicChanged. The device
        // sends nothing until the descriptor write below.
        mGatt.setCharacteristicNotification(mNotifyCharacteristic, true);
        // client characteristic configuration descriptor
        BluetoothGattDescriptor descriptor = mNotifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if(descriptor!=null){
            Log.d(TAG, "descriptor != null");
            // Notify is chosen over indicate when the characteristic supports both.
            if((mNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }else if((mNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
            gatt.writeDescriptor(descriptor);
        }else{
            Log.e(TAG, "descriptor == null");
        }
    }

    /**
     * 数据解析
     * @param data
     */
    private void parser(String data) {
        if (TextUtils.isEmpty(data)) return;
        Log.d(TAG, "parser :"+data);
        // Every non-empty message is broadcast with its raw text under KEYTEMPERTURE_DATA, whether
        // or not it is a reading.
        Intent intent = new Intent(ACTION_TEMPERTURE_DATA);
        intent.putExtra(KEYTEMPERTURE_DATA, data);
        context.sendBroadcast(intent);

        // Format "AT^T:env,obj,power". For example, "AT^T:365,372,80" gives onRecvTemperature(365,
        // 372, 80). Fewer than three fields, or a field that is no number, are ignored.
        if(data.startsWith("AT^T")){
            String[] temp = data.split(":");
            if(temp.length>1){
                temp = temp[1].split(",");
                if(deviceListener!=null && temp.length>2){
                    try {
                        deviceListener.onRecvTemperature(Integer.valueOf(temp[0]),Integer.valueOf(temp[1]),Integer.valueOf(temp[2]));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "not a reading: " + data);
                    }
                }
            }
        }

        // Format "AT^B:level". For example, "AT^B:80" gives onRecvPower(80). The part after the
        // first colon must be a plain integer.
        if(data.startsWith("AT^B")){
            String[] temp = data.split(":");
            if(temp.length>1){
                Log.d(TAG, "data~~~");
                if(deviceListener!=null){
                    try {
                        deviceListener.onRecvPower(Integer.valueOf(temp[1]));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "not a level: " + data);
                    }
                }
            }
        }
    }

    /**
     * Disconnects and then closes the client. mGatt is cleared so sendData stops writing.
     * mCurDevice is kept, so tryReconnect can still use it.
     */
    public void closeGatt(){
        mConnectState = BluetoothProfile.STATE_DISCONNECTED;
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    /**
     * Unlike closeGatt, it does not call disconnect, and it also forgets the current device, so
     * tryReconnect has nothing to reconnect to.
     */
    public void closeDevice() {
        Log.d(TAG, "closeDevice");
        mConnectState = BluetoothProfile.STATE_DISCONNECTED;
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mCurDevice = null;
    }
}

/*
 * Runs as a foreground service that links a BLE thermometer to the rest of the app through
 * broadcasts and a binder. BleTemperatureApi reports device events to deviceListener, which
 * rebroadcasts connection state, battery and temperature readings. It also updates the
 * notification and may save a TRecord or play a beep. Two polling threads send AT query strings:
 * AutoThread asks for temperature while isAuto is set, and AutogetPower asks for battery while
 * isPower is set. Each thread ends when its flag clears, a newer thread replaces it, or the link
 * drops. Auto mode is toggled through TemperatureBinder or the broadcast actions registered in
 * onCreate, and the binder can also speak text through the synthesizer set up in initTTS.
 */
package com.belvivel.bletemperature.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.belvivel.bletemperature.MainActivity;
import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.tts.Auth;
import com.belvivel.bletemperature.tts.IOfflineResourceConst;
import com.belvivel.bletemperature.utils.MLog;
import com.belvivel.bletemperature.utils.SPUtil;

import java.util.List;

public class TemperatureService extends Service implements IOfflineResourceConst{
    /**
     * The device-state, send-temperature and send-power actions are broadcast by this service; the
     * four start/stop actions are the ones its receiver listens for.
     */
    public static final String ACTION_TEMPERATURE_DEVICE_STATE="com.ismart.temperature.temperature_device_state";
    public static final String ACTION_START_AUTO_GET="com.ismart.temperature.start_auto_get";
    public static final String ACTION_STOP_AUTO_GET="com.ismart.temperature.stop_auto_get";
    public static final String ACTION_SEND_TEMPERATURE="com.ismart.temperature.send_temperature";
    public static final String ACTION_SEND_POWER="com.ismart.temperature.send_power";
    public static final String ACTION_START_SEND_POWER="com.ismart.temperature.start_send_power";
    public static final String ACTION_STOP_SEND_POWER="com.ismart.temperature.stop_send_power";

    private NotificationManager manager;
    private Notification.Builder builder;
    private static final String CHANNEL_ID = "com.ismart.temperature.notification.channel";

    /**
     * Written on the main thread and read by the polling threads, hence volatile; clearing it lets
     * the running loop exit at its next check.
     */
    private volatile boolean isAuto=false;
    private volatile boolean isPower=false;
    // Only the newest polling thread of each kind keeps running.
    private volatile Thread autoThread, powerThread;
    /**
     * Polling period in seconds, reloaded from preferences on each auto pass; the battery loop
     * reuses it, so it waits ten times as long (the initial 1 gives 10 s).
     */
    private int mTimeInterval=1;
    /**
     * Raw readings in tenths of a degree as sent by the device; a 0 in any of the three blocks
     * saving.
     */
    private int mTemperatureE;
    private int mTemperatureO;
    private int mTemperatureB;
    private int mPower;
    /**
     * Compared with TemperatureConfig.AUTO_SAVE_ENABLE; reloaded with uid and mMode on every
     * temperature reading.
     */
    private int isAutoSave=0;
    private boolean isHidden=false;
    private int uid=User.DEFAULT_UID;
    private int mMode;

    // ================== 初始化参数设置开始 ==========================
    /**
     * App ID, API Key, 及Secret Key 由 Auth 提供。
     */
    protected String appId;

    protected String appKey ;

    protected String secretKey ;

    protected String sn;

    // TtsMode.MIX; 离在线融合，在线优先； TtsMode.ONLINE 纯在线； TtsMode.OFFLINE 纯离线合成，需要首次联网
    private TtsMode ttsMode = DEFAULT_SDK_TTS_MODE;
    private boolean isOnlineSDK = TtsMode.ONLINE.equals(DEFAULT_SDK_TTS_MODE);
    // ================== 初始化参数设置完毕 ==========================

    protected Handler mainHandler;

    /**
     * Assigned in initTTS during onCreate; speak returns early if it is null.
     */
    protected SpeechSynthesizer mSpeechSynthesizer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification channel and foreground start exist only on API 26 and up; manager and
        // builder are assigned nowhere else, so below that there is no notification to update.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
            manager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_MIN keeps the persistent notification low-profile, and vibration is
            // turned off as well.
            NotificationChannel channel=new NotificationChannel(CHANNEL_ID,getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            channel.enableVibration(false); //关闭振动
            if (manager!=null){
                manager.createNotificationChannel(channel);
            }
            builder=new Notification.Builder(getApplicationContext(),CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ico_app);
            Intent notifyIntent = new Intent(this,MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
            //创建PendingIntent，点击通知栏要打开的页面;
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //把PendingIntent放入Notification构造器中
            builder.setContentIntent(contentIntent);
            // Notification id 1 is reused by onConnectState, so state changes rewrite this same
            // notification.
            startForeground(1,builder.build());
        }
        // Registers deviceListener on the shared api instance so its callbacks drive the
        // broadcasts and saving below.
        BleTemperatureApi.getInstance().init(getApplicationContext());
        BleTemperatureApi.getInstance().setDeviceListener(deviceListener);

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_START_AUTO_GET);
        intentFilter.addAction(ACTION_STOP_AUTO_GET);
        intentFilter.addAction(ACTION_START_SEND_POWER);
        intentFilter.addAction(ACTION_STOP_SEND_POWER);
        // Unregistered in onDestroy.
        registerReceiver(broadcastReceiver,intentFilter);
        initTTS();
    }



    private BleTemperatureApi.OnTemperatureDeviceListener deviceListener=new BleTemperatureApi.OnTemperatureDeviceListener() {
        @Override
        public void onFindDevice(List<BluetoothDevice> list) {

        }

        @Override
        public void onConnectState(int state) {
            // The "state" extra carries a BluetoothProfile value such as STATE_CONNECTED.
            Intent stateChange=new Intent(ACTION_TEMPERATURE_DEVICE_STATE);
            stateChange.putExtra("state",state);
            sendBroadcast(stateChange);
            // Any state other than connected updates the notification as disconnected.
            if (state==BluetoothProfile.STATE_CONNECTED){
                //设备连接成功
                if (builder!=null) builder.setContentText(String.format(getResources().getString(R.string.device_connect), BleTemperatureApi.getInstance().getCurDevice().getName()));
                // Each connection starts battery polling, which startPower limits to the two IT86
                // device names.
                startPower();
            }else if (builder!=null){
                //设备连接失败
                builder.setContentText(getString(R.string.device_disconnect));
            }
            if (manager!=null) manager.notify(1,builder.build());
        }

        @Override
        public void onRecvData(byte[] data, int len) {

        }

        @Override
        public void onRecvPower(int power) {
            MLog.logD("power:"+power);
            // Stored and rebroadcast under the extra key "Power".
            mPower=power;
            Intent intent=new Intent(ACTION_SEND_POWER);
            intent.putExtra("Power",mPower);
            sendBroadcast(intent);
        }

        @Override
        public void onRecvTemperature(int temperatureE, int temperatureO, int temperatureB) {
            MLog.logD("onRecvTemperature:"+temperatureE);
            mTemperatureE=temperatureE;
            mTemperatureB=temperatureB;
            mTemperatureO=temperatureO;
            Intent intent=new Intent(ACTION_SEND_TEMPERATURE);
            intent.putExtra("TemperatureE",mTemperatureE);
            intent.putExtra("TemperatureB",mTemperatureB);
            intent.putExtra("TemperatureO",mTemperatureO);
            sendBroadcast(intent);
            // Preferences are reloaded before the save check so a changed user, mode or auto-save
            // setting applies to this reading.
            refreshConfig();
            // Readings are saved only while auto polling is on.
            if (isAuto&&isAutoSave==TemperatureConfig.AUTO_SAVE_ENABLE){
                //保存数据到本地
                saveTemperature();
            }

            // The beep plays for every reading when sound is enabled, whether or not auto mode is
            // on.
            if (SPUtil.getInt(TemperatureService.this,TemperatureConfig.KEY_PLAYSOUND)==TemperatureConfig.PLAYSOUND_ENABLE){
                //播放声音
                BleTemperatureApi.getInstance().playSound(SoundPlayer.DI);
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every one acts on this single service's fields.
        return new TemperatureBinder();
    }

    public class TemperatureBinder extends Binder{
        /**
         * Calling this while a loop runs replaces autoThread, so the older loop sees it is no
         * longer current and ends.
         */
        public void startAutoMode(){
            isAuto=true;
            autoThread=new AutoThread();
            autoThread.start();
        }

        public void stopAutoMode(){
            // Only clears the flag; the loop notices at its next check, after its current sleep.
            isAuto=false;
        }

        public void playSound(String str){
            // Null and empty text are ignored.
            if (str!=null&&!str.equals("")){
                speak(str);
            }


        }


        public boolean getIsAuto(){return isAuto;}
    }

    private void initTTS(){
        // Credentials come from Auth; the synthesizer is a shared singleton configured here once
        // per service creation.
        appId = Auth.getInstance(this).getAppId();
        appKey = Auth.getInstance(this).getAppKey();
        secretKey = Auth.getInstance(this).getSecretKey();
        sn = Auth.getInstance(this).getSn();
        // 设置initConfig的printTtsLog为true，可以查看printTtsLog日志； 正式上线时，改为false，排除SDK本身日志对性能日志的影响
        LoggerProxy.printable(true); // 日志打印在logcat中
        // 1. 获取实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);

        mSpeechSynthesizer.setAppId(appId);


        // 3. 设置appId，appKey.secretKey
        mSpeechSynthesizer.setApiKey(appKey, secretKey);

        // 4. 设置在线发声音人： 0 百度女声（度小美），1 百度男声（度小宇），3 度逍遥，4 度丫丫，默认为0普通女声
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置合成的音量，0-9 ，默认 5
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置合成的语速，0-9 ，默认 5
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 设置合成的语调，0-9 ，默认 5
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        // Starts the engine in DEFAULT_SDK_TTS_MODE taken from IOfflineResourceConst.
        mSpeechSynthesizer.initTts(ttsMode);

    }

    /**
     * 合成并播放
     *
     */
    private void speak(String msg) {

        if (mSpeechSynthesizer == null) {
            return;
        }
        mSpeechSynthesizer.speak(msg);
        Log.d("hello", "speak: ss");
    }


    /**
     * 自动接收温度
     */
    private class AutoThread extends Thread{
        @Override
        public void run() {
            super.run();
            while (isAuto&&autoThread==this){
                try{
                    // The loop ends when auto mode is cleared, a newer loop is started or the
                    // device is no longer connected.
                    if (BleTemperatureApi.getInstance().getConntectState()!= BluetoothProfile.STATE_CONNECTED){
                        //未连接蓝牙设备
                        return;
                    }
                    // Sends the temperature query; the reply comes back later through
                    // onRecvTemperature.
                    BleTemperatureApi.getInstance().sendData("AT^TEMP?\r\n");
                    // Re-read on every pass so a changed setting applies to the next wait; a
                    // stored 0 becomes 1 second, and 5 sleeps 5000 ms.
                    mTimeInterval=SPUtil.getInt(TemperatureService.this,TemperatureConfig.KEY_TIME_INTERVAL);
                    if (mTimeInterval==0){
                        mTimeInterval=1;
                    }
                    Thread.sleep(mTimeInterval*1000);
                }catch (Exception e){
                    // Exceptions, including an interrupted sleep, are logged and the loop goes on
                    // while its conditions still hold.
                    e.printStackTrace();
                }
            }
            MLog.logD("exit auto mode!!!");
        }
    }

    public void startPower(){
        // Without a connection no thread starts; onConnectState calls this again once a device
        // connects.
        if (BleTemperatureApi.getInstance().getConntectState()!= BluetoothProfile.STATE_CONNECTED){
            //未连接蓝牙设备
            return;
        }
        String devicename=BleTemperatureApi.getInstance().getCurDevice().getName();
        Log.d("AAA","devicename ="+devicename);
        // Other device names get no battery queries at all.
        if(BleTemperatureApi.DEVICE_IT86.equals(devicename)||BleTemperatureApi.DEVICE_IT86_2.equals(devicename))
        {
            isPower = true;
            powerThread = new AutogetPower();
            powerThread.start();
        }
    }
    public void stopPower(){
        isPower = false;
    }
    private class AutogetPower extends Thread
    {
        @Override
        public void run() {
            super.run();
            while(isPower&&powerThread==this)
            {
                try{
                    if (BleTemperatureApi.getInstance().getConntectState()!= BluetoothProfile.STATE_CONNECTED){
                        //未连接蓝牙设备
                        return;
                    }
                    // The battery reply arrives through onRecvPower.
                    BleTemperatureApi.getInstance().sendData("AT^BATT?\r\n");
                    // Waits ten times mTimeInterval, e.g. 1 gives 10000 ms, using whatever value
                    // the auto loop last stored.
                    Thread.sleep(mTimeInterval*10*1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            MLog.logD("exit autogetpower mode!!!");
        }
    }

    private void refreshConfig(){
        // These three settings feed saveTemperature and the auto-save check.
        uid=SPUtil.getInt(this,TemperatureConfig.KEY_USER);
        mMode=SPUtil.getInt(this,"t_mode");
        isAutoSave=SPUtil.getInt(this,TemperatureConfig.KEY_AUTO_SAVE);
    }


    /**
     * 保存测量信息
     */
    private void saveTemperature(){
        // A zero in any reading skips the save, so each stored record has all three values.
        if (mTemperatureO==0||mTemperatureB==0||mTemperatureE==0){
            return;
        }
        TRecord record=new TRecord();
        // Stores the epoch time in milliseconds as text.
        record.setDate(System.currentTimeMillis()+"");
        record.settMode(mMode);
        // Raw tenths become degrees, e.g. 365 becomes 36.5.
        record.setTemperatureB(mTemperatureB/10.0);
        record.setTemperatureO(mTemperatureO/10.0);
        record.setTemperatureE(mTemperatureE/10.0);
        record.setUserId(uid);
        // LitePal's save() inserts the record into the table mapped from TRecord.
        record.save();
    }

    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Start and stop behave the same as the TemperatureBinder methods, including replacing
            // any running auto loop.
            if (action.equals(ACTION_START_AUTO_GET)){
                isAuto=true;
                autoThread=new AutoThread();
                autoThread.start();
            }else if (action.equals(ACTION_STOP_AUTO_GET)){
                isAuto=false;
            }else if (action.equals(ACTION_STOP_SEND_POWER)){
                stopPower();
            }else if (action.equals(ACTION_START_SEND_POWER)){
                startPower();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.logD("stop service");
        // Clearing the flag lets the temperature loop exit.
        isAuto=false;
        unregisterReceiver(broadcastReceiver);
        BleTemperatureApi.getInstance().closeDevice();
        // Releases the synthesizer set up in initTTS.
        mSpeechSynthesizer.release();

    }
}

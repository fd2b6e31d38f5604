/*
 * Shows live readings from a Bluetooth thermometer and lets the user ask for a reading, save it,
 * and switch mode, unit and user. initData binds TemperatureService, sets the device-find
 * listener, and loads the connection state, mode, unit and user. Button clicks either send AT
 * commands through BleTemperatureApi or toggle the mode and unit preferences, after which initUI
 * rereads them. Results arrive as broadcasts that BlueToothValueReceiver handles between onResume
 * and onPause. It updates the device label, shows and saves temperatures, speaks them and colours
 * the alarm area, sharing mMode, mUnit, temperature and the raw readings with the click handlers.
 */
package com.belvivel.bletemperature.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.base.BaseFragment;
import com.belvivel.bletemperature.ble.BleTemperatureApi;
import com.belvivel.bletemperature.ble.SoundPlayer;
import com.belvivel.bletemperature.ble.TemperatureService;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.fragment.dialog.DevicesDialog;
import com.belvivel.bletemperature.utils.MLog;
import com.belvivel.bletemperature.utils.NumUtil;
import com.belvivel.bletemperature.utils.ProgressDialogUtils;
import com.belvivel.bletemperature.utils.SPUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.litepal.LitePal;

public class MainFragment extends BaseFragment {

	@BindView(R.id.tv_device_state)
	TextView mTvDeviceState;
	@BindView(R.id.tv_temperature_num)
	TextView mTvTemperatureNum;
	@BindView(R.id.tv_mode)
	TextView mTvMode;
	@BindView(R.id.tv_unit)
	TextView mTvUnit;
	@BindView(R.id.tv_unit_text)
	TextView mTvUnitTip;
	@BindView(R.id.btn_get)
	AppCompatButton btnGetT;
	@BindView(R.id.ll_mode)
	LinearLayout btnMode;
	@BindView(R.id.ll_unit)
	LinearLayout btnUnit;
	@BindView(R.id.ll_user)
	LinearLayout btnChangeUser;
	@BindView(R.id.ll_alarm)
	LinearLayout bgAlarm;
	@BindView(R.id.tv_username)
	TextView tvUserName;
	@BindView(R.id.tv_gettemperature_tip)
	TextView tvGetTempTip;

	/**
	 * Raw readings from the last temperature broadcast, divided by 10 before display or storage,
	 * so 365 becomes 36.5. They stay 0 until the first broadcast arrives.
	 */
	private int mTemperatureO, mTemperatureE, mTemperatureB;
	private int mPower;
	private BlueToothValueReceiver blueToothValueReceiver;
	/**
	 * Copies of the "t_mode" and "t_unit" preferences, refreshed by initUI. The click handler
	 * picks the toggle target from these copies, not from the preferences.
	 */
	private int mMode = 0;
	private int mUnit = 0;
	/**
	 * Last displayed reading before unit conversion, taken from the body or object value depending
	 * on mMode.
	 */
	double temperature = 0;
	DecimalFormat format = new DecimalFormat("0.0");
	/**
	 * Local view of auto mode. The long press flips it, and getTemperature reloads it from the
	 * service before deciding what to do.
	 */
	private boolean isAuto = false;
	private int isAutoSave = 0;
	/**
	 * Set by onHiddenChanged. While it is true, incoming readings are still displayed but are not
	 * saved.
	 */
	private boolean isHidden = false;
	private int uid = User.DEFAULT_UID;
	private int mTimeInterval = 1;

	/**
	 * Set in onServiceConnected once the bind started in initData completes.
	 */
	private TemperatureService.TemperatureBinder temperatureService;
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("hello", "onServiceConnected:" + name);
			temperatureService = (TemperatureService.TemperatureBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("hello", "onServiceDisconnected:" + name);
		}
	};

	public static MainFragment create() {
		return new MainFragment();
	}

	/**
	 * Mode and unit toggle by writing the opposite constant to preferences and then calling
	 * initUI, which reloads both. If the stored value is unknown, the preference is left
	 * unchanged.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_get:
				if (!isDoubleClick()) {
					getTemperature();
				}
				break;
			case R.id.ll_mode:
				switch (mMode) {
				case TemperatureConfig.MODE_BODY:
					SPUtil.putInt(getActivity(), "t_mode", TemperatureConfig.MODE_OBJECT);
					break;
				case TemperatureConfig.MODE_OBJECT:
					SPUtil.putInt(getActivity(), "t_mode", TemperatureConfig.MODE_BODY);
					break;

				default:
					break;
				}
				initUI();
				break;
			case R.id.ll_unit:
				switch (mUnit) {
				case TemperatureConfig.UNIT_C:
					SPUtil.putInt(getActivity(), "t_unit", TemperatureConfig.UNIT_F);
					break;
				case TemperatureConfig.UNIT_F:
					SPUtil.putInt(getActivity(), "t_unit", TemperatureConfig.UNIT_C);
					break;

				default:
					break;
				}
				initUI();
				// initUI has already reloaded mUnit, so the stored reading is redrawn in the new
				// unit: 36.5 becomes 97.7 after switching to Fahrenheit.
				changeUnit(temperature);
				break;
			case R.id.ll_user:
				showUserDialog();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * A click within 500 ms of the previous one counts as a double click. lastClickTime is static,
	 * so the window is shared across all instances.
	 */
	private static final int SPACE_TIME = 500;
	private static long lastClickTime;

	@Override
	public void initView(View v) {
		// If Bluetooth is off, tapping the state label turns it on. If it is on, the tap starts a
		// scan; the result reaches onDeviceFindListener, which dismisses the progress dialog shown
		// here.
		mTvDeviceState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!BleTemperatureApi.getInstance().isBtEnable()) {
					BleTemperatureApi.getInstance().openBt();

				} else {
					ProgressDialogUtils.showProgressDialog(getActivity(), getString(
							R.string.searching_device));
					BleTemperatureApi.getInstance().searchDevice();
				}
			}
		});
		btnMode.setOnClickListener(onClickListener);
		btnUnit.setOnClickListener(onClickListener);
		btnChangeUser.setOnClickListener(onClickListener);
		btnGetT.setOnClickListener(onClickListener);
		// Returning true consumes the long press, so the click handler does not also fire.
		// The connected state is the same state that initBLEState shows with the device name.
		btnGetT.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// The long press toggles auto mode, but only while connected, and keeps the button
				// text and the tip matched to the new state.
				if (BleTemperatureApi.getInstance().getConntectState() != BluetoothProfile.STATE_CONNECTED) {
					Toast.makeText(getActivity(),"" + getString(
							R.string.device_disconnect), Toast.LENGTH_SHORT).show();

				} else if (isAuto) {
					isAuto = false;
					temperatureService.stopAutoMode();
					btnGetT.setText(getString(R.string.get_temperature));
					tvGetTempTip.setText(getString(R.string.long_click_enter_auto));
				} else {
					isAuto = true;
					btnGetT.setText(getString(R.string.save_temperature));
					tvGetTempTip.setText(getString(R.string.exit_auto_mode));
					temperatureService.startAutoMode();
				}
				return true;
			}
		});

	}
	private void bindService() {

		Intent intent = new Intent(getContext(), TemperatureService.class);
		getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}



	/**
	 * In normal mode this sends the read command, and the reading comes back later as
	 * ACTION_SEND_TEMPERATURE. In auto mode the button acts as "save" and stores the latest
	 * broadcast values instead.
	 */
	private void getTemperature() {
		isAuto = temperatureService.getIsAuto();
		if (!isAuto) {
			if (BleTemperatureApi.getInstance().getConntectState() != BluetoothProfile.STATE_CONNECTED) {
				Toast.makeText(getActivity(),"" + getString(
						R.string.device_disconnect), Toast.LENGTH_SHORT).show();
			} else {
				BleTemperatureApi.getInstance().sendData("AT^TEMP?\r\n");

			}
		} else {
			saveTemperature();
		}
	}

	private void getPower() {
		Log.d("AAA", "getPower");
		BleTemperatureApi.getInstance().sendData("AT^BATT?\r\n");
	}

	/**
	 * Returns true when this click falls within SPACE_TIME ms of the last one, and records the
	 * time either way. For example, clicks at t, t+400 and t+800 return false, true, true.
	 */
	public static synchronized boolean isDoubleClick() {
		long curClickTime = System.currentTimeMillis();
		boolean flag = (curClickTime - lastClickTime) <= SPACE_TIME;
		lastClickTime = curClickTime;
		return flag;
	}

	@Override
	public void initData() {
		// The bind completes asynchronously, so temperatureService stays null until
		// onServiceConnected runs.
		bindService();
		BleTemperatureApi.getInstance().setFindListener(onDeviceFindListener);
		initBLEState();
		initUI();
		initUser();
	}

	private void initUser() {
		// uid is read from preferences and used to look up the user row by id. If no row matches,
		// the name label keeps its previous text.
		uid = SPUtil.getInt(getActivity(), TemperatureConfig.KEY_USER);
		List<User> users = LitePal.where("id=?", uid + "").find(User.class);
		if (users != null && users.size() > 0) {
			tvUserName.setText("" + users.get(0).getName());
		}
		mTimeInterval = SPUtil.getInt(getActivity(), TemperatureConfig.KEY_TIME_INTERVAL);
		isAutoSave = SPUtil.getInt(getActivity(), TemperatureConfig.KEY_AUTO_SAVE);
	}

	/**
	 * Reloads mode and unit from preferences and relabels both. An unknown value leaves the
	 * matching labels as they were.
	 */
	private void initUI() {
		mMode = SPUtil.getInt(getActivity(), "t_mode");
		mUnit = SPUtil.getInt(getActivity(), "t_unit");
		switch (mMode) {
		case TemperatureConfig.MODE_BODY:

			mTvMode.setText(getString(R.string.test_mode_body));
			break;
		case TemperatureConfig.MODE_OBJECT:
			mTvMode.setText(getString(R.string.test_mode_object));
			break;

		default:
			break;
		}
		switch (mUnit) {
		case TemperatureConfig.UNIT_C:
			mTvUnit.setText(getString(R.string.unit_c));
			mTvUnitTip.setText(getString(R.string.unit_c));
			break;
		case TemperatureConfig.UNIT_F:
			mTvUnit.setText(getString(R.string.unit_f));
			mTvUnitTip.setText(getString(R.string.unit_f));
			break;

		default:
			break;
		}
		mTvTemperatureNum.setText(format.format(temperature));
	}

	private BleTemperatureApi.OnDeviceFindListener onDeviceFindListener = new BleTemperatureApi.OnDeviceFindListener() {

		@Override
		public void onFindDevice(List<BluetoothDevice> devices) {
			ProgressDialogUtils.dismissProgressDialog();
			if (devices != null && devices.size() > 0) {
				DevicesDialog dialog = new DevicesDialog(devices);
				dialog.setSelectDeviceListener(new DevicesDialog.OnDeviceSelectDeviceListener() {

					@Override
					public void onSelectDevice(BluetoothDevice device, int position) {
						Toast.makeText(getActivity(),"" + device.getName(), Toast.LENGTH_SHORT).show();
						if (BleTemperatureApi.getInstance().getConntectState() == BluetoothProfile.STATE_CONNECTED) {
							BleTemperatureApi.getInstance().closeDevice();
						}
						BleTemperatureApi.getInstance().connectDevice(device);
					}
				});
				dialog.show(getChildFragmentManager(), "");
			} else {
				MLog.logE("not find temperature device!!");
			}
		}
	};

	/**
	 * Called from setup and from broadcasts, so the label change is posted to the UI thread. In
	 * the connected case the label shows the current device's name through the device_connect
	 * format.
	 */
	private void initBLEState() {

		if (BleTemperatureApi.getInstance().getConntectState() == BluetoothProfile.STATE_CONNECTED) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mTvDeviceState.setText(String.format(getResources().getString(R.string.
							device_connect), BleTemperatureApi.getInstance().getCurDevice().getName()));
				}
			});


		} else {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mTvDeviceState.setText(getString(R.string.to_connect_device));
				}
			});

		}

	}

	/**
	 * Does nothing when no users are stored. Picking an entry saves that user's id and reruns
	 * initUser, so the name label and uid update immediately.
	 */
	private void showUserDialog() {
		final List<User> userList = LitePal.findAll(User.class);
		if (userList == null || userList.size() == 0) {
			return;
		} else {
			final String[] name = new String[userList.size()];
			for (int i = 0; i < userList.size(); i++) {
				name[i] = userList.get(i).getName();
				MLog.logD("" + userList.get(i).toString());
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.select_user));
			builder.setItems(name, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MLog.logD(userList.get(which).toString());
					SPUtil.putInt(getActivity(), TemperatureConfig.KEY_USER, userList.get(which).getId());
					initUser();

				}
			});
			builder.create().show();

		}
	}

	/**
	 * t is the unconverted reading; Fahrenheit is computed only for display, so temperature itself
	 * never changes unit.
	 */
	private void changeUnit(double t) {
		if (mUnit == TemperatureConfig.UNIT_C) {
			mTvTemperatureNum.setText("" + format.format(t));
		} else {
			mTvTemperatureNum.setText("" + format.format(CtoF(t)));
		}
	}

	/**
	 * Skips saving while any of the three readings is 0, which is the case before the first
	 * broadcast. Each value is stored divided by 10.
	 */
	private void saveTemperature() {

		if (mTemperatureO != 0 && mTemperatureB != 0 && mTemperatureE != 0) {
			TRecord tRecord = new TRecord();
			tRecord.setDate(System.currentTimeMillis() + "");
			tRecord.settMode(mMode);
			tRecord.setTemperatureB(mTemperatureB / 10.0);
			tRecord.setTemperatureO(mTemperatureO / 10.0);
			tRecord.setTemperatureE(mTemperatureE / 10.0);
			tRecord.setUserId(uid);
			tRecord.save();
		}
	}

	/**
	 * In a Chinese locale the spoken text comes from the shared temperature field rather than from
	 * t. Otherwise t is split at the dot and each part goes through NumUtil.analyze, so "36.5" is
	 * spoken as its two parts joined by " point " and followed by " degree". A value without a dot
	 * is not spoken.
	 */
	private void playVoice(String t) {
		if (TextUtils.isEmpty(t)) {
			return;
		}
		String language = getResources().getConfiguration().locale.getLanguage();
		if (language.endsWith("zh")) {
			temperatureService.playSound(format.format(temperature) + "度");
		}else {
			if (t.contains(".")) {
				String[] numbers = t.split("\\.");
				Log.d("hello", "" + numbers);
				String zhing = NumUtil.analyze(numbers[0]);
				String xiaoshu = NumUtil.analyze(numbers[1]);
				temperatureService.playSound(zhing + " point " + xiaoshu + " degree");
			}
		}
	}

	/**
	 * The background is reset to green first. In body mode the raw reading is then compared
	 * directly with the stored fever and high thresholds, checking fever first, so a reading above
	 * both turns red and one only above high turns orange.
	 */
	private void showAlarm(int temperatureB) {
		bgAlarm.setBackground(getResources().getDrawable(R.drawable.bg_temperature_num_green));
		if (mMode == TemperatureConfig.MODE_BODY) {
			int high = SPUtil.getInt(getActivity(), TemperatureConfig.KEY_TEMPERATURE_HIGH);
			int fever = SPUtil.getInt(getActivity(), TemperatureConfig.KEY_TEMPERATURE_FEVER);

			if (temperatureB >= fever) {
				BleTemperatureApi.getInstance().playSound(SoundPlayer.DIDIDI);
				bgAlarm.setBackground(getResources().getDrawable(R.drawable.bg_temperature_num_red));
			} else if (temperatureB >= high) {
				BleTemperatureApi.getInstance().playSound(SoundPlayer.DIDIDI);
				bgAlarm.setBackground(getResources().getDrawable(R.drawable.bg_temperature_num_orange));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		isHidden = hidden;
		if (!hidden) {
			initUser();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and released in onPause, so readings are
		// handled only while the fragment is resumed.
		blueToothValueReceiver = new BlueToothValueReceiver();
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(TemperatureService.ACTION_SEND_TEMPERATURE);
		filter.addAction(TemperatureService.ACTION_TEMPERATURE_DEVICE_STATE);
		filter.addAction(TemperatureService.ACTION_SEND_POWER);
		ContextCompat.registerReceiver(getContext(), blueToothValueReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onPause() {
		super.onPause();
		getContext().unregisterReceiver(blueToothValueReceiver);
		blueToothValueReceiver = null;
	}

	/**
	 * 37.0 gives 98.6.
	 */
	private double CtoF(double c){
		return c * 1.8 + 32;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// bound in initData
		getContext().unbindService(conn);
		// the receiver is normally already unregistered in onPause
		if (blueToothValueReceiver != null) {
			getContext().unregisterReceiver(blueToothValueReceiver);
			blueToothValueReceiver = null;
		}
	}

	String val = "";
	/**
	 * Dispatches on the action: adapter state triggers a scan or a label refresh, device state
	 * refreshes the label, power updates the battery text, and temperature updates the display,
	 * saving, voice and alarm.
	 */
	public class BlueToothValueReceiver extends BroadcastReceiver {
		public int DEFAULT_VALUE_BULUETOOTH = 1000;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// If the extra is missing, the default of 1000 matches neither case, so nothing
				// happens.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						DEFAULT_VALUE_BULUETOOTH);
				switch (state) {
				case BluetoothAdapter.STATE_ON:

					ProgressDialogUtils.showProgressDialog(getActivity(),
							getString(R.string.searching_device));
					BleTemperatureApi.getInstance().searchDevice();
					break;
				case BluetoothAdapter.STATE_OFF:

					initBLEState();
					break;

				}

			} else if (action.equals(TemperatureService.ACTION_TEMPERATURE_DEVICE_STATE)) {
				initBLEState();
			} else if (action.equals(TemperatureService.ACTION_SEND_POWER)) {
				// Maps the reported value onto a percentage step by range. For example, 395 falls
				// in 393–399 and gives 70%. A value above 420 matches no branch and keeps the
				// previous val.
				mPower = intent.getIntExtra("Power", 0);
				if (mPower == 420) {
					val = "电量:100%";
				} else if (mPower < 420 && mPower >= 408) {
					val = "电量:90%";
				} else if (mPower < 408 && mPower >= 400) {
					val = "电量:80%";
				} else if (mPower < 400 && mPower >= 393) {
					val = "电量:70%";
				} else if (mPower < 393 && mPower >= 387) {
					val = "电量:60%";
				} else if (mPower < 387 && mPower >= 382) {
					val = "电量:50%";
				} else if (mPower < 382 && mPower >= 379) {
					val = "电量:40%";
				} else if (mPower < 379 && mPower >= 377) {
					val = "电量:30%";
				} else if (mPower < 377 && mPower >= 373) {
					val = "电量:20%";
				} else if (mPower < 373 && mPower >= 370) {
					val = "电量:15%";
				} else if (mPower < 370 && mPower >= 368) {
					val = "电量:10%";
				} else if (mPower < 368 && mPower >= 350) {
					val = "电量:5%";
				} else if (mPower < 350) {
					val = "电量:2%";
				}

				// The battery text is appended after the connected-device label, replacing
				// whatever initBLEState last set.
				mTvDeviceState.setText(String.format(getResources().getString(R.string.
						device_connect), BleTemperatureApi.getInstance().getCurDevice().getName()) + " " +
						val);
			} else if (action.equals(TemperatureService.ACTION_SEND_TEMPERATURE)) {
				mTemperatureE = intent.getIntExtra("TemperatureE", 0);
				mTemperatureB = intent.getIntExtra("TemperatureB", 0);
				mTemperatureO = intent.getIntExtra("TemperatureO", 0);
				// Picks the body or object reading by mode, so 365 becomes 36.5. Any other mode
				// leaves temperature at its previous value.
				if (mMode == TemperatureConfig.MODE_BODY) {
					temperature = mTemperatureB / 10.0;
				} else if (mMode == TemperatureConfig.MODE_OBJECT) {
					temperature = mTemperatureO / 10.0;
				}

				if (mUnit == TemperatureConfig.UNIT_C) {
					mTvTemperatureNum.setText("" + format.format(temperature));
				} else {
					mTvTemperatureNum.setText("" + format.format(CtoF(temperature)));
				}

				// Each reading is saved automatically only outside auto mode and while visible. In
				// auto mode, saving happens through the button instead.
				if (!isAuto && !isHidden) {
					TRecord tRecord = new TRecord();
					tRecord.setDate(System.currentTimeMillis() + "");
					tRecord.settMode(mMode);
					tRecord.setTemperatureB(mTemperatureB / 10.0);
					tRecord.setTemperatureO(mTemperatureO / 10.0);
					tRecord.setTemperatureE(mTemperatureE / 10.0);
					tRecord.setUserId(uid);
					tRecord.save();
					MLog.logD(this.toString() + tRecord.toString());
				}
				// Voice is played only when enabled, outside auto mode and in Celsius.
				if (SPUtil.getInt(getActivity(), TemperatureConfig.KEY_VOICE_TEMPERATURE) == TemperatureConfig.VOICE_TEMPERATURE_ENABLE && !isAuto) {
					if (mUnit == TemperatureConfig.UNIT_C) {

						playVoice(format.format(temperature));
					}
				}

				// The body reading is always passed here; showAlarm itself applies thresholds only
				// in body mode.
				showAlarm(mTemperatureB);
			}
		}
	}

}

/*
 * Connects MainFragment's view fields to views in its inflated layout and clears them again. The
 * constructor looks up each view by id and expected type; Butterknife fails with the quoted field
 * name if a view is missing or of the wrong type. unbind nulls every field and works only once,
 * since a second call throws IllegalStateException.
 */
package com.belvivel.bletemperature.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvivel.bletemperature.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind checks it to detect bindings that were already
   * cleared.
   */
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    target.mTvDeviceState = Utils.findRequiredViewAsType(source, R.id.tv_device_state, "field 'mTvDeviceState'", TextView.class);
    target.mTvTemperatureNum = Utils.findRequiredViewAsType(source, R.id.tv_temperature_num, "field 'mTvTemperatureNum'", TextView.class);
    target.mTvMode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'mTvMode'", TextView.class);
    target.mTvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'mTvUnit'", TextView.class);
    target.mTvUnitTip = Utils.findRequiredViewAsType(source, R.id.tv_unit_text, "field 'mTvUnitTip'", TextView.class);
    target.btnGetT = Utils.findRequiredViewAsType(source, R.id.btn_get, "field 'btnGetT'", AppCompatButton.class);
    target.btnMode = Utils.findRequiredViewAsType(source, R.id.ll_mode, "field 'btnMode'", LinearLayout.class);
    target.btnUnit = Utils.findRequiredViewAsType(source, R.id.ll_unit, "field 'btnUnit'", LinearLayout.class);
    target.btnChangeUser = Utils.findRequiredViewAsType(source, R.id.ll_user, "field 'btnChangeUser'", LinearLayout.class);
    target.bgAlarm = Utils.findRequiredViewAsType(source, R.id.ll_alarm, "field 'bgAlarm'", LinearLayout.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
    target.tvGetTempTip = Utils.findRequiredViewAsType(source, R.id.tv_gettemperature_tip, "field 'tvGetTempTip'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call fails immediately.
    this.target = null;

    target.mTvDeviceState = null;
    target.mTvTemperatureNum = null;
    target.mTvMode = null;
    target.mTvUnit = null;
    target.mTvUnitTip = null;
    target.btnGetT = null;
    target.btnMode = null;
    target.btnUnit = null;
    target.btnChangeUser = null;
    target.bgAlarm = null;
    target.tvUserName = null;
    target.tvGetTempTip = null;
  }
}

/*
 * Connects MeFragment's view fields to the inflated layout and clears them again. The constructor
 * looks up each of the 13 views by id in the given root and assigns it to the matching field.
 * unbind sets the same 13 fields back to null so the fragment stops holding on to those views.
 */
package com.belvivel.bletemperature.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvivel.bletemperature.R;

public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  /**
   * findRequiredViewAsType throws if the id is not found in source or the view is not of the given
   * class. The quoted field name appears in that error message.
   */
  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceMac = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tvDeviceMac'", TextView.class);
    target.tvOwner = Utils.findRequiredViewAsType(source, R.id.tv_ower, "field 'tvOwner'", TextView.class);
    target.mSwitchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'mSwitchSound'", Switch.class);
    target.mSwitchVoiceTemperature = Utils.findRequiredViewAsType(source, R.id.switch_voice, "field 'mSwitchVoiceTemperature'", Switch.class);
    target.mSwitchAutoSave = Utils.findRequiredViewAsType(source, R.id.switch_save, "field 'mSwitchAutoSave'", Switch.class);
    target.btnClearData = Utils.findRequiredViewAsType(source, R.id.ll_clear_data, "field 'btnClearData'", LinearLayout.class);
    target.btnUserManager = Utils.findRequiredViewAsType(source, R.id.ll_user, "field 'btnUserManager'", LinearLayout.class);
    target.btnAlarmSetting = Utils.findRequiredViewAsType(source, R.id.ll_alarm_setting, "field 'btnAlarmSetting'", LinearLayout.class);
    target.btnContineTimeInterval = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'btnContineTimeInterval'", LinearLayout.class);
    target.btnOta = Utils.findRequiredViewAsType(source, R.id.ll_ota, "field 'btnOta'", LinearLayout.class);
    target.tvTimeInterval = Utils.findRequiredViewAsType(source, R.id.tv_continue_time_interval, "field 'tvTimeInterval'", TextView.class);
    target.tvVer = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVer'", TextView.class);
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceName = null;
    target.tvDeviceMac = null;
    target.tvOwner = null;
    target.mSwitchSound = null;
    target.mSwitchVoiceTemperature = null;
    target.mSwitchAutoSave = null;
    target.btnClearData = null;
    target.btnUserManager = null;
    target.btnAlarmSetting = null;
    target.btnContineTimeInterval = null;
    target.btnOta = null;
    target.tvTimeInterval = null;
    target.tvVer = null;
  }
}

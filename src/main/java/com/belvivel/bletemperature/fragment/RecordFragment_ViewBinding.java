/*
 * Connects RecordFragment's five view fields to the inflated layout and clears them again. The
 * constructor looks up each view by id in the root view passed in, and unbind sets all five fields
 * back to null.
 */
package com.belvivel.bletemperature.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.belvivel.bletemperature.R;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  /**
   * Each lookup throws if the id is not found in source or the view is not of the expected class.
   * The quoted field name is used in that error.
   */
  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_simple_article, "field 'mRecyclerView'", RecyclerView.class);
    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.lc_temperature_linechart, "field 'mLineChart'", LineChart.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nsv, "field 'nestedScrollView'", NestedScrollView.class);
    target.btnChangeUser = Utils.findRequiredViewAsType(source, R.id.ll_user, "field 'btnChangeUser'", LinearLayout.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordFragment target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLineChart = null;
    target.nestedScrollView = null;
    target.btnChangeUser = null;
    target.tvUserName = null;
  }
}

/*
 * Shows the temperature history for the selected user as a list and a line chart. initData first
 * reads the user id saved under KEY_USER and shows that user's name, then loads up to 1000 TRecord
 * rows for the id. The rows go newest first into the RecyclerView, and a second query, oldest
 * first, feeds the chart of getTemperatureB values. Choosing a user in the dialog stores the new
 * id and reruns initData. onHiddenChanged also reruns it each time the fragment is shown.
 */
package com.belvivel.bletemperature.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.adapters.ProjectInfoAdapter;
import com.belvivel.bletemperature.base.BaseFragment;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.data.User;
import com.belvivel.bletemperature.utils.MLog;
import com.belvivel.bletemperature.utils.SPUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class RecordFragment extends BaseFragment {
    @BindView(R.id.rv_simple_article) RecyclerView mRecyclerView;
    @BindView(R.id.lc_temperature_linechart) LineChart mLineChart;
    @BindView(R.id.nsv) NestedScrollView nestedScrollView;
    @BindView(R.id.ll_user) LinearLayout btnChangeUser;
    @BindView(R.id.tv_username) TextView tvUserName;
    /**
     * recordList holds rows newest first for the list, and recordListLineChart holds rows oldest
     * first for the chart.
     */
    List<TRecord> recordList, recordListLineChart;
    private ProjectInfoAdapter infoAdapter;
    /**
     * Starts at User.DEFAULT_UID; initUser overwrites it with the stored id on every initData.
     */
    private int uid = User.DEFAULT_UID;

    public static RecordFragment create() {
        return new RecordFragment();
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override public void initView(View view) {
        btnChangeUser.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showUserDialog();
            }
        });
    }

    private void initUser() {
        uid = SPUtil.getInt(getActivity(),TemperatureConfig.KEY_USER);
        List<User> users = LitePal.where("id=?",uid+"").find(User.class);
        // If no User row has this id, the name label keeps whatever text it had before.
        if(users!=null&&users.size()>0){
            tvUserName.setText(users.get(0).getName()+"");
        }
    }

    private void getRecordByUid(int uid) {
        // Sorting descending and limiting to 1000 keeps at most the 1000 most recent rows for this
        // user.
        recordList = LitePal.where("userId=?",uid+"").order("date desc").limit(1000).find(TRecord.class);
        MLog.logD("initData:recordList  --->" + recordList.size());
        // With no rows, the whole scroll view is hidden, and the chart inside it is never rebuilt.
        if (recordList != null && recordList.size() != 0) {
            nestedScrollView.setVisibility(View.VISIBLE);
            //数据
            infoAdapter = new ProjectInfoAdapter();
            infoAdapter.setEnableLoadMore(false);
            //添加分隔线
            if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
            mRecyclerView.setAdapter(infoAdapter);
            infoAdapter.setNewData(recordList);
            //图表
            initLineChart(uid);
        } else {
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    private void showUserDialog() {
        final List<User> userList = LitePal.findAll(User.class);
        // With no users stored, the dialog is not shown.
        if (userList == null || userList.size() == 0) {
            return;
        }
        String[] usernames = new String[userList.size()];
        for (int i = 0; i < userList.size(); i++) {
            usernames[i] = userList.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_user));
        builder.setItems(usernames, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The index from the dialog lines up with userList because usernames was filled in
                // the same order. initData then reloads the name and records for the new id.
                SPUtil.putInt(getActivity(),TemperatureConfig.KEY_USER,userList.get(which).getId());
                initData();
            }
        });
        builder.create().show();
    }

    @Override public void initData() {
        initUser();
        getRecordByUid(uid);
    }

    /**
     * Formats chart point labels to one decimal place with a degree sign. For example, 36.57f
     * gives "36.6℃".
     */
    ValueFormatter valueFormatter = new ValueFormatter() {
        private DecimalFormat mFormat;
        @Override
        public String getFormattedValue(float value) {
            mFormat = new DecimalFormat("0.0");
            return mFormat.format(value) + "℃";
        }
    };

    private void initLineChart(int uid) {
        // Ascending order makes x index 0 the oldest reading. The limit keeps the first 1000 rows
        // by date.
        recordListLineChart = LitePal.where("userId=?",uid+"").order("date asc").limit(1000).find(TRecord.class);
        if(recordListLineChart==null||recordListLineChart.size()==0){
            return;
        }
        int showCount = recordListLineChart.size();
        MLog.logD("showCount:" + showCount);
        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < showCount; i++) {
            // turn your data into Entry objects
            entries.add(new Entry(i, (float) recordListLineChart.get(i).getTemperatureB()));
        }
        LineDataSet dataSet = new LineDataSet(entries, "");// add entries to dataset
        LineData data = new LineData(dataSet);
        mLineChart.setData(data);
        mLineChart.setTouchEnabled(false);
        mLineChart.setBackgroundColor(0x30000000);
        mLineChart.getXAxis().setDrawGridLines(false);
        mLineChart.getAxisLeft().setDrawGridLines(false);
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setText("这是修改那串英文的方法");
        mLineChart.getDescription().setTextSize(25);
        mLineChart.getDescription().setTextColor(Color.parseColor("#BB0091EA"));
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawGridLines(false);//表格线

        xAxis.setDrawLabels(false); //设置标签X
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineWidth(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend legend = mLineChart.getLegend();  //得到比例图标
        legend.setForm(Legend.LegendForm.NONE);   //显示方式
        legend.setTextColor(Color.WHITE);

        // The x axis runs from 0 to showCount. For example, 5 points sit at x 0 to 4 inside an
        // axis that ends at 5.
        xAxis.setAxisMaximum(showCount);//X轴最大宽度
        xAxis.setAxisMinimum(0);//X轴最小宽度
        xAxis.setLabelCount(showCount, false);//X轴上数值标签和网格数量
        //左侧Y轴
        YAxis yAxisLeft = mLineChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisLineColor(Color.WHITE);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setAxisLineWidth(1);
        yAxisLeft.setLabelCount(10, false);// 左侧Y轴上数值标签
        // The left axis is fixed at 25 to 45 whatever the data holds.
        yAxisLeft.setAxisMaximum(45.0f);
        yAxisLeft.setAxisMinimum(25.0f);
        YAxis yAxisRight = mLineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);//修改样式，贝塞尔曲线
        dataSet.setColor(Color.parseColor("#BB91EA"));//折线颜色
        dataSet.setLineWidth(2f);//折线宽度
        dataSet.setDrawCircleHole(false);//设置曲线值的圆点是实心还是空心
        dataSet.setCircleHoleRadius(0);
        dataSet.setCircleColor(Color.parseColor("#000091EA"));//折线节点圆圈颜色
        dataSet.setCircleRadius(0);//折线圆点尺寸

        dataSet.setValueTextColor(Color.WHITE);//数值文字颜色
        dataSet.setValueFormatter(valueFormatter);
        // Under 20 points, each value is printed above it and the circles get a visible color.
        // From 20 points up, values are hidden and the circle color has alpha 00, so the circles
        // are fully transparent.
        if (showCount < 20) {
            dataSet.setCircleColor(Color.parseColor("#BB0091EA"));
            dataSet.setDrawValues(true);
        } else {
            dataSet.setCircleColor(Color.parseColor("#000091EA"));
            dataSet.setDrawValues(false);
        }

        // The chart is told its data changed, then invalidated so it redraws with the new set and
        // styling.
        mLineChart.notifyDataSetChanged();
        mLineChart.invalidate(); // refresh
    }

    @Override public void onHiddenChanged(boolean hidden) {
        Log.d("hello", "hidden:" + hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

}

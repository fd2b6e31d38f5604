/*
 * Binds each temperature record to one list row. It shows the record's date as a formatted time
 * and sets a horizontal bar from the body temperature. It then picks the mode label and the
 * reading to display from the record's mode.
 */
package com.belvivel.bletemperature.adapters;

import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.data.TRecord;
import com.belvivel.bletemperature.utils.TimeUtils;

public class ProjectInfoAdapter extends BaseQuickAdapter<TRecord, BaseViewHolder> {

    public ProjectInfoAdapter() {
        super(R.layout.item_temperature_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, TRecord item) {
        helper.setText(R.id.tv_time,""+ TimeUtils.switchTime(Long.valueOf(item.getDate())));
        ProgressBar progressBar = helper.getView(R.id.progress_bar_h);
        // The bar works in tenths of a degree: a body temperature of 36.64 gives 366.4, which
        // rounds to 366. The object temperature never moves the bar.
        progressBar.setProgress((int) Math.round(item.getTemperatureB()*10));
        // A mode other than object or body leaves the type and reading text as they were.
        if(item.gettMode() == TemperatureConfig.MODE_OBJECT){
            helper.setText(R.id.tv_type,mContext.getString(R.string.test_mode_object));
            helper.setText(R.id.tv_temperature_num, item.getTemperatureO()+ "\u00b0C");
        }else if(item.gettMode() == TemperatureConfig.MODE_BODY){
            helper.setText(R.id.tv_type,mContext.getString(R.string.test_mode_body));
            helper.setText(R.id.tv_temperature_num, item.getTemperatureB()+ "\u00b0C");
        }
    }
}

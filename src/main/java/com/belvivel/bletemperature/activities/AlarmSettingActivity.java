/*
 * Shows the stored thresholds divided by ten. On save it writes each edited value back multiplied
 * by ten and rounded, then closes.
 */
package com.belvivel.bletemperature.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvivel.bletemperature.R;
import com.belvivel.bletemperature.app.TemperatureConfig;
import com.belvivel.bletemperature.base.BaseActivity;
import com.belvivel.bletemperature.utils.MLog;
import com.belvivel.bletemperature.utils.SPUtil;

/**
 * Edits the high and fever thresholds in °C; they are stored in tenths, as readings arrive.
 */
public class AlarmSettingActivity extends BaseActivity {
    private EditText etHigh, etFever;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlarmSettingActivity.class));
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_alarm_setting;
    }

    @Override
    public void initView() {
        etHigh = findViewById(R.id.et_high);
        etFever = findViewById(R.id.et_fever);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is saved on its own, so a field that does not parse leaves the other
                // field's save and the finish untouched.
                save(etHigh, TemperatureConfig.KEY_TEMPERATURE_HIGH);
                save(etFever, TemperatureConfig.KEY_TEMPERATURE_FEVER);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Dividing by 10.0 keeps the tenth: a stored 373 shows as "37.3", where integer division
        // would give 37.
        etHigh.setText(String.valueOf(SPUtil.getInt(this, TemperatureConfig.KEY_TEMPERATURE_HIGH) / 10.0));
        etFever.setText(String.valueOf(SPUtil.getInt(this, TemperatureConfig.KEY_TEMPERATURE_FEVER) / 10.0));
    }

    private void save(EditText editText, String key) {
        try {
            // Rounding rather than casting keeps binary fraction error from dropping a tenth. For
            // example, "37.25" gives 372.5, which rounds to 373.
            SPUtil.putInt(this, key, (int) Math.round(Double.parseDouble(editText.getText().toString()) * 10));
        } catch (NumberFormatException e) {
            // a field that does not parse keeps its threshold
            MLog.logE("not a temperature: " + editText.getText());
        }
    }
}

// Stand-in for MPAndroidChart 3.x (served by no registry reachable here):
// turns a value into the text drawn beside its point.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}

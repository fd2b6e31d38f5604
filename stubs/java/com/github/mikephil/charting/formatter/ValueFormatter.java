// Stand-in for MPAndroidChart 3.x (served by no registry reachable here):
// turns a value into the text drawn beside its point.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}

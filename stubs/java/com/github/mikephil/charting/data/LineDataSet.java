// Stand-in for MPAndroidChart 3.x (served by no registry reachable here):
// one line: its points and how they are drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LineDataSet {
    public enum Mode { CUBIC_BEZIER }

    private final List<Entry> values;
    private final String label;
    public Mode mode;
    public int color = 0xFF000000;
    public float lineWidth = 1f;
    public boolean drawCircleHole = true;
    public float circleHoleRadius;
    public int circleColor = 0xFF000000;
    public float circleRadius = 4f;
    public int valueTextColor = 0xFF000000;
    public ValueFormatter valueFormatter;
    public boolean drawValues = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /**
     * Only stored: the stub chart never draws a hole, while MPAndroidChart draws one by default.
     */
    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}

// Stand-in for MPAndroidChart 3.x (served by no registry reachable here):
// a plain chart view that keeps the data and settings it is given and draws each data set's
// entries as a line, scaled to the axes' ranges.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean touchEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Only requests a new layout in this stub, while MPAndroidChart recomputes the data's ranges
     * here.
     */
    public void notifyDataSetChanged() {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) {
                continue;
            }
            float xMin = xAxis.getAxisMinimum(values.get(0).getX());
            float xMax = xAxis.getAxisMaximum(values.get(values.size() - 1).getX());
            // With no limit set on the left axis, the range is 0 to 50 in this stub, where
            // MPAndroidChart works the range out from the data.
            float yMin = axisLeft.getAxisMinimum(0f), yMax = axisLeft.getAxisMaximum(50f);
            Path path = new Path();
            float[] xs = new float[values.size()], ys = new float[values.size()];
            for (int i = 0; i < values.size(); i++) {
                xs[i] = getWidth() * (values.get(i).getX() - xMin) / Math.max(1e-6f, xMax - xMin);
                ys[i] = getHeight() * (1 - (values.get(i).getY() - yMin) / Math.max(1e-6f, yMax - yMin));
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    // Every set is joined with straight segments whatever its mode, whereas
                    // MPAndroidChart draws CUBIC_BEZIER sets as curves.
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(10 * density);
            for (int i = 0; i < values.size(); i++) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(xs[i], ys[i], set.circleRadius * density, paint);
                if (set.drawValues && set.valueFormatter != null) {
                    paint.setColor(set.valueTextColor);
                    canvas.drawText(set.valueFormatter.getFormattedValue(values.get(i).getY()), xs[i], ys[i] - 4 * density, paint);
                }
            }
        }
    }
}

// Stand-in for MPAndroidChart 3.x (served by no registry reachable here):
// a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

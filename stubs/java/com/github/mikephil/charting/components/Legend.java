// Stand-in for MPAndroidChart 3.x (served by no registry reachable here):
// the legend and the form of its keys.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}

// Stand-in for the chart library's YAxis: keeps the label count, value formatter and top space
// that LineChart uses to draw its labels (outside the chart).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private int mLabelCount = 6;
    private ValueFormatter mValueFormatter;
    private float mSpaceTop = 10f;

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Room above the highest value, in percent of it. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}

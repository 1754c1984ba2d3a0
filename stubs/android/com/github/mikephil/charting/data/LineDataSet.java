// Stand-in for the chart library's LineDataSet: entries of one line with the styling LineChart draws.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet {

    private int mCircleColor = Color.GRAY;
    private float mLineWidth = 1f;
    private float mCircleSize = 8f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }

    /**
     * Ignored in this stub, where each circle is drawn solid; the library's LineDataSet by default
     * draws a hole in the middle of each circle.
     */
    public void setDrawCircleHole(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }
}

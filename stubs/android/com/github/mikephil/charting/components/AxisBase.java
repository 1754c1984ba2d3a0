// Stand-in for the chart library's axis base: keeps the label text size that LineChart draws with.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class AxisBase {

    private float mTextSize = 10f;

    public void setTypeface(Typeface typeface) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}

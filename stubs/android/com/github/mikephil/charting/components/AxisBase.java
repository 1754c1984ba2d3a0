// Stand-in for the chart library's axis base: keeps the styling the app sets on an axis.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class AxisBase {

    private Typeface mTypeface;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private float mTextSize = 10f;

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}

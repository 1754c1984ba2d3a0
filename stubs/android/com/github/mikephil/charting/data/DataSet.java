// Stand-in for the chart library's data set base: a labelled list of entries with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet {

    private final List<Entry> mYVals;
    private final String mLabel;
    private List<Integer> mColors = Collections.singletonList(Color.GRAY);

    public DataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = new ArrayList<>(colors);
    }

    /** Colour of the entry at this index (the colours repeat). */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /** The values are drawn with PieData's text settings; LineChart draws none. */
    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }
}

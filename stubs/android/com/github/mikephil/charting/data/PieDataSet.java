// Stand-in for the chart library's PieDataSet: the slice values and their colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
    }

    public void setSelectionShift(float shift) {
    }
}

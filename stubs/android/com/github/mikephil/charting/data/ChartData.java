// Stand-in for the chart library's chart data base: the x labels and the data sets drawn over them.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<T extends DataSet> {

    private final List<String> mXVals;
    private final List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }
}

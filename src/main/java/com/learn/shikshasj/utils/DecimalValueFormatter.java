/*
 * Formats chart values with one decimal place and digit grouping; for example, 1234.56f becomes
 * "1,234.6", with separators following the default locale.
 */
package com.learn.shikshasj.utils;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public DecimalValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}

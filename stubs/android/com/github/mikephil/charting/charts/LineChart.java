// Stand-in for the chart library's LineChart: keeps the LineData it is given and draws each data set as a
// plain polyline (x = index among the x labels, y = value), with the left axis labels; no registry here serves the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis is kept only so callers can configure it; this stub never draws it, while the
     * library's LineChart shows a right axis by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * This stub draws only the grid background, the bottom axis line, the left-axis labels and
     * each line with its circles; the library's LineChart by default also draws the x-axis labels,
     * grid lines and a legend.
     */
    @Override
    protected void drawChart(Canvas canvas, int w, int h) {
        float density = getResources().getDisplayMetrics().density;
        float pad = 40 * density;
        float yMax = 1f;
        for (LineDataSet set : mData.getDataSets())
            for (Entry e : set.getYVals()) yMax = Math.max(yMax, e.getVal());
        yMax *= 1f + mAxisLeft.getSpaceTop() / 100f;
        float xSteps = Math.max(1, mData.getXVals().size() - 1);
        float plotW = w - 2 * pad, plotH = h - 2 * pad;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mDrawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(pad, pad, w - pad, h - pad, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(mAxisLeft.getTextSize() * density);
        canvas.drawLine(pad, h - pad, w - pad, h - pad, paint);
        int labels = Math.max(2, mAxisLeft.getLabelCount());
        for (int i = 0; i < labels; i++) {
            float v = yMax * i / (labels - 1);
            String text = mAxisLeft.getValueFormatter() != null
                    ? mAxisLeft.getValueFormatter().getFormattedValue(v) : String.valueOf(v);
            canvas.drawText(text, 2, h - pad - v / yMax * plotH, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            int shown = (int) Math.ceil(entries.size() * mPhase);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < shown; i++) {
                float x = pad + entries.get(i).getXIndex() / xSteps * plotW;
                float y = h - pad - entries.get(i).getVal() / yMax * plotH;
                paint.setStrokeWidth(set.getLineWidth() * density);
                paint.setColor(set.getColor(0));
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize() * density / 2, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}

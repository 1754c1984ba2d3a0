// Stand-in for the chart library's PieChart: keeps the PieData it is given and draws plain arc slices (a ring
// when the hole is on), the slice values through the data's formatter and the centre text; no registry here serves the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private String mCenterText = "";
    private Typeface mCenterTextTypeface;
    private boolean mDrawCenterText = true;
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private boolean mHoleTransparent;
    private float mHoleRadius = 50f;
    private float mRotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
        mHoleTransparent = transparent;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /**
     * Ignored in this stub, which draws no transparent circle around the hole; the library draws
     * one. The same holds for the next two setters.
     */
    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * Ignored here, since this stub handles no touch; the library lets the user turn the chart by
     * dragging when rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Only the slice values and the centre text are drawn; the library's PieChart by default also
     * writes each slice's x label and draws a legend.
     */
    @Override
    protected void drawChart(Canvas canvas, int w, int h) {
        PieDataSet set = mData.getDataSet();
        float total = 0;
        for (Entry e : set.getYVals()) total += e.getVal();
        float radius = Math.min(w, h) / 2f * 0.9f, cx = w / 2f, cy = h / 2f;
        // With a hole the slices are thick arcs, so the middle stays see-through (or white when not transparent).
        float ring = mDrawHole ? radius * (1 - mHoleRadius / 100f) : radius;
        float mid = radius - ring / 2;
        RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(mData.getValueTextColor());
        text.setTextSize(mData.getValueTextSize() * getResources().getDisplayMetrics().density);
        text.setTypeface(mData.getValueTypeface());
        paint.setStyle(mDrawHole ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(ring);

        float angle = mRotationAngle;
        for (int i = 0; i < set.getYVals().size() && total > 0; i++) {
            float value = set.getYVals().get(i).getVal();
            float sweep = value / total * 360f * mPhase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, !mDrawHole, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float shown = mUsePercentValues ? value / total * 100f : value;
            String label = mData.getValueFormatter() != null
                    ? mData.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
            float r = mDrawHole ? mid : radius * 0.6f;
            canvas.drawText(label, cx + (float) Math.cos(middle) * r, cy + (float) Math.sin(middle) * r, text);
            angle += sweep;
        }
        if (mDrawHole && !mHoleTransparent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius - ring, paint);
        }
        if (mDrawCenterText && mCenterText != null) {
            text.setColor(Color.DKGRAY);
            text.setTypeface(mCenterTextTypeface);
            canvas.drawText(mCenterText, cx, cy, text);
        }
    }
}

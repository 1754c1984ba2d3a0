// Stand-in for the chart library's common chart base (no registry here serves the library): a plain View that
// keeps the data and legend it is given, runs a 0..1 draw animation and saves its picture to the gallery.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.OutputStream;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    /** Share of the chart drawn so far (0..1), moved by animateX / animateY. */
    protected float mPhase = 1f;
    private final Legend mLegend = new Legend();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void highlightValues(Highlight[] highlights) {
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void animateX(int durationMillis) {
        runPhase(durationMillis, new LinearInterpolator());
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        runPhase(durationMillis, easing.interpolator);
    }

    private void runPhase(int durationMillis, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            mPhase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null) drawChart(canvas, getWidth(), getHeight());
    }

    /** Draws the data into a w x h area of the canvas. */
    protected abstract void drawChart(Canvas canvas, int w, int h);

    /**
     * Draws the chart into a bitmap (the view's size, or 800x600 before layout) and stores it as a JPEG
     * named fileName in the device's image collection. Returns whether it was written.
     */
    public boolean saveToGallery(String fileName, int quality) {
        int w = getWidth() > 0 ? getWidth() : 800;
        int h = getHeight() > 0 ? getHeight() : 600;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (mData != null) drawChart(canvas, w, h);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = getContext().getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return false;
            try (OutputStream out = resolver.openOutputStream(uri)) {
                return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}

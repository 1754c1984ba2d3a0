/*
 * Builds one TextView tab per adapter page inside an inner LinearLayout and keeps it in step with
 * a ViewPager through a page-change listener. The listener hands the page index and scroll
 * fraction to the strip, which marks that tab selected and redraws; onDraw then slides the
 * indicator between the current and next tab by that fraction. Call setDistributeEvenly before
 * setViewPager, since each tab's layout is fixed as it is added, and set a colorizer before the
 * strip draws, since onDraw reads every colour from it.
 */
package com.learn.shikshasj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of tab titles for a ViewPager: one tab per page title, a tap selects the page,
 * and an indicator under the current tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the indicator and divider colours of each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The guard skips pages that have no tab, e.g. if the adapter gained pages after
                // the tabs were built.
                if (position < tabStrip.getChildCount()) {
                    tabStrip.setPosition(position, positionOffset);
                    View tab = tabStrip.getChildAt(position);
                    // Moves the strip by the same fraction of the tab's width as the page; a
                    // 120-pixel tab at left 240 with offset 0.5 gives scroll x 300.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.setPosition(position, 0f);
            }
        });

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(16);
        // Tabs are appended, not replaced, so calling setViewPager twice adds a second set of tabs
        // and a second listener.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            TypedValue background = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
            tab.setBackgroundResource(background.resourceId);
            tab.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip's width;
                // otherwise each tab takes its own text width.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                tabStrip.addView(tab);
            }
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
        }
        tabStrip.setPosition(viewPager.getCurrentItem(), 0f);
    }

    private int dp(int value) {
        // Multiplies by display density and truncates toward zero, e.g. 3 dp at density 1.5 gives
        // 4 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The row of tabs; draws the dividers between tabs and the indicator under the selected one.
     */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so this turns on the drawing of dividers and
            // indicator.
            setWillNotDraw(false);
        }

        void setPosition(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            int height = getHeight();
            // At least 1 pixel, so dividers stay visible where 1 dp truncates to 0, e.g. at
            // density 0.75.
            int dividerWidth = Math.max(1, dp(1));
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawRect(child.getRight() - dividerWidth / 2f, height / 4f,
                        child.getRight() + dividerWidth / 2f, height * 3 / 4f, paint);
            }

            // Clamping keeps the index in range when selectedPosition passes the last tab, e.g.
            // position 5 with 3 tabs draws under tab 2.
            View selected = getChildAt(Math.min(selectedPosition, childCount - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            // While scrolling toward the next page, both edges move linearly between the two tabs;
            // offset 0.25 from left 0 toward left 100 gives left 25.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - dp(3), right, height, paint);
        }
    }
}

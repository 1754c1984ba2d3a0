/*
 * Watches each touch gesture in the intercept hook without taking it from the children. It records
 * where the finger went down and marks a move once the pointer strays past a one-dp threshold on
 * either axis. On release it calls performClick unless a move was marked. The return value always
 * comes from the superclass.
 */
package com.learn.shikshasj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Performs a click on the container when a touch ends without moving,
 * while still letting the children receive the touch events.
 */
public class AnswerContainerRelativeLayout extends RelativeLayout {
    /**
     * Density is pixels per dp, so this is a one-dp threshold in pixels, for example 3.0 on a
     * density-3 screen.
     */
    private final float MOVE_THRESHOLD_DP = getResources().getDisplayMetrics().density;

    private float mDownPosX;
    private float mDownPosY;
    private boolean mMoveOccurred;

    public AnswerContainerRelativeLayout(Context context) {
        super(context);
    }

    public AnswerContainerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerContainerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Reset on every down so a drag in an earlier gesture cannot suppress this
                // gesture's click.
                mMoveOccurred = false;
                mDownPosX = event.getX();
                mDownPosY = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float currX = event.getX();
                final float currY = event.getY();
                // Either axis alone is enough: with a threshold of 3, a horizontal drift of 4 px
                // marks a move even if Y is unchanged.
                if (Math.abs(currX - mDownPosX) > MOVE_THRESHOLD_DP || Math.abs(currY - mDownPosY) > MOVE_THRESHOLD_DP)
                    mMoveOccurred = true;
            } break;

            case MotionEvent.ACTION_UP: {
                if (! mMoveOccurred)
                    performClick();
            } break;

            default: {
                break;
            }
        }

        // Deferring to the superclass keeps events flowing to the children.
        return super.onInterceptTouchEvent(event);
    }

}

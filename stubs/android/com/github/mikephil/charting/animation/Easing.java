// Stand-in for the chart library's Easing: the easing curve the app animates its pie chart with.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad(t -> t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t));

        public final TimeInterpolator interpolator;

        EasingOption(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }
    }
}

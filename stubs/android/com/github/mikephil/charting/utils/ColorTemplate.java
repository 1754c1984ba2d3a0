// Stand-in for the chart library's ColorTemplate: the colour set the app picks line colours from (own values).
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA
    };
}

// Stand-in for the chart library's Legend; the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition { RIGHT_OF_CHART }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}

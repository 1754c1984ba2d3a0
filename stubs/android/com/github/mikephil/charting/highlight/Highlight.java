// Stand-in for the chart library's Highlight (a highlighted value); the app only passes none, so it carries nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}

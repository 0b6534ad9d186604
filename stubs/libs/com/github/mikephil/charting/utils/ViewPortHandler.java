/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.utils;

import android.view.View;

public class ViewPortHandler {
    private final View chart;

    public ViewPortHandler(View chart) {
        this.chart = chart;
    }

    public float getChartHeight() {
        return chart.getHeight();
    }

    /** Scrolls the chart so that the given point is in view. */
    public void centerViewPort(float[] point, View view) {
        view.scrollTo(0, (int) -point[1]);
    }
}

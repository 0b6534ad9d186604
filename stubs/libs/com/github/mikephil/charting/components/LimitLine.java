/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float limit;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }
}

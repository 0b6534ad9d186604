/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) { }
}

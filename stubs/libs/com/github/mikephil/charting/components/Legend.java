/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendForm { NONE, SQUARE, CIRCLE, LINE }

    /**
     * All these setters are ignored here; MPAndroidChart's legend uses them for its layout.
     */
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { }
    public void setVerticalAlignment(LegendVerticalAlignment value) { }
    public void setOrientation(LegendOrientation value) { }
    public void setDrawInside(boolean value) { }
    public void setMaxSizePercent(float value) { }
    public void setForm(LegendForm value) { }
    public void setFormSize(float value) { }
    public void setXEntrySpace(float value) { }
}

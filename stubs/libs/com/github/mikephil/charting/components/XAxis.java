/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private IAxisValueFormatter formatter;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return formatter;
    }

    /**
     * Both are ignored here, while MPAndroidChart moves or unclips the axis labels.
     */
    public void setAvoidFirstLastClipping(boolean enabled) { }
    public void setPosition(XAxisPosition position) { }
}

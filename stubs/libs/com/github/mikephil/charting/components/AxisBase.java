/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {
    protected final List<LimitLine> limitLines = new ArrayList<>();

    /**
     * These setters store nothing in this stub, unlike MPAndroidChart, where they change how the
     * axis is drawn.
     */
    public void setEnabled(boolean enabled) { }
    public void setTextSize(float size) { }
    public void setDrawGridLines(boolean enabled) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void setGranularity(float granularity) { }
    public void setGranularityEnabled(boolean enabled) { }
    public void setLabelCount(int count) { }
    public void setAxisMinimum(float min) { }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}

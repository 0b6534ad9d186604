/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    /**
     * Starts empty in this stub, so bars fall back to gray; MPAndroidChart's data sets begin with
     * one default color.
     */
    private List<Integer> colors = new ArrayList<>();
    private IValueFormatter formatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() { return entries.size(); }
    public BarEntry getEntryForIndex(int i) { return entries.get(i); }
    public void setLabel(String label) { }
    public void setStackLabels(String[] labels) { }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public IValueFormatter getValueFormatter() { return formatter; }
    public void setValueFormatter(IValueFormatter formatter) { this.formatter = formatter; }
    public void setValueTextSize(float size) { }
    public void setDrawIcons(boolean enabled) { }
}

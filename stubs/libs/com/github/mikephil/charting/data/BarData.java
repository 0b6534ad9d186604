/* Stand-in for MPAndroidChart v3.0.x (not served by any registry): see charts/HorizontalBarChart. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<BarDataSet> sets = new ArrayList<>();

    public void addDataSet(BarDataSet set) {
        sets.add(set);
    }

    public List<BarDataSet> getDataSets() {
        return sets;
    }

    public void setValueTextSize(float size) { }
}

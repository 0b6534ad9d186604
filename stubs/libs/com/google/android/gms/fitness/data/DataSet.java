/* Stand-in for Google Fit's DataSet (see Fitness). */
package com.google.android.gms.fitness.data;

import java.util.List;

/**
 * Points only; Google Fit's DataSet also carries a data source and type.
 */
public class DataSet {
    private final List<DataPoint> points;

    public DataSet(List<DataPoint> points) {
        this.points = points;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}

/* Stand-in for Google Fit's DataPoint (see Fitness): one value of one data type over a time span. */
package com.google.android.gms.fitness.data;

public class DataPoint {
    public final DataType type;
    public final String activity;
    public final long start;
    public final long end;
    public final double value;

    public DataPoint(DataType type, String activity, long start, long end, double value) {
        this.type = type;
        this.activity = activity;
        this.start = start;
        this.end = end;
        this.value = value;
    }

    public Value getValue(Field field) {
        return new Value(value, field.whole);
    }
}

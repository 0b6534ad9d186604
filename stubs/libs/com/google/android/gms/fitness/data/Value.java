/* Stand-in for Google Fit's Value (see Fitness). */
package com.google.android.gms.fitness.data;

public class Value {
    private final double value;
    private final boolean whole;

    Value(double value, boolean whole) {
        this.value = value;
        this.whole = whole;
    }

    @Override
    public String toString() {
        return whole ? Long.toString(Math.round(value)) : Float.toString((float) value);
    }
}

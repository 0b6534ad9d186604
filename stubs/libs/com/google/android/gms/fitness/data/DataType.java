/* Stand-in for Google Fit's DataType (see Fitness). An AGGREGATE_ type sums its TYPE_ type's field. */
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType(Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType(Field.FIELD_STEPS);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType(Field.FIELD_CALORIES);
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType(Field.FIELD_CALORIES);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType(Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType(Field.FIELD_DISTANCE);
    public static final DataType TYPE_MOVE_MINUTES = new DataType(Field.FIELD_DURATION);
    public static final DataType AGGREGATE_MOVE_MINUTES = new DataType(Field.FIELD_DURATION);
    /**
     * Given a duration field in this stub, while Google Fit's sleep segment type holds the sleep
     * stage.
     */
    public static final DataType TYPE_SLEEP_SEGMENT = new DataType(Field.FIELD_DURATION);

    final Field field;

    private DataType(Field field) {
        this.field = field;
    }
}

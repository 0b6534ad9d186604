/* Stand-in for Google Fit's Bucket (see Fitness): the aggregate of one time span or activity. */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class Bucket {
    private final String activity;
    private final DataSet dataSet;

    public Bucket(String activity, DataSet dataSet) {
        this.activity = activity;
        this.dataSet = dataSet;
    }

    /** The activity's name, the same String instance as the one recorded. */
    public String getActivity() {
        return activity;
    }

    public List<DataSet> getDataSets() {
        return Collections.singletonList(dataSet);
    }
}

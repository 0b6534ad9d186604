/*
 * Stand-in for Google Fit's DataReadRequest (see Fitness). It sums the data points of one type in
 * its time range into buckets: by time (consecutive spans), by activity segment (each run of one
 * activity) or by activity type (one bucket per activity).
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private static final int BY_TIME = 0, BY_SEGMENT = 1, BY_TYPE = 2;

    private DataType input, output;
    private long start, end, span;
    private int bucketing;

    public static class Builder {
        private final DataReadRequest r = new DataReadRequest();

        /**
         * A second call replaces the first pair in this stub; Google Fit's builder adds each pair
         * to the request.
         */
        public Builder aggregate(DataType input, DataType output) {
            r.input = input;
            r.output = output;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            r.start = unit.toMillis(start);
            r.end = unit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            r.bucketing = BY_TIME;
            r.span = unit.toMillis(duration);
            return this;
        }

        /**
         * Both activity bucketings ignore minDuration here; Google Fit leaves out activity spans
         * shorter than it.
         */
        public Builder bucketByActivitySegment(int minDuration, TimeUnit unit) {
            r.bucketing = BY_SEGMENT;
            return this;
        }

        public Builder bucketByActivityType(int minDuration, TimeUnit unit) {
            r.bucketing = BY_TYPE;
            return this;
        }

        /**
         * Returns the request unchecked in this stub; Google Fit's builder throws when no valid
         * time range is set.
         */
        public DataReadRequest build() {
            return r;
        }
    }

    /** The response to this request over the store's points. */
    public DataReadResponse aggregate(List<DataPoint> store) {
        List<DataPoint> points = new ArrayList<>();
        for (DataPoint p : store)
            if (p.type == input && p.start >= start && p.start < end) points.add(p);
        points.sort((a, b) -> Long.compare(a.start, b.start));
        Map<String, List<DataPoint>> groups = new LinkedHashMap<>();
        if (bucketing == BY_TIME) {
            for (long t = start; t < end; t += span) groups.put(Long.toString(t), new ArrayList<>());
            for (DataPoint p : points) groups.get(Long.toString(start + (p.start - start) / span * span)).add(p);
        } else {
            String last = null;
            for (DataPoint p : points) {
                String key = bucketing == BY_TYPE ? p.activity : (p.activity.equals(last) ? Integer.toString(groups.size() - 1) : Integer.toString(groups.size()));
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
                last = p.activity;
            }
        }
        List<Bucket> buckets = new ArrayList<>();
        for (List<DataPoint> group : groups.values()) {
            String activity = group.isEmpty() ? "unknown" : group.get(0).activity;
            double sum = 0;
            for (DataPoint p : group) sum += p.value;
            List<DataPoint> total = group.isEmpty() ? Collections.emptyList()
                    : Collections.singletonList(new DataPoint(output, activity, group.get(0).start, group.get(group.size() - 1).end, sum));
            buckets.add(new Bucket(activity, new DataSet(total)));
        }
        return new DataReadResponse(buckets);
    }
}

/* Stand-in for Google Fit's Session (see Fitness): a sleep session. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Only a span; Google Fit's Session also has name, activity.
 */
public class Session {
    private final long start;
    private final long end;

    public Session(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }
}

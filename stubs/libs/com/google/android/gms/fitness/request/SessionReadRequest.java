/* Stand-in for Google Fit's SessionReadRequest (see Fitness): the sleep sessions that overlap an interval. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.result.SessionReadResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionReadRequest {
    private long start, end;

    public static class Builder {
        private final SessionReadRequest r = new SessionReadRequest();

        public Builder readSessionsFromAllApps() {
            return this;
        }

        public Builder includeSleepSessions() {
            return this;
        }

        /**
         * The type is ignored here; Google Fit returns its data with each session.
         */
        public Builder read(DataType type) {
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            r.start = unit.toMillis(start);
            r.end = unit.toMillis(end);
            return this;
        }

        /**
         * Unchecked here; Google Fit's builder throws without a valid interval.
         */
        public SessionReadRequest build() {
            return r;
        }
    }

    public SessionReadResponse select(List<Session> store) {
        List<Session> sessions = new ArrayList<>();
        for (Session s : store)
            if (s.getEndTime(TimeUnit.MILLISECONDS) >= start && s.getStartTime(TimeUnit.MILLISECONDS) <= end) sessions.add(s);
        return new SessionReadResponse(sessions);
    }
}

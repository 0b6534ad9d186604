/*
 * Stand-in for Google Fit (play-services-fitness is not served by any registry, and Google Fit is a
 * service on the device). It holds the device's fitness store in memory: data points and sleep
 * sessions that a test or an example adds with insert() and insertSleep(); the history client
 * aggregates them into the buckets a request asks for. Reads fail as the real API does while the
 * signed-in account lacks the Fit permissions (see GoogleSignIn).
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Fitness {
    static final List<DataPoint> POINTS = new ArrayList<>();
    static final List<Session> SESSIONS = new ArrayList<>();
    static final String SIGN_IN_REQUIRED = "4: The user must be signed in to make this API call.";

    /** Adds a raw data point of a TYPE_ data type, recorded during an activity (e.g. "running"). */
    public static synchronized void insert(DataType type, String activity, long startMillis, long endMillis, double value) {
        POINTS.add(new DataPoint(type, activity.intern(), startMillis, endMillis, value));
    }

    public static synchronized void insertSleep(long startMillis, long endMillis) {
        SESSIONS.add(new Session(startMillis, endMillis));
    }

    public static synchronized void clear() {
        POINTS.clear();
        SESSIONS.clear();
    }

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    public static SessionsClient getSessionsClient(Activity activity, GoogleSignInAccount account) {
        return new SessionsClient();
    }

    public static class HistoryClient {
        public Task<DataReadResponse> readData(DataReadRequest request) {
            if (!GoogleSignIn.hasPermissions(null, null)) return Tasks.forException(new Exception(SIGN_IN_REQUIRED));
            synchronized (Fitness.class) {
                return Tasks.forResult(request.aggregate(POINTS));
            }
        }
    }

    public static class SessionsClient {
        public Task<SessionReadResponse> readSession(SessionReadRequest request) {
            if (!GoogleSignIn.hasPermissions(null, null)) return Tasks.forException(new Exception(SIGN_IN_REQUIRED));
            synchronized (Fitness.class) {
                return Tasks.forResult(request.select(SESSIONS));
            }
        }
    }
}

/*
 * Stand-in for the Samsung Health SDK's HealthDataStore (the SDK is not served by any registry and
 * talks to a service on a Samsung device). It holds the device's health store in memory: one table
 * of rows per data type, filled by a test or an example with insert(); the app reads it through
 * HealthDataResolver. Connecting succeeds unless connectionError is set.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthDataStore {
    /** The device's health data: data type -> rows (column -> value). */
    static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
    /** When not 0, connectService fails with this HealthConnectionErrorResult code. */
    public static int connectionError = 0;

    public interface ConnectionListener {
        void onConnected();
        void onConnectionFailed(HealthConnectionErrorResult error);
        void onDisconnected();
    }

    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public static synchronized void insert(String dataType, Map<String, Object> row) {
        TABLES.computeIfAbsent(dataType, k -> new ArrayList<>()).add(new HashMap<>(row));
    }

    public static synchronized void clear() {
        TABLES.clear();
        HealthPermissionManager.GRANTED.clear();
        HealthPermissionManager.grantOnRequest = true;
        connectionError = 0;
    }

    static synchronized List<Map<String, Object>> rows(String dataType) {
        return new ArrayList<>(TABLES.getOrDefault(dataType, new ArrayList<>()));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void connectService() {
        final int error = connectionError;
        post(() -> {
            if (error == 0) listener.onConnected();
            else listener.onConnectionFailed(new HealthConnectionErrorResult(error));
        });
    }

    public void disconnectService() {
        post(listener::onDisconnected);
    }
}

/*
 * Stand-in for the Samsung Health SDK's permission manager (see HealthDataStore). The member's
 * answer to a permission request is grantOnRequest; granted keys are remembered.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Granted keys live in a static set guarded by HealthDataStore's class lock, which
 * HealthDataStore.clear() also takes when it empties the set; requestPermissions adds keys only
 * while grantOnRequest holds, then reports each key's state.
 */
public class HealthPermissionManager {
    static final Set<PermissionKey> GRANTED = new HashSet<>();
    public static boolean grantOnRequest = true;

    public enum PermissionType { READ, WRITE }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType type;

        public PermissionKey(String dataType, PermissionType type) {
            this.dataType = dataType;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PermissionKey && ((PermissionKey) o).dataType.equals(dataType)
                    && ((PermissionKey) o).type == type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(dataType, type);
        }
    }

    public static class PermissionResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }

    public HealthPermissionManager(HealthDataStore store) {
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        Map<PermissionKey, Boolean> map = new HashMap<>();
        synchronized (HealthDataStore.class) {
            for (PermissionKey k : keys) map.put(k, GRANTED.contains(k));
        }
        return map;
    }

    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        synchronized (HealthDataStore.class) {
            if (grantOnRequest) GRANTED.addAll(keys);
        }
        return HealthResultHolder.of(new PermissionResult(isPermissionAcquired(keys)));
    }
}

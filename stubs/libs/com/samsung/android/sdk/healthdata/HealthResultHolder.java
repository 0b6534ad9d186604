/* Stand-in for the Samsung Health SDK's asynchronous result (see HealthDataStore). */
package com.samsung.android.sdk.healthdata;

public interface HealthResultHolder<T> {
    interface ResultListener<T> {
        void onResult(T result);
    }

    void setResultListener(ResultListener<T> listener);

    /** Delivers a computed result on the main looper, as the SDK does. */
    static <T> HealthResultHolder<T> of(final T result) {
        return listener -> HealthDataStore.post(() -> listener.onResult(result));
    }
}

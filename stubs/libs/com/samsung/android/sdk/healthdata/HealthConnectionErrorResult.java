/* Stand-in for the Samsung Health SDK's connection error (see HealthDataStore). */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

public final class HealthConnectionErrorResult {
    public static final int PLATFORM_NOT_INSTALLED = 2;
    public static final int OLD_VERSION_PLATFORM = 4;
    public static final int PLATFORM_DISABLED = 6;
    public static final int USER_AGREEMENT_NEEDED = 9;

    private final int errorCode;

    HealthConnectionErrorResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The four codes above can be resolved by the member in Samsung Health. */
    public boolean hasResolution() {
        return errorCode == PLATFORM_NOT_INSTALLED || errorCode == OLD_VERSION_PLATFORM
                || errorCode == PLATFORM_DISABLED || errorCode == USER_AGREEMENT_NEEDED;
    }

    /** On a device this opens Samsung Health's own screen; the stand-in has none to open. */
    public void resolve(Activity activity) {
    }
}

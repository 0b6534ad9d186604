/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here). There is one account on the
 * device; whether it holds the Fit permissions is the state granted, and a permission request is
 * answered with grantOnRequest, as the member would answer Google's consent screen.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
    public static boolean granted = false;
    public static boolean grantOnRequest = true;

    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        return new GoogleSignInAccount();
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return granted;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        granted = grantOnRequest;
    }
}

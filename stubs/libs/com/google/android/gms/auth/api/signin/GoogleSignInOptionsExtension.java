/* Stand-in for Google Sign-In's options extension (see GoogleSignIn), which FitnessOptions is. */
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}

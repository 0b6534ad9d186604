/* Stand-in for Google Sign-In's account (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}

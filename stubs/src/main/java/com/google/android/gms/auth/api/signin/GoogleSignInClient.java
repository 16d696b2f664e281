package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In's client (sign-in is not rebuilt): its intent is the sign-in screen.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("options", options);
    }
}

package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (sign-in is not rebuilt): the signed-in account's id.
 */
public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

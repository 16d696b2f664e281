package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

/**
 * Stand-in for Google Sign-In (sign-in is not rebuilt). The sign-in screen answers with the
 * account id in the extra {@link #EXTRA_ACCOUNT_ID}; getSignedInAccountFromIntent reads it into a
 * Task holding the account (the served GoogleSignInAccount, made by its factory zaa), or failed
 * with an ApiException (status 12500, sign-in failed) when the answer holds none.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(12500)));
        }
        long expiresAt = System.currentTimeMillis() / 1000 + 3600;
        return Tasks.forResult(GoogleSignInAccount.zaa(id, null, null, null, null, null, null, expiresAt, id,
                new HashSet<>()));
    }
}

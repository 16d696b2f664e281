package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (sign-in is not rebuilt). The sign-in screen answers with the
 * account id in the extra {@link #EXTRA_ACCOUNT_ID}; getSignedInAccountFromIntent reads it into a
 * Task holding the account, or failed with an ApiException (status 12500, sign-in failed) when the
 * answer holds none.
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
        return Tasks.forResult(new GoogleSignInAccount(id));
    }
}

/*
 * Runs Google sign-in by launching the Google Sign-In intent and turning its activity result into
 * a LeyoThirdPartyLoginCallback call. signIn stores the callback and starts the intent with
 * request code 233333. The host activity must pass its onActivityResult here, where that same code
 * is matched and the returned account is resolved. Success yields the Google account id. Cancel,
 * any other result code, a null account or an ApiException each yield a failure message instead.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;

public class GoogleLoginManager {

    private static GoogleLoginManager instance;

    /**
     * Held between signIn and onActivityResult; a later signIn overwrites it, so only the most
     * recent caller is notified.
     */
    private LeyoThirdPartyLoginCallback callback;

    public static GoogleLoginManager getInstance() {
        if (instance == null) {
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    public void signIn(Activity activity, LeyoThirdPartyLoginCallback callback) {
        // Asks for the account id and email in addition to the default sign-in options.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        Intent intent = client.getSignInIntent();
        // Stored before launching so the result handler can reach it when the activity returns.
        this.callback = callback;
        startActivityForResult(activity, intent, 233333);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code belongs to a different flow and is ignored here, with no callback
        // call.
        if (requestCode == 233333) {
            Logger.logInfo("Google Login --->>> resultCode: " + resultCode);
            if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onLoginFailed("Google Login --->>> sign cancel");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                if (callback != null) {
                    callback.onLoginFailed("Google Login --->>> sign failed");
                }
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in task failed; the catch below reports
            // its status code.
            final GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                if (callback != null) {
                    callback.onLoginSuccess(account.getId());
                }
            } else {
                if (callback != null) {
                    callback.onLoginFailed("Google Login --->>> account is null");
                }
            }
        } catch (ApiException e) {
            if (callback != null) {
                callback.onLoginFailed("Google Login --->>> signInResult failed code: " + e.getStatusCode());
            }
        }
    }

    // Logs the call and skips the launch when there is no intent.
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}

package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options (sign-in is not rebuilt): what the sign-in asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean requestId;
    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            requestId = options.requestId;
            requestEmail = options.requestEmail;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail);
        }
    }
}

// Stand-in for Google Sign-In (play-services-auth): com.google.android.gms.auth.api.signin.GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    /**
     * Has no effect: sign-in here returns the e-mail even when not requested, unlike Google
     * Sign-In.
     */
    private final boolean bRequestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        bRequestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean bRequestEmail;

        public Builder(GoogleSignInOptions options) {
            bRequestEmail = options.bRequestEmail;
        }

        public Builder requestEmail() {
            bRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(bRequestEmail);
        }
    }
}

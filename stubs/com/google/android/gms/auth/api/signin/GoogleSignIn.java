// Stand-in for Google Sign-In (play-services-auth): com.google.android.gms.auth.api.signin.GoogleSignIn.
// The account signed in is the one the sign-in result hands back in its extras (id, email,
// name); a result without an id is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sLastAccount = null;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        sLastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("name"));
        return Tasks.forResult(sLastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }
}

// Stand-in for Google Sign-In (play-services-auth): com.google.android.gms.auth.api.signin.GoogleSignInClient.
// The sign-in intent opens GoogleSignInActivity, the stand-in's sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return new Intent(mContext, GoogleSignInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.sLastAccount = null;
        return Tasks.forResult(null);
    }
}

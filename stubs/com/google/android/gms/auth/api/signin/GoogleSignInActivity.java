// Stand-in for Google Sign-In (play-services-auth): the sign-in screen the sign-in intent opens.
// It signs in the account kept in its static fields (a test or the host may change them) and
// returns it as the result's extras id, email and name; with no id kept it is cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {
    public static String strNextID = "100000000000000000001";
    public static String strNextEmail = "user@example.com";
    public static String strNextName = "Test User";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (strNextID != null) {
            Intent data = new Intent();
            data.putExtra("id", strNextID);
            data.putExtra("email", strNextEmail);
            data.putExtra("name", strNextName);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

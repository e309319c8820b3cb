// Stand-in for the Facebook Android SDK: the login screen LoginManager opens. It signs in the
// user id kept in strNextUserID (a test or the host may change it) and returns it as the
// result's extra id; with no id kept it is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookLoginActivity extends Activity {
    public static String strNextUserID = "1000000000000001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (strNextUserID != null) {
            Intent data = new Intent();
            data.putExtra("id", strNextUserID);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

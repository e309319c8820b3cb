// Stand-in for the Facebook Android SDK: com.facebook.login.LoginManager. Login opens
// FacebookLoginActivity for the fragment's result (request code 64206); the account signed in
// is the one that result hands back (extra id), and a result without one is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager sInstance = null;
    private AccessToken mCurrentAccessToken = null;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
                    mCurrentAccessToken = new AccessToken(data.getStringExtra("id"));
                    callback.onSuccess(new LoginResult(mCurrentAccessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), FacebookLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        mCurrentAccessToken = null;
    }
}

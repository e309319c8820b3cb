/*
 * Shows a splash screen with the app version, then decides whether the app may continue to
 * MainActivity or must close. Each onStart picks a permission set by SDK level. If any permission
 * is missing, it shows a dialog whose buttons either request the permissions or close. The
 * permission result, the dialog and the delayed start all post to one main-thread Handler: message
 * 1 continues and message 2 finishes. On Android 11 and later, message 1 can first send the user
 * to the all-files-access settings screen, and onActivityResult ends that path.
 */
package kr.velrovio.iclooplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import kr.velrovio.tools.BKTools;

public class BKSplashActivity extends AppCompatActivity {
    /**
     * Permission set used below API 33, which still asks for the broad external storage read and
     * write permissions.
     */
    private static final String[] PLAYER_PERMISSIONS_OLD = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };

    /**
     * Permission set for API 33 (TIRAMISU) and later, where storage access is asked through
     * READ_MEDIA_VIDEO and notifications need POST_NOTIFICATIONS.
     */
    private static final String[] PLAYER_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Runs on the main looper, so it can start activities and finish directly; message 1 means
     * proceed, 2 means finish, and any other value is ignored.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // Android 11(R, API level 30) or later, Need ManageExternalStorage permission check.
                    if (!BKTools.USING_DELETE_TEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // When all-files access is missing, the app does not start MainActivity
                        // here and waits for the settings screen to return.
                        if (!Environment.isExternalStorageManager()) {
                            // Request manage external storage permission.
                            try {
                                // The package URI opens this app's own access page, and its result
                                // comes back to onActivityResult under REQUEST_RESULT_PERMISSION.
                                Uri uri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                                startActivityForResult(intent, REQUEST_RESULT_PERMISSION);
                            } catch (Exception ex) {
                                // Fallback to the general all-files-access list, started without a
                                // request code, so onActivityResult is not called for it.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                            // Leaves the splash open while settings is shown; a later onStart or
                            // onActivityResult decides what happens next.
                            return;
                        }
                    }

                    // Reached below Android 11, when BKTools.USING_DELETE_TEST is set, or once
                    // all-files access is held.
                    Intent i = new Intent(BKSplashActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };

    /**
     * Request code for the all-files-access screen, checked in onActivityResult.
     */
    final int REQUEST_RESULT_PERMISSION = 101;

    /**
     * Set in onStart before the dialog is built, and read later by the dialog's btnGo click.
     */
    String[] PERMISSIONS = null;
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied entry and closes the app; an empty permissions array skips the
        // loop and continues with message 1.
        for(int n = 0; n < permissions.length; n++)
        {
            if (grantResults[n] == PackageManager.PERMISSION_DENIED)
            {
                mHandler.sendEmptyMessage(2);
                return;
            }
        }

        mHandler.sendEmptyMessage(1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View splash_root = findViewById(R.id.splashroot);
        if (splash_root != null)
            splash_root.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSplashBackground));

        // Fallback shown if the package lookup throws.
        String szVersion = "v0.0";
        PackageManager pm = this.getPackageManager();
        try {
            szVersion = "v" + pm.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView t = findViewById(R.id.txtVersion);
        t.setText(szVersion);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the all-files-access request are handled; other request codes fall
        // through untouched.
        if (REQUEST_RESULT_PERMISSION == requestCode)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // Manage External Storage Permission is granted
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
            }

            // Finishes whether or not access was granted; MainActivity is started only when it
            // was. The check that onStart posted on the way back is dropped, so it starts once.
            mHandler.removeMessages(1);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Request permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = PLAYER_PERMISSIONS;
        } else {
            PERMISSIONS = PLAYER_PERMISSIONS_OLD;
        }
        // Checked on every onStart, so returning from a permission request or from settings runs
        // this decision again.
        if (!BKTools.hasPermissionsGranted(this, PERMISSIONS)) {
            AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup_v = inflater.inflate(R.layout.popup_permission, null);
            helpDialogBuilder.setView(popup_v);
            // Requests the permissions without dismissing the dialog; the outcome arrives in
            // onRequestPermissionsResult.
            popup_v.findViewById(R.id.btnGo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ask for permissions.
                    BKTools.requestVideoPermissions(BKSplashActivity.this, PERMISSIONS);
                }
            });
            popup_v.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog finishes the splash through the handler's message 2.
                    mHandler.sendEmptyMessage(2);
                }
            });

            AlertDialog aHelpDialog = helpDialogBuilder.create();
            aHelpDialog.show();
        } else {
            // The 300 ms delay keeps the splash visible briefly before message 1 runs the storage
            // check and starts MainActivity.
            mHandler.sendEmptyMessageDelayed(1, 300);
        }
    }
}

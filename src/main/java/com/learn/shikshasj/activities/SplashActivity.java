/*
 * Shows the app version on a splash screen, then opens the next screen once a Firebase Messaging
 * token request finishes and a four-second pause has passed. The pause and the routing run on a
 * background thread that only the token request's completion listener starts. Without a network
 * the token is never requested and the thread never starts. Routing depends on two stored
 * preferences: the logged-in flag and the set of course IDs.
 */
package com.learn.shikshasj.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.utils.AppConstants;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getName();
    /**
     * Built in onCreate but started only from the token listener, at most once per activity.
     */
    private Thread background;
    private boolean gotToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies app-wide, forcing the light theme whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_splash);

        setInfo();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        background = new Thread() {
            public void run() {
                try {
                    // Keeps the splash visible four seconds after the token request completes,
                    // counted on this thread rather than the UI thread.
                    sleep(4000);

                    // Logged in with a non-empty course set goes to HomeActivity; logged in with a
                    // null or empty set goes to UpdateStudentCoursesActivity; anyone else goes to
                    // LoginActivity.
                    if (Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_IS_LOGGED_IN) && Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID) != null && !Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID).isEmpty()) {
                        startActivity(new Intent(getBaseContext(), HomeActivity.class));
                    }
                    else if (Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_IS_LOGGED_IN) && (Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID) == null || Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID).isEmpty())) {
                        startActivity(new Intent(getBaseContext(), UpdateStudentCoursesActivity.class));
                    } else {
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    }

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing removes the splash, so back from the next screen does not return
                    // here.
                    finish();
                } catch (Exception e) {
                    // An interrupt during the sleep lands here, skipping navigation; it is only
                    // logged.
                    Log.d("Error:", e.getMessage());
                }
            }
        };

        if (Shiksha.getInstance().isConnectedToNetwork(SplashActivity.this)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // The thread starts whether or not the token was obtained, so a failed
                            // request delays nothing and is only logged.
                            gotToken = true;
                            background.start();

                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            }
                        }
                    });
        }
        else {
            // No thread is started on this path, so the app stays on the splash behind the dialog.
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the wait stops the thread in its sleep, so no next screen opens.
        background.interrupt();
    }

    private void setInfo() {
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 return basic package info, which includes versionName; a versionName of
            // "1.2" shows "Version : 1.2".
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            ((TextView)findViewById(R.id.textViewVersion)).setText(String.format("Version : %s", packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

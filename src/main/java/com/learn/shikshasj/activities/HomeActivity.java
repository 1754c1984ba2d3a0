/*
 * The main signed-in screen. It builds a navigation drawer with a profile header above a fragment
 * container, and when launched with a MESSAGE_FOR extra it opens that message's fragment over the
 * dashboard. While the phone-state permission is granted, each resume uploads the push token
 * (until one upload succeeds) and checks app access with the server. Drawer clicks either load the
 * dashboard fragment or start other screens and actions: share, rating, clearing videos and
 * logout. Server replies are written back to shared preferences as flags, and a device mismatch or
 * an expired auth token ends in logout, which clears preferences and returns to login. A static
 * reference to the latest instance lets other code finish it, and a preference listener keeps the
 * header's profile image in step with the stored link.
 */
package com.learn.shikshasj.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.User;
import com.learn.shikshasj.fragments.ActivitiesFragment;
import com.learn.shikshasj.fragments.AttendanceFragment;
import com.learn.shikshasj.fragments.DashboardFragment;
import com.learn.shikshasj.fragments.FeesFragment;
import com.learn.shikshasj.fragments.RemindersFragment;
import com.learn.shikshasj.fragments.TestResultsFragment;
import com.learn.shikshasj.fragments.ThoughtOfDayFragment;
import com.learn.shikshasj.responseobject.AppAccessResponse;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.services.DeleteLocalVideoCacheTask;
import com.learn.shikshasj.services.VideoDownloadService;
import com.learn.shikshasj.utils.AppConstants;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.KeyboardUtil;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Built in onCreate and saved in onSaveInstanceState. The preference listener also uses it to
     * redraw the profile after the image link changes.
     */
    private AccountHeader headerResult = null;

    /**
     * The navigation drawer. Its click listener, the header callbacks and onBackPressed all read
     * it. It is null only until the drawer is built in onCreate.
     */
    private Drawer result = null;
    /**
     * Kept as a field so the preference listener can change its icon in place and pass the same
     * object back to the header.
     */
    private IProfile profile;

    /**
     * Used both as the log tag and as the tag every request here is queued under.
     */
    final String TAG = HomeActivity.class.getName();
    private static Activity activity;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this code.
     */
    private final int REQUEST_READ_PHONE_STATE = 12;

    public static void killHome() {
        activity.finish();
    }

    /**
     * The login check runs only for launches that carry MESSAGE_FOR. In that case the stored
     * logged-in flag decides whether the home screen is built at all or the user is sent to login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String messageFor = getIntent().getStringExtra(AppConstants.MESSAGE_FOR);
        if (messageFor != null && !messageFor.isEmpty()) {
            // Returning before setContentView matters: the rest of onCreate builds views and a
            // drawer on a screen that is already finishing.
            if (!Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_IS_LOGGED_IN)) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_home);
        //Prevent screenshots and screen recording
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // A static reference lets killHome finish this screen from elsewhere. It holds the last
        // created instance until another one replaces it or it is destroyed, and killHome throws
        // if there is none.
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ObsoleteSdkInt
            toolbar.setElevation(0f);
        }
        setSupportActionBar(toolbar);

        // The header shows the student name. Its second line shows the student phone, falls back
        // to the parent phone, and stays empty if neither is stored.
        String name = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_NAME);
        String phone = "";
        if (Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_PHONE) != null && !Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_PHONE).isEmpty()) {
            phone = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_PHONE);
        } else if (Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_PARENT_PHONE) != null && !Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_PARENT_PHONE).isEmpty()) {
            phone = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_PARENT_PHONE);
        }
        // The stored link is a path appended to the profile base URL. The preference listener
        // rebuilds the URL the same way.
        String profileImageLink = AppConstants.APP_URL_FOR_PROFILE + Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_PROFILE_IMG_LINK);
        // The phone number goes into the email slot because that is the profile item's second text
        // line.
        profile = new ProfileDrawerItem().withName(name).withEmail(phone).withIcon(profileImageLink);

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabled(false)
                .withHeaderBackground(R.color.colorPrimary)
                .withTextColor(ContextCompat.getColor(this, android.R.color.white))
                .addProfiles(profile)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // Tapping the profile opens the profile screen and closes the drawer.
                    // Returning false leaves the library's default handling in place.
                    @Override
                    public boolean onProfileChanged(View view, IProfile iProfile, boolean currentProfile) {
                        Intent profileIntent = new Intent(HomeActivity.this, ProfileActivity.class);
                        startActivity(profileIntent);
                        result.closeDrawer();
                        return false;
                    }
                })
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    // Same action as onProfileChanged, for taps on the header's selection area.
                    @Override
                    public boolean onClick(View v, IProfile profile) {
                        Intent profileIntent = new Intent(HomeActivity.this, ProfileActivity.class);
                        startActivity(profileIntent);
                        result.closeDrawer();
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        //Create the drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .withFullscreen(true)
                .withSelectedItemByPosition(0)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_dashboard).withIcon(getResources().getDrawable(R.drawable.ic_menu_dashboard_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_director_msg).withIcon(getResources().getDrawable(R.drawable.ic_menu_director_msg_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_contact_us).withIcon(getResources().getDrawable(R.drawable.ic_menu_contact_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_feedback).withIcon(getResources().getDrawable(R.drawable.ic_menu_feedback_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_rate_us).withIcon(getResources().getDrawable(R.drawable.ic_menu_rateus_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_share).withIcon(getResources().getDrawable(R.drawable.ic_menu_share_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_clear_all_videos).withIcon(getResources().getDrawable(R.drawable.ic_menu_clearvid_icon)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_logout).withIcon(getResources().getDrawable(R.drawable.ic_menu_logout_icon))
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // The positions match the order of the eight items above: 1 is Dashboard and 8
                    // is Logout. Only position 1 produces a fragment; the others start a screen or
                    // run an action and leave the container unchanged. Returning false lets the
                    // drawer handle the click as usual, such as closing.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // A null item is ignored, and the listener still returns false.
                        if (drawerItem != null) {
                            Fragment drawerFragment = null;
                            switch (position) {
                                case 1:
                                    drawerFragment = new DashboardFragment();
                                    break;
                                case 2:
                                    Intent aboutUsIntent = new Intent(HomeActivity.this, AboutUs.class);
                                    startActivity(aboutUsIntent);
                                    break;
                                case 3:
                                    Intent contactIntent = new Intent(HomeActivity.this, ContactUs.class);
                                    startActivity(contactIntent);
                                    break;
                                case 4:
                                    Intent feedbackIntent = new Intent(HomeActivity.this, FeedbackActivity.class);
                                    startActivity(feedbackIntent);
                                    break;
                                case 5:
                                    rateUS();
                                    break;
                                case 6:
                                    shareApp();
                                    break;
                                case 7:
                                    showClearVideoMemoryDialog();
                                    break;
                                case 8:
                                    logout();
                                    break;
                            }

                            // drawerFragment is non-null only for position 1, so the branches
                            // below apply to the dashboard. With an empty back stack it becomes
                            // the root with no back-stack entry. With one or more entries it is
                            // not added again; one pop brings back what lay underneath.
                            if (drawerFragment != null) {
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                // Example: launched from an attendance notification, the back
                                // stack holds one entry (the attendance fragment over the
                                // dashboard). Picking Dashboard takes the popBackStack branch,
                                // which removes the attendance fragment and shows the dashboard
                                // again.
                                int backStackCount = fragmentManager.getBackStackEntryCount();
                                if (backStackCount == 0) {
                                    if (position == 1) {
                                        // No back-stack entry here, so Back from the dashboard
                                        // leaves the activity rather than showing an empty
                                        // container.
                                        fragmentManager.beginTransaction().replace(R.id.fragment_container, drawerFragment).commit();
                                    } else {
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, drawerFragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                } else {
                                    if (position == 1) {
                                        // popBackStack removes only the top entry. If several
                                        // entries are stacked, the one below the top is shown.
                                        fragmentManager.popBackStack();
                                    } else {
                                        fragmentManager.beginTransaction().replace(R.id.fragment_container, drawerFragment).commit();
                                    }
                                }
                            }

                        }
                        return false;
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    // The keyboard is hidden whenever the drawer finishes opening, so it does not
                    // cover the menu.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        KeyboardUtil.hideKeyboard(HomeActivity.this);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                })
                .withFireOnInitialOnClick(true)
                .withSavedInstance(savedInstanceState)
                .build();
        // Set after the drawer is built, on the action bar that wraps the toolbar whose own
        // elevation was set to zero above.
        getSupportActionBar().setElevation(5);

        // Each MESSAGE_FOR value opens its own screen in the fragment container, over the
        // dashboard, so Back returns to the dashboard. Values not listed, and RESULTS without app
        // access (the dashboard's Results card gate), leave the dashboard as it was.
        if (messageFor != null && !messageFor.isEmpty()) {
            Fragment messageFragment = null;
            if (messageFor.equals(AppConstants.MESSAGE_ATTENDANCE)) {
                messageFragment = new AttendanceFragment();
            } else if (messageFor.equals(AppConstants.MESSAGE_RESULTS) && Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_HAS_APP_ACCESS)) {
                messageFragment = new TestResultsFragment();
            } else if (messageFor.equals(AppConstants.MESSAGE_INSTALLMENT)) {
                messageFragment = new FeesFragment();
            } else if (messageFor.equals(AppConstants.MESSAGE_REMINDER)) {
                messageFragment = new RemindersFragment();
            } else if (messageFor.equals(AppConstants.MESSAGE_ACTIVITIES)) {
                messageFragment = new ActivitiesFragment();
            } else if (messageFor.equals(AppConstants.MESSAGE_THOUGHT)) {
                messageFragment = new ThoughtOfDayFragment();
            }
            // The fragment is added with addToBackStack over whatever the drawer's initial
            // selection placed, so Back pops it to reveal the dashboard.
            if (messageFragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, messageFragment).addToBackStack(null).commit();
            }
        }

        // The listener sees only writes to this named preference file. It is removed in onDestroy.
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * The static reference is cleared only if it still points to this instance. A newer
     * HomeActivity may already have replaced it, and clearing that one would break killHome for
     * the live screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSharedPreferences(AppConstants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        if (activity == this) activity = null;
    }

    /**
     * The drawer and header write their selection state into the bundle first. onCreate hands it
     * back to both builders through withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState = result.saveInstanceState(outState);
        outState = headerResult.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does the default handling
     * pop the fragment back stack or finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else
            super.onBackPressed();
    }

    /**
     * The store URI is built from this app's package name. If no installed app handles a market
     * URI, startActivity throws and the exception is only logged.
     */
    private void rateUS() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
        } catch (Exception exception) {
            Log.e(TAG, Objects.requireNonNull(exception.getMessage()));
        }
    }

    private void shareApp() {
        // The shared text ends with a store web link for this package, so it works on devices
        // without a store app.
        String shareBody = "Hey, download new " + getString(R.string.app_name) + " app from : \n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "&hl=en";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser lets the user pick the target app every time, instead of a remembered
        // default.
        startActivity(Intent.createChooser(intent, "Share via..."));
    }

    /**
     * The user ID is read before clearPreferences runs, because clearing would erase it. The token
     * request is queued first, with headers already captured, so it can still be sent after local
     * data is gone.
     */
    private void logout() {
        User user = new User();
        user.setUserID(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_USER_ID));
        // The empty token asks the server to drop this device's token. updateGCMToken does not set
        // the stored flag for an empty token.
        user.setGcmToken("");
        updateGCMToken(user);
        Shiksha.getInstance().clearPreferences();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Token upload and the access check run only when the phone-state permission is granted. While
     * it is missing, each resume requests it again and skips both for that pass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            // The upload runs until the server confirms it once. After that, GCM_STORED_TO_SERVER
            // stays true until preferences are cleared, for example by logout.
            if (!Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.GCM_STORED_TO_SERVER)) {
                User user = new User();
                user.setUserID(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_USER_ID));
                user.setGcmToken(Shiksha.getInstance().getFromSharedPreference(AppConstants.GCM_ID));
                // On Q and later the app-generated device UUID stands in for the IMEI. On older
                // versions the telephony ID is read, which is why the READ_PHONE_STATE permission
                // is checked first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    user.setImeiNumber(Shiksha.getInstance().getDeviceUuid());
                } else {
                    @SuppressLint("MissingPermission") TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    //noinspection deprecation
                    user.setImeiNumber(telephonyManager != null ? telephonyManager.getDeviceId() : null);
                }
                // A token already stored locally is sent straight away. Otherwise a fresh one is
                // fetched from Firebase Messaging and sent from the async callback.
                if (user.getGcmToken() != null && !user.getGcmToken().isEmpty()) {
                    updateGCMToken(user);
                } else {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(task -> {
                                // A failed fetch is only logged. The stored flag stays false, so
                                // the next resume tries again.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                String token = task.getResult();
                                user.setGcmToken(token);
                                updateGCMToken(user);
                            });
                }
            }
            // The access check runs on every resume with a connection, whether or not the token
            // was uploaded. Offline, only a message dialog is shown and no request is made.
            if (Shiksha.getInstance().isConnectedToNetwork(this)) {
                getAppAccessData(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_USER_ID), Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
            } else {
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
            }
        }
    }

    /**
     * The User is turned into JSON by Gson, so only the fields set by the caller reach the server:
     * ID, token and, from onResume, the device ID. Any exception while building the request is
     * logged, and nothing is queued.
     */
    private void updateGCMToken(User user) {
        try {
            JSONObject params = new JSONObject(new Gson().toJson(user));
            final Map<String, String> headers = AppConstants.getHeader();
            JsonObjectRequest updateGcmReq = new JsonObjectRequest(Request.Method.PUT,
                    AppConstants.APP_URL + AppConstants.service_updateGCMToken, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                    if (resultResponse != null) {
                        // The flag is set only when the status is success and the token sent was
                        // non-empty. A logout clear therefore never marks the token as stored.
                        if (resultResponse.getStatus().equals(AppConstants.STATUS_SUCCESS) && !TextUtils.isEmpty(user.getGcmToken())) {
                            Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.GCM_STORED_TO_SERVER, true);
                        }
                        Log.d(TAG, resultResponse.getMessage());
                    } else {
                        Log.d(TAG, getString(R.string.error_msg_processing));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        Log.d(TAG, "Error: " + error.getMessage());
                    }
                    // An auth failure only shows a toast here; unlike getAppAccessData, it does
                    // not log the user out.
                    if (error instanceof AuthFailureError) {
                        String message = getString(R.string.error_msg_auth_token_expired);
                        Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                // The headers are taken when the request is created: logout clears the stored
                // access token right after queueing this request.
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }

            };
            // The timeout comes from REQUEST_TIMEOUT in milliseconds, with Volley's default retry
            // count and backoff multiplier. The same policy is used by all three requests in this
            // class.
            updateGcmReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(updateGcmReq, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
    }


    /**
     * Only a denial produces feedback. A grant is handled by the next onResume, which then finds
     * the permission present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // An empty results array, as when the request is interrupted, is treated like
                // neither grant nor denial.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(HomeActivity.this, "WRITE_CONTACTS Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The IDs go into the query string as their decimal text, for example studentID=42&userID=7.
     * Headers are read from getHeader each time Volley asks, so the current token is used.
     */
    private void getAppAccessData(Long userID, Long studentID) {
        try {
            String studentIDStr = String.valueOf(studentID);
            String userIDStr = String.valueOf(userID);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    AppConstants.APP_URL + AppConstants.service_app_access_data + "?studentID=" + studentIDStr + "&userID=" + userIDStr, null, response -> {
                AppAccessResponse appAccessResponse = new Gson().fromJson(response.toString(), AppAccessResponse.class);
                if (appAccessResponse != null) {
                    if (appAccessResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                        // A non-empty device ID from the server that differs from this device's
                        // UUID means another device holds the session. An empty or matching ID
                        // skips this branch.
                        if (!TextUtils.isEmpty(appAccessResponse.getDeviceID()) && !appAccessResponse.getDeviceID().equals(Shiksha.getInstance().getDeviceUuid())) {
                            User user = new User();
                            user.setUserID(userID);
                            // The login-attempt report is sent before the dialog appears and does
                            // not wait for a reply.
                            updateLoginAttempt(user);
                            String message = "Multiple devices detected, logging out.";
                            // When the server reports the user as blocked, a stronger message
                            // replaces the default. Either way the dialog's only button logs out.
                            if(appAccessResponse.getUserBlocked()) {
                                message = "Your id has been blocked, due to login in multiple devices recently.";
                            }
                            multipleDevicesMessageDialog(message);
                        } else {
                            try {
                                // versionCode is the installed build number. Example: server 12,
                                // installed 10 sets PREF_APP_UPDATE_REQUIRED to true and shows the
                                // update dialog; server 10, installed 10 stores false. A lookup
                                // failure is logged and leaves the flag as it was.
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                if (appAccessResponse.getAppVersion() > pInfo.versionCode) {
                                    Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.PREF_APP_UPDATE_REQUIRED, true);
                                    showUpdateAppMessageDialog();
                                } else {
                                    Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.PREF_APP_UPDATE_REQUIRED, false);
                                }
                            } catch (Exception exception) {
                                Log.e(TAG, "App update check error", exception);
                            }

                            // Each value is written only when the server sent it. A missing field
                            // keeps the value stored earlier, so one reply can update some flags
                            // and leave the rest.
                            if (appAccessResponse.getHasAppAccess() != null) {
                                Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.PREF_HAS_APP_ACCESS, appAccessResponse.getHasAppAccess());
                            }
                            // Batch and course IDs are stored as string sets, replacing the whole
                            // previous set rather than merging into it.
                            if (appAccessResponse.getBatchIDSet() != null) {
                                Shiksha.getInstance().addSetToSharedPreference(AppConstants.PREF_BATCH_ID, appAccessResponse.getBatchIDSet());
                            }
                            if (appAccessResponse.getCourseIDSet() != null) {
                                Shiksha.getInstance().addSetToSharedPreference(AppConstants.PREF_COURSE_ID, appAccessResponse.getCourseIDSet());
                            }
                        }

                    }
                } else {
                    // A non-success status with a parsed body does nothing. Only a body that fails
                    // to parse into a response reaches this dialog.
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), HomeActivity.this);
                }
            }, error -> {
                // An auth failure ends the session. Any other error, including a null one, shows
                // the generic processing message.
                if (error != null) {
                    Log.d(TAG, "Error: " + error.getMessage());

                    if (error instanceof AuthFailureError) {
                        Toast.makeText(this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                        logout();
                        // logout has finished this screen; no error dialog goes on it.
                        return;
                    }
                }

                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), HomeActivity.this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsObjRequest, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Sends the user object, which carries only the ID from getAppAccessData. The reply is logged
     * only and changes no stored state.
     */
    private void updateLoginAttempt(User user) {
        try {
            JSONObject params = new JSONObject(new Gson().toJson(user));
            JsonObjectRequest loginAttemptReq = new JsonObjectRequest(Request.Method.PUT,
                    AppConstants.APP_URL + AppConstants.service_updateLoginAttempt, params, response -> {
                ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                if (resultResponse != null) {
                    Log.d(TAG, resultResponse.getMessage());
                } else {
                    Log.d(TAG, getString(R.string.error_msg_processing));
                }
            }, error -> {
                if (error != null) {
                    Log.d(TAG, "Error: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }

            };
            loginAttemptReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(loginAttemptReq, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap. Its button closes it and opens the
     * store page through rateUS.
     */
    public void showUpdateAppMessageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getString(R.string.update_available));
        dialog.setCancelable(false);
        TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText(getString(R.string.new_version_app_msg));
        Button dialogButtonOK = dialog.findViewById(R.id.buttonOk);
        // Dismissing first keeps the dialog from staying over this screen when the store opens on
        // top.
        dialogButtonOK.setOnClickListener(v -> {
            dialog.dismiss();
            rateUS();
        });

        dialog.show();
    }

    /**
     * Non-cancelable like the update dialog, so the button is the only way out, and it always logs
     * out.
     */
    public void multipleDevicesMessageDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getString(R.string.update_available));
        dialog.setCancelable(false);
        TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);
        Button dialogButtonOK = dialog.findViewById(R.id.buttonOk);
        dialogButtonOK.setOnClickListener(v -> {
            dialog.dismiss();
            logout();
        });

        dialog.show();
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; an
     * anonymous listener passed inline could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // The key can be null when the preference file is cleared, so it is checked before the
            // comparison. Only a change to the profile image link redraws the header.
            if (key != null && key.equals(AppConstants.PREF_PROFILE_IMG_LINK)) {
                // The URL is rebuilt from the stored path exactly as in onCreate. The icon is then
                // updated on the existing profile object, and the header is told to redraw it.
                String profileImageLink = AppConstants.APP_URL_FOR_PROFILE + Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_PROFILE_IMG_LINK);
                profile.withIcon(profileImageLink);
                headerResult.updateProfile(profile);
            }
        }

    };
    /**
     * The confirmation dialog can be cancelled with Back or an outside tap. Only the OK button
     * removes anything.
     */
    private void showClearVideoMemoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(R.string.clear_video_memory)
                .setTitle(R.string.drawer_item_clear_all_videos)
                .setCancelable(true);
        builder.setPositiveButton(R.string.title_ok,
                (dialog, id) -> {
                    dialog.dismiss();
                    try {
                        // The request to drop every download goes to the video download service,
                        // which works on it in the background. That is why the toast says the
                        // videos will be removed.
                        DownloadService.sendRemoveAllDownloads(HomeActivity.this, VideoDownloadService.class, true);
                        // Local cached video files are deleted by a separate task, in addition to
                        // the download index cleared through the service.
                        new DeleteLocalVideoCacheTask(HomeActivity.this).execute();
                        Toast.makeText(HomeActivity.this, "All the downloaded videos will be removed from device.", Toast.LENGTH_LONG).show();

                    } catch (Exception exception) {
                        Log.e(TAG, Objects.requireNonNull(exception.getMessage()));

                        Toast.makeText(HomeActivity.this, "Error occurred while clearing cache, you can clear it manually from app info section.", Toast.LENGTH_LONG).show();

                    }
                });
        // Cancel only closes the dialog; downloads and cache stay as they are.
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

/*
 * Signs a user in and lets them ask for a forgotten password. The login form is checked locally,
 * then the network is checked, then a shared loading dialog is shown and a Volley POST carries a
 * Gson-serialized user. A successful reply writes the user's fields into shared preferences
 * through the Shiksha singleton. It then opens either the home screen or the course-selection
 * screen, depending on whether a non-empty course set was stored. The forgot-password dialog
 * checks the length of a mobile number and sends a GET whose reply message is shown to the user.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.User;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.responseobject.UserResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Used as the log tag and as the request-queue tag, so that login requests can be cancelled as
     * a group.
     */
    final String TAG = LoginActivity.class.getName();

    private TextInputEditText editTextPassword;
    /**
     * Shared by the login and forgot-password flows. attemptLogin must assign it before
     * authenticateUser shows it, getPassword replaces it with its own dialog, and every callback
     * path dismisses it.
     */
    private Dialog loggingMessageDialog;
    private EditText editTextUserName;
    private Button buttonLogin;
    private TextInputLayout textInputUserName;
    private TextInputLayout textInputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // FLAG_SECURE blocks screenshots and screen recording of this window, which holds the
        // password field.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setElevation(0);

        buttonLogin = findViewById(R.id.loginButton);
        editTextUserName = findViewById(R.id.editTextUserName);
        editTextPassword = findViewById(R.id.editTextPassword);
        textInputUserName = findViewById(R.id.textInputUserName);
        textInputPassword = findViewById(R.id.textInputPassword);

        // The login button follows the password field only. Until the first edit, the button keeps
        // whatever enabled state it was given before this listener existed.
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input counts as empty, so "   " trims to length 0 and disables
                // the button.
                buttonLogin.setEnabled(charSequence.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        buttonLogin.setOnClickListener(view -> attemptLogin());
        findViewById(R.id.buttonContactUs).setOnClickListener(view ->
                startActivity(new Intent(LoginActivity.this, ContactUs.class)));
        findViewById(R.id.buttonRegister).setOnClickListener(view ->
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        // Each tap builds a new dialog, so nothing typed into an earlier one is kept.
        findViewById(R.id.textViewForgetPassword).setOnClickListener(view -> showForgotPasswordDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the topic subscription is requested again each time this screen
        // returns to the foreground.
        subscribeToTopic();
    }

    /**
     * The subscription completes asynchronously and its result is only logged. Only exceptions
     * thrown while starting the call are caught here.
     */
    private void subscribeToTopic() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.FCM_TOPIC)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.e(TAG, "Successfully subscribed");
                        } else {
                            Log.e(TAG, "Subscription failed" + task.getException());
                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private void showForgotPasswordDialog() {
        Dialog passwordDialog = new Dialog(this);
        // The transparent window background lets the inflated layout's own background show. The
        // width is then stretched to the full screen while the height wraps the content.
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.setTitle(R.string.prompt_forgot_password);
        passwordDialog.setCancelable(true);
        passwordDialog.setContentView(R.layout.dialog_forgot_password);
        passwordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText editTextMobileNo = passwordDialog.findViewById(R.id.editTextMobileNo);
        EditText editTextUserName = passwordDialog.findViewById(R.id.editTextUserName);
        Button buttonSubmit = passwordDialog.findViewById(R.id.buttonRequestPassword);
        // The dialog's own fields and the dialog itself are passed along, so validateInput can
        // dismiss this particular dialog once a request is sent.
        buttonSubmit.setOnClickListener(view -> validateInput(editTextMobileNo, editTextUserName, passwordDialog));
        passwordDialog.show();
    }

    /**
     * Only the mobile number is validated. On error, the field gets an error and takes focus while
     * the dialog stays open. When the device is offline, the dialog also stays open and a
     * no-internet message is shown on top of it.
     */
    private void validateInput(EditText editTextMobileNo, EditText editTextUserName, Dialog passwordDialog) {
        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        editTextUserName.setError(null);
        editTextMobileNo.setError(null);

        String mobileNo = editTextMobileNo.getText().toString();
        // Length is the only check: "98765" (5 characters) fails, while any 10 or more characters
        // pass.
        if (TextUtils.isEmpty(mobileNo) || !isMobileNoValid(mobileNo)) {
            editTextMobileNo.setError(getString(R.string.error_invalid_mobile));
            focusView = editTextMobileNo;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't request the password and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            if (Shiksha.getInstance().isConnectedToNetwork(LoginActivity.this)) {
                // Close the dialog and request the password for the mobile number.
                passwordDialog.dismiss();
                getPassword(mobileNo);
            } else Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
        }
    }

    /**
     * True for strings of at least 10 characters. Digits and format are not checked.
     */
    private boolean isMobileNoValid(String mobileNo) {
        return mobileNo.length() >= 10;
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid user name or password, missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        textInputUserName.setError(null);
        textInputPassword.setError(null);

        // Store values at the time of the login attempt.
        String userName = editTextUserName.getText().toString();
        String password = editTextPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            textInputPassword.setError(getString(R.string.error_invalid_password));
            focusView = editTextPassword;
            cancel = true;
        }

        // Check for a valid user name.
        if (TextUtils.isEmpty(userName)) {
            textInputUserName.setError(getString(R.string.error_field_required));
            focusView = editTextUserName;
            cancel = true;
        } else if (!isUserNameValid(userName)) {
            textInputUserName.setError(getString(R.string.error_invalid_username));
            focusView = editTextUserName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The loading dialog is created here, before authenticateUser runs, because
            // authenticateUser shows this field without creating it.
            if (Shiksha.getInstance().isConnectedToNetwork(LoginActivity.this)) {
                // Create a progress dialog and perform the user login attempt.
                loggingMessageDialog = AppConstants.getLoadingDialog(LoginActivity.this,
                        getString(R.string.dialog_msg));
                authenticateUser(userName, password);
            } else Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
        }
    }

    /**
     * A user name needs at least 6 characters. No other rule applies.
     */
    private boolean isUserNameValid(String userName) {
        return userName.length() >= 6;
    }

    /**
     * A password needs at least 6 characters, so "abc12" is rejected and "abc123" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * The request body comes from serializing a User with Gson and re-parsing it into a
     * JSONObject, because JsonObjectRequest takes a JSONObject. The device ID is sent along with
     * the credentials.
     */
    private void authenticateUser(String userName, String password) {
        try {
            loggingMessageDialog.show();
            User user = new User();
            user.setUserName(userName);
            user.setPassword(password);
            user.setDeviceID(Shiksha.getInstance().getDeviceUuid());
            JSONObject jsonRequest = new JSONObject(new Gson().toJson(user));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_authenticateUser, jsonRequest,
                    jsonObject -> {
                        loggingMessageDialog.dismiss();
                        // The reply is re-read into UserResponse. The status must equal "success"
                        // exactly, including case, for the sign-in to proceed.
                        UserResponse response = new Gson().fromJson(jsonObject.toString(), UserResponse.class);
                        if (response != null) {
                            if (response.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                                // User logged in successfully. Store data in shared preference.
                                Shiksha.getInstance().addLongToSharedPreference(AppConstants.PREF_USER_ID, response.getUser().getUserID());
                                Shiksha.getInstance().addLongToSharedPreference(AppConstants.PREF_STUDENT_ID, response.getUser().getStudentID());
                                Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_REGISTERED_VIA, response.getUser().getRegisteredVia());
                                Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.PREF_HAS_APP_ACCESS, response.getUser().getHasAppAccess());
                                Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_ACCESS_TOKEN, response.getUser().getAccessToken());
                                if (response.getUser().getBatchIDSet() != null)
                                    Shiksha.getInstance().addSetToSharedPreference(AppConstants.PREF_BATCH_ID,
                                            response.getUser().getBatchIDSet());
                                if (response.getUser().getCourseIDSet() != null)
                                    Shiksha.getInstance().addSetToSharedPreference(AppConstants.PREF_COURSE_ID,
                                            response.getUser().getCourseIDSet());
                                if (response.getUser().getParentContactNumber() != null)
                                    Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_PARENT_PHONE,
                                            response.getUser().getParentContactNumber());
                                Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_STUDENT_PHONE, response.getUser().getMobileNumber());
                                Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_STUDENT_EMAIL, response.getUser().getEmailID());
                                Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_STUDENT_NAME, response.getUser().getStudentName());
                                if (response.getUser().getProfileImage() != null)
                                    Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_PROFILE_IMG_LINK,
                                            response.getUser().getProfileImage());
                                Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.PREF_IS_LOGGED_IN, true);

                                // Routing reads the course set back from preferences rather than
                                // from the response. A non-empty set opens HomeActivity, and a
                                // null or empty set opens UpdateStudentCoursesActivity.
                                if (Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_IS_LOGGED_IN) &&
                                        Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID) != null
                                        && !Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID).isEmpty()) {
                                    startActivity(new Intent(getBaseContext(), HomeActivity.class));
                                } else if (Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_IS_LOGGED_IN) &&
                                        (Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID) == null
                                                || Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID).isEmpty())) {
                                    startActivity(new Intent(getBaseContext(), UpdateStudentCoursesActivity.class));
                                }
                                // Finishing removes the login screen, so pressing back on the next
                                // screen does not return here.
                                finish();
                            } else Shiksha.getInstance().showMessageDialog(response.getMessage(), this);
                        } else {
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing_login_screen), this);
                        }
                    }, error -> {
                // Network, HTTP and parse errors all take this path: the error is logged, the
                // dialog is closed, and one generic message is shown.
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                loggingMessageDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing_login_screen), this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the headers built by AppConstants.getHeader at the
                    // moment the request is sent.
                    return AppConstants.getHeader();
                }
            };
            // Allows one retry. The backoff multiplier of 1.0 keeps the same timeout for both
            // attempts.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is tagged with TAG so that cancelAll(TAG) can drop it.
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {
            // Reached if building the body or request throws, for example a JSONException while
            // re-parsing the Gson output. The dialog is closed, and requests tagged TAG are
            // cancelled.
            Log.d(TAG, "Error:" + e.getMessage());
            loggingMessageDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }

    /**
     * Builds and shows its own loading dialog, replacing the shared field. The mobile number is
     * passed through Uri.encode before it is appended to the query string.
     */
    private void getPassword(String mobileNo) {
        try {
            loggingMessageDialog = AppConstants.getLoadingDialog(LoginActivity.this,
                    getString(R.string.dialog_msg_requesting_pwd));
            loggingMessageDialog.show();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    AppConstants.APP_URL + AppConstants.service_forgot_password + "?mobileNumber="
                            + Uri.encode(mobileNo), null,
                    jsonObject -> {
                        loggingMessageDialog.dismiss();
                        // The status is not examined, so any parsed message is shown, whether the
                        // reset succeeded or not.
                        ResultResponse response = new Gson().fromJson(jsonObject.toString(), ResultResponse.class);
                        if (response != null) {
                            // Display message
                            Shiksha.getInstance().showMessageDialog(response.getMessage(),
                                    this);
                        } else {
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing_login_screen),
                                    this);
                        }
                    }, error -> {
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                loggingMessageDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing_login_screen), this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // This request uses the tag TAG + "forgetPWD", which keeps it separate from login
            // requests in the queue.
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG + "forgetPWD");
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            loggingMessageDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

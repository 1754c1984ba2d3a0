package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Student;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

/**
 * RegisterActivity is used for user registration
 */

public class RegisterActivity extends AppCompatActivity {
    /**
     * Also used as the request-queue tag, so the catch block in registerUser can cancel this
     * activity's requests.
     */
    final String TAG = RegisterActivity.class.getName();
    private EditText editTextEmailId;
    private EditText editTextLastName;
    private EditText editTextFirstName;
    private EditText editTextMobileNo;
    private Dialog messageDialog;
    private Button buttonRegister;
    private TextInputLayout textInputEmailId;
    private TextInputLayout textInputLastName;
    private TextInputLayout textInputFirstName;
    private TextInputLayout textInputMobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);

        buttonRegister = findViewById(R.id.buttonRegister);
        editTextEmailId = findViewById(R.id.editTextEmailId);
        editTextMobileNo = findViewById(R.id.editTextMobileNo);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextFirstName = findViewById(R.id.editTextFirstName);
        textInputEmailId = findViewById(R.id.textInputEmailId);
        textInputMobileNo = findViewById(R.id.textInputMobileNo);
        textInputLastName = findViewById(R.id.textInputLastName);
        textInputFirstName = findViewById(R.id.textInputFirstName);

        //Register button onClick listener
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegistration();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Runs every check before returning so that all field errors show at once; focus goes to the
     * last failing field in the order first name, last name, mobile, email.
     */
    private void attemptRegistration() {
        // Reset errors.
        textInputEmailId.setError(null);
        textInputMobileNo.setError(null);
        textInputLastName.setError(null);
        textInputFirstName.setError(null);

        // Store values at the time of the registration attempt.
        String firstName = editTextFirstName.getText().toString();
        String lastName = editTextLastName.getText().toString();
        String mobileNo = editTextMobileNo.getText().toString();
        String emailId = editTextEmailId.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid first name
        if (TextUtils.isEmpty(firstName) || !isNameValid(firstName)) {
            textInputFirstName.setError(getString(R.string.error_invalid_firstName));
            focusView = editTextFirstName;
            cancel = true;
        }
        // Check for a valid Last name
        if (TextUtils.isEmpty(lastName) || !isNameValid(lastName)) {
            textInputLastName.setError(getString(R.string.error_invalid_lastName));
            focusView = editTextLastName;
            cancel = true;
        }
        // Check for a valid mobile no.
        if (TextUtils.isEmpty(mobileNo) || !isMobileNoValid(mobileNo)) {
            textInputMobileNo.setError(getString(R.string.error_invalid_mobile));
            focusView = editTextMobileNo;
            cancel = true;
        }
        // Check for a valid email id.
        if (!isEmailValid(emailId)) {
            textInputEmailId.setError(getString(R.string.error_invalid_email));
            focusView = editTextEmailId;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt registration and focus the last
            // form field with an error.
            if (focusView.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } else {
            // Show a progress spinner, and send the registration request.
            if (Shiksha.getInstance().isConnectedToNetwork(this)) {
                // The dialog is created here and shown inside registerUser, so registerUser must
                // not be called before this assignment.
                messageDialog = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_register));

                registerUser(firstName, lastName, mobileNo, emailId);
            } else {
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), RegisterActivity.this);
            }
        }
    }

    /**
     * Mobile no. validator, that checks for valid mobile no.
     *
     * @param mobileNo The mobile no. to validate
     * @return true for valid mobile no, false for invalid mobile no
     */
    private boolean isMobileNoValid(String mobileNo) {
        // 10 or more digits only, and at most 18 so that Long.parseLong in registerUser reads it.
        return mobileNo.length() >= 10 && mobileNo.length() <= 18 && TextUtils.isDigitsOnly(mobileNo);

    }

    /**
     * Email validator, that checks for valid email id. Here it checks if entered email id matches general email id pattern.
     * An empty email id is accepted.
     *
     * @param email The email id to validate
     * @return true for valid email, false for invalid email
     */
    public boolean isEmailValid(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return true;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    private boolean isNameValid(String name) {
        // Requires at least 3 characters, so a name such as "Al" is rejected.
        return name.length() >= 3;
    }

    /**
     * Register User
     *
     * @param fName    User first name
     * @param lName    User last name
     * @param mobileNo Mobile no.
     * @param email    Email id
     */
    private void registerUser(String fName, String lName, String mobileNo, String email) {
        try {
            messageDialog.show();

            Student student = new Student();
            // Names are sent in lower case; the email is sent as typed.
            student.setFirstName(fName.toLowerCase());
            student.setLastName(lName.toLowerCase());
            // isMobileNoValid has let through only digits that a long holds.
            student.setMobileNumber(Long.parseLong(mobileNo));
            student.setEmailId(email);
            student.setRegisteredVia("APP");
            Gson gson = new Gson();
            JSONObject request = new JSONObject(gson.toJson(student));

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_register, request,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing so the spinner closes even if the response
                            // cannot be read.
                            messageDialog.dismiss();
                            ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                            if (resultResponse != null) {
                                String status = resultResponse.getStatus();
                                // A null status would throw here; only an exact "success" clears
                                // the form.
                                if (status.equals(AppConstants.STATUS_SUCCESS)) {
                                    editTextEmailId.setText("");
                                    editTextMobileNo.setText("");
                                    editTextLastName.setText("");
                                    editTextFirstName.setText("");

                                    Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), RegisterActivity.this, true, RegisterActivity.this);
                                } else {
                                    Shiksha.getInstance().showMessageDialog(resultResponse.getMessage() + "\nPhone No.: +91 0123456789", RegisterActivity.this);
                                }
                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), RegisterActivity.this);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        Log.d(TAG, "Error: " + error.getMessage());
                    }
                    messageDialog.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), RegisterActivity.this);
                }
            }) {

                // Every request carries the shared headers from AppConstants.
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            // Timeout comes from AppConstants; retry count and backoff use Volley's defaults.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            Shiksha.getInstance().addToRequestQueue(jsonObjReq, TAG);

        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            messageDialog.dismiss();
            // Cancels anything already queued under this activity's tag so that no late response
            // arrives after the failure.
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

/*
 * Collects a written feedback text from the signed-in user, checks it on the device and POSTs it
 * as JSON to the feedback service. onCreate loads the stored user ID and wires the send button to
 * validateInput. validateInput rejects empty or short text, checks connectivity, creates the
 * loading dialog and then calls sendFeedback. sendFeedback shows that dialog, serializes a
 * Feedback with Gson and queues a Volley request whose listeners dismiss the dialog and report the
 * outcome. The dialog field is shared across these steps, so sendFeedback depends on validateInput
 * having created it first.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Feedback;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    private TextView editTextFeedback;
    /**
     * Read once in onCreate and attached to every feedback sent from this screen.
     */
    private Long userID;
    /**
     * Replaced with a new dialog on each send attempt; shown in sendFeedback and dismissed by
     * whichever path ends that request.
     */
    private Dialog sendingFeedback;

    /**
     * Used both as the log tag and as the tag the request is queued under.
     */
    final String TAG = FeedbackActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        //prevent user from taking screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //customize actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        // Enables the Up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);

        //Init
        editTextFeedback = findViewById(R.id.editTextFeedback);

        // Read only here, so a user ID stored after this screen opens is not picked up until the
        // activity is created again.
        userID = Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_USER_ID);

        //attach on click listener to button
        findViewById(R.id.buttonSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed so it gets the same slide animation as the
            // system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the custom animation applies to the transition that
        // call starts.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void validateInput() {
        // Reset errors.
        editTextFeedback.setError(null);

        View focusView = null;

        boolean cancel = false;
        String feedback = editTextFeedback.getText().toString();

        // Emptiness is checked before length, so "" gets the required-field error while "Good app"
        // (8 characters) gets the minimum-length error.
        if (TextUtils.isEmpty(feedback)) {
            editTextFeedback.setError(getString(R.string.error_field_required));
            focusView = editTextFeedback;
            cancel = true;
        } else if (!isFeedbackValid(feedback)) {
            editTextFeedback.setError(getString(R.string.error_min_length));
            focusView = editTextFeedback;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't send feedback and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // When offline, neither a dialog nor a request is created; only a message dialog is
            // shown.
            if (Shiksha.getInstance().isConnectedToNetwork(this)) {
                sendingFeedback = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_feedback));
                Feedback newFeedback = new Feedback();

                newFeedback.setUserID(userID);
                newFeedback.setFeedback(feedback);

                sendFeedback(newFeedback);
            } else {
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
            }
        }
    }

    //method to check if feedback text is long enough
    private boolean isFeedbackValid(String feedback) {
        // Counts every character including spaces, so a 19-character text is rejected and a
        // 20-character one is accepted.
        return feedback.length() >= 20;
    }

    //method to make http post request to send feedback
    private void sendFeedback(Feedback newFeedback) {
        try {
            //show dialog
            sendingFeedback.show();

            //creating request body
            String feedbackData = new Gson().toJson(newFeedback);
            // The Gson output is parsed into a JSONObject because JsonObjectRequest takes its body
            // in that form.
            JSONObject feedbackObject = new JSONObject(feedbackData);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.APP_URL + AppConstants.service_feedback, feedbackObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            //dismiss dialog
                            sendingFeedback.dismiss();
                            ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                            if (resultResponse != null) {
                                String status = resultResponse.getStatus();
                                // The typed text is cleared only on the success status; the
                                // server's message is shown whether or not the send succeeded.
                                if (status.equals(AppConstants.STATUS_SUCCESS))
                                    editTextFeedback.setText("");

                                Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), FeedbackActivity.this);
                            } else
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), FeedbackActivity.this);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null)
                        Log.d(TAG, "Error: " + error.getMessage());

                    // An auth failure adds a short toast, and the generic processing-error dialog
                    // below is still shown after it.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(FeedbackActivity.this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }

                    //hide dialog window
                    sendingFeedback.dismiss();
                    //on any other errors
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), FeedbackActivity.this);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Headers are taken from AppConstants each time Volley asks for them while
                    // sending this request.
                    return AppConstants.getHeader();
                }
            };

            //Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The call returns at once; the result arrives later through the listeners above,
            // which close the dialog.
            Shiksha.getInstance().addToRequestQueue(request, TAG);

        } catch (Exception ex) {
            // Any exception while building the request is only logged and ends the loading dialog,
            // without showing the user a message.
            Log.d(TAG, "Error:" + ex.getMessage());
            sendingFeedback.dismiss();
        }
    }
}

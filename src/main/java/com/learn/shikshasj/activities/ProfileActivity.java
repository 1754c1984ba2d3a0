package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the stored profile of the student, uploads a new profile picture and changes the
 * password.
 */
public class ProfileActivity extends AppCompatActivity {

    final String TAG = ProfileActivity.class.getName();
    private static final int PICK_IMAGE_REQUEST = 1;
    private ImageView imageViewProfile;
    private EditText editTextOldPassword;
    private EditText editTextNewPassword;
    private TextInputLayout textInputOldPassword;
    private TextInputLayout textInputNewPassword;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(R.string.account_title_profile);

        imageViewProfile = findViewById(R.id.imageViewProfile);
        editTextOldPassword = findViewById(R.id.editTextOldPassword);
        editTextNewPassword = findViewById(R.id.editTextNewPassword);
        textInputOldPassword = findViewById(R.id.textInputOldPassword);
        textInputNewPassword = findViewById(R.id.textInputNewPassword);

        ((TextView) findViewById(R.id.textViewName)).setText(Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_NAME));
        ((TextView) findViewById(R.id.textViewPhone)).setText(Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_PHONE));
        ((TextView) findViewById(R.id.textViewEmail)).setText(Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_STUDENT_EMAIL));
        showProfileImage();

        findViewById(R.id.buttonChangePicture).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        });
        findViewById(R.id.buttonUpdatePassword).setOnClickListener(view -> attemptPasswordUpdate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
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

    private void showProfileImage() {
        String profileImage = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_PROFILE_IMG_LINK);
        if (profileImage != null)
            Picasso.get().load(AppConstants.APP_URL_FOR_PROFILE + profileImage).into(imageViewProfile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1)
                    bytes.write(buffer, 0, read);
                if (Shiksha.getInstance().isConnectedToNetwork(this))
                    uploadProfileImage(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                else
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
            } catch (Exception e) {
                Log.d(TAG, "Error:" + e.getMessage());
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
            }
        }
    }

    private void uploadProfileImage(String image) {
        loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.account_dialog_msg_uploading));
        try {
            loadingDialog.show();
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("userID", Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_USER_ID));
            jsonRequest.put("image", image);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_profile_upload, jsonRequest,
                    response -> {
                        loadingDialog.dismiss();
                        ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                        if (resultResponse != null) {
                            if (AppConstants.STATUS_SUCCESS.equals(resultResponse.getStatus())) {
                                // The reply's message is the stored file name.
                                Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_PROFILE_IMG_LINK, resultResponse.getMessage());
                                showProfileImage();
                            } else
                                Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), this);
                        } else
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
                    }, error -> {
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                if (error instanceof AuthFailureError)
                    Toast.makeText(this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }

    private void attemptPasswordUpdate() {
        textInputOldPassword.setError(null);
        textInputNewPassword.setError(null);

        String oldPassword = editTextOldPassword.getText().toString();
        String newPassword = editTextNewPassword.getText().toString();

        boolean cancel = false;
        EditText focusView = null;

        if (newPassword.length() < 6) {
            textInputNewPassword.setError(getString(R.string.error_invalid_password));
            focusView = editTextNewPassword;
            cancel = true;
        }
        if (TextUtils.isEmpty(oldPassword)) {
            textInputOldPassword.setError(getString(R.string.error_field_required));
            focusView = editTextOldPassword;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (Shiksha.getInstance().isConnectedToNetwork(this)) {
            updatePassword(oldPassword, newPassword);
        } else
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
    }

    private void updatePassword(String oldPassword, String newPassword) {
        loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.account_dialog_msg_password));
        try {
            loadingDialog.show();
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("userID", Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_USER_ID));
            jsonRequest.put("oldPassword", oldPassword);
            jsonRequest.put("newPassword", newPassword);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_updatePassword, jsonRequest,
                    response -> {
                        loadingDialog.dismiss();
                        ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                        if (resultResponse != null) {
                            if (AppConstants.STATUS_SUCCESS.equals(resultResponse.getStatus())) {
                                editTextOldPassword.setText("");
                                editTextNewPassword.setText("");
                            }
                            Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), this);
                        } else
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
                    }, error -> {
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                if (error instanceof AuthFailureError)
                    Toast.makeText(this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

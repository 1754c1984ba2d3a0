/*
 * Contact screen that takes an enquiry from a prospective student, posts it to the server, and
 * opens outside pages or the phone dialer. The spinner remembers its choice in selectedEnquiryFor.
 * The register button runs validateInput, which checks that choice and the form, builds an Enquiry
 * from the inputs and, when online, hands it to sendEnquiry. sendEnquiry serializes the Enquiry
 * with Gson, sends it as a JSON POST and shows the server's message, clearing the form fields when
 * the status is success.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Enquiry;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {

  final String TAG = ContactUs.class.getName();

  private Spinner registrationSpinner;
  private EditText textStudentName, textClass, textContactNo, textAddress;
  /**
   * Written only by the spinner listener; it stays null until that listener first fires.
   */
  private String selectedEnquiryFor;
  private Button buttonRegister;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_us);
    // Block screenshots and screen recording of this screen
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    getSupportActionBar().setElevation(0);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(false);
    getSupportActionBar().setTitle(R.string.prompt_contact_us);

    registrationSpinner = findViewById(R.id.registrationSpinner);
    // The fixed choices; the chosen text is sent as the enquiry's subject.
    String[] enquiryOptions = { "JEE", "NEET", "VIII, IX, X"};
    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, enquiryOptions);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    registrationSpinner.setAdapter(adapter);
    registrationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent,
          View view, int position, long id) {
        if (position >= 0) {
          selectedEnquiryFor = adapter.getItem(position);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    textStudentName = findViewById(R.id.textStudentName);
    textClass = findViewById(R.id.textClass);
    textContactNo = findViewById(R.id.textContactNo);
    textAddress = findViewById(R.id.textAddress);

    buttonRegister = findViewById(R.id.buttonRegister);
    buttonRegister.setOnClickListener(v -> validateInput());
  }

  private void validateInput() {
    // Checked before anything else, and returns without clearing or setting field errors.
    if(selectedEnquiryFor == null || selectedEnquiryFor.isEmpty()) {
      Toast.makeText(this, "Please select a enquiry for.", Toast.LENGTH_SHORT).show();
      return;
    }

    // Reset errors.
    textContactNo.setError(null);
    textStudentName.setError(null);

    String contactNo = textContactNo.getText().toString();
    String studentName = textStudentName.getText().toString();

    boolean cancel = false;
    View focusView = null;

    // Check for a valid Contact No.
    if (TextUtils.isEmpty(contactNo)) {
      textContactNo.setError(getString(R.string.error_field_required));
      focusView = textContactNo;
      cancel = true;
    }
    else if (!isContactNoValid(contactNo)) {
      textContactNo.setError(getString(R.string.error_min_length));
      focusView = textContactNo;
      cancel = true;
    }

    // Check for a student name.
    if (TextUtils.isEmpty(studentName)) {
      textStudentName.setError(getString(R.string.error_field_required));
      focusView = textStudentName;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't send the enquiry and focus the
      // last form field with an error.
      focusView.requestFocus();
    }
    else {
      if(Shiksha.getInstance().isConnectedToNetwork(ContactUs.this)) {
        Enquiry enquiry = new Enquiry();
        enquiry.setAddress(textAddress.getText().toString());
        enquiry.setContactNumber(textContactNo.getText().toString());
        // Reads the spinner's current item directly; this matches selectedEnquiryFor once the
        // listener has fired.
        enquiry.setEnquiryFor(registrationSpinner.getSelectedItem().toString());
        enquiry.setSchoolAndClass(textClass.getText().toString());
        enquiry.setStudentName(textStudentName.getText().toString());
        sendEnquiry(enquiry);
      }
      else {
        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
      }
    }
  }

  /**
   * Counts characters of any kind, with no upper limit.
   */
  private boolean isContactNoValid(String contactNo) {
    return contactNo.length() >= 10;
  }

  private void sendEnquiry(Enquiry enquiry) {

    final Dialog loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_enquiry));
    try {
      loadingDialog.show();
      // Gson produces the JSON text and JSONObject reparses it for Volley; a JSONException here
      // lands in the catch below.
      JSONObject jsonBody = new JSONObject(new Gson().toJson(enquiry));

      JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
          AppConstants.APP_URL + AppConstants.service_enquiry,
          jsonBody, response -> {
        loadingDialog.dismiss();
        ResultResponse registrationResponse = new Gson().fromJson(response.toString(), ResultResponse.class);

        if (registrationResponse != null) {
          // Only text fields are cleared on success, and the spinner keeps its choice.
          if (registrationResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
            textStudentName.setText("");
            textClass.setText("");
            textContactNo.setText("");
            textAddress.setText("");
          }
          // The server's message is shown for both success and non-success statuses.
          Shiksha.getInstance().showMessageDialog(registrationResponse.getMessage(), this);
        }
        else {
          Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
        }
      }, error -> {
        if (error != null) {
          Log.d(TAG, "Error: " + error.getMessage());
        }

        // An auth failure adds a toast before the generic error dialog.
        if (error instanceof AuthFailureError) {
          Toast.makeText(ContactUs.this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
        }

        loadingDialog.dismiss();

        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), ContactUs.this);

      }) {

        @Override
        public Map<String, String> getHeaders() {
          return AppConstants.getHeader();
        }
      };

      // Uses the app's timeout with Volley's default retries and backoff.
      jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // Adding request to request queue
      Shiksha.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }
    catch (Exception e) {
      Log.d(TAG, "Error:" + e.getMessage());
      // Queuing is the last step in the try, so any exception before it means nothing was sent;
      // only the dialog needs closing.
      loadingDialog.dismiss();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  public void showWebsite(View view) {
    // Opens the page in whatever app handles web links.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://learning.example/")));
  }

  public void showFacebook(View view) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleclasses")));
  }

  public void showYoutube(View view) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/ExampleChannel")));
  }

  public void makeACall(View view) {
    // ACTION_DIAL only fills the number into the dialer and does not place the call, so no call
    // permission is needed.
    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "5555550100")));
  }
}

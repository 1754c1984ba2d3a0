/*
 * Enquiry form: the user picks a course category from a fixed spinner list, fills in name, class,
 * contact number and address, and taps register. validateInput requires a category, a contact
 * number of at least 10 characters and a non-empty name. When these checks pass and the network is
 * available, it builds an Enquiry and passes it to sendEnquiry. sendEnquiry posts it as JSON,
 * clears the text fields on a success status, and shows the server's message whether the status is
 * success or not.
 */
package com.learn.shikshasj.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Enquiry;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class EnquiryFragment extends Fragment {

    /**
     * Used both as the log tag and as the request-queue tag that onDestroyView cancels by.
     */
    final String TAG = EnquiryFragment.class.getName();

    private Spinner registrationSpinner;
    private EditText textAddress;
    private EditText textContactNo;
    private EditText textClass;
    private EditText textStudentName;
    private Button buttonRegister;
    /**
     * Set by the spinner listener, which a Spinner also calls for its initial selection, so after
     * layout this normally holds the first item even before any tap.
     */
    private String selectedEnquiryFor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pager_item_enquiry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registrationSpinner = view.findViewById(R.id.registrationSpinner);

        String[] items = new String[]{"SSCAT","PRE FOUNDATION", "FOUNDATION", "PREMEDICAL", "PRE ENGINEERING"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        registrationSpinner.setAdapter(adapter);

        registrationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The position is checked as non-negative before it is used to read the adapter
                // item.
                if(position >=0 ) {
                    selectedEnquiryFor = adapter.getItem(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        textStudentName = view.findViewById(R.id.textStudentName);
        textClass = view.findViewById(R.id.textClass);
        textContactNo = view.findViewById(R.id.textContactNo);
        textAddress = view.findViewById(R.id.textAddress);

        buttonRegister = view.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });
    }

    /**
     * Validation runs in a fixed order: first the category, then the contact number, then the
     * name; only the category check stops before the other checks run.
     */
    private void validateInput(){

        if( selectedEnquiryFor == null || selectedEnquiryFor.isEmpty()) {

            Toast.makeText(getActivity(),"Please select a enquiry for.",Toast.LENGTH_SHORT).show();
        }else{
            // Reset errors.
            textContactNo.setError(null);
            textStudentName.setError(null);

            String contactNo = textContactNo.getText().toString();
            String userName = textStudentName.getText().toString();

            // cancel records that some field failed, and focusView ends as the last failing field;
            // with both contact and name empty, the name field gets the focus.
            boolean cancel = false;
            View focusView = null;

            // Check for a valid contact number.
            if (TextUtils.isEmpty(contactNo)) {
                textContactNo.setError(getString(R.string.error_field_required));
                focusView = textContactNo;
                cancel = true;
            } else if (!isContactNoValid(contactNo)) {
                // A non-empty number shorter than 10 characters, such as "98765", gets the
                // minimum-length error instead of the required-field error.
                textContactNo.setError(getString(R.string.error_min_length));
                focusView = textContactNo;
                cancel = true;
            }

            // Check that a student name was entered.
            if (TextUtils.isEmpty(userName)) {
                textStudentName.setError(getString(R.string.error_field_required));
                focusView = textStudentName;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt register and focus a
                // form field with an error.
                focusView.requestFocus();
            } else {
                //Check if any network connection available , if yes call API otherwise display error msg.
                if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
                    Enquiry enquiry = new Enquiry();

                    enquiry.setAddress(textAddress.getText().toString());
                    enquiry.setContactNumber(textContactNo.getText().toString());
                    // The category is read from the spinner's current item here, not from
                    // selectedEnquiryFor.
                    enquiry.setEnquiryFor(registrationSpinner.getSelectedItem().toString());
                    enquiry.setSchoolAndClass(textClass.getText().toString());
                    enquiry.setStudentName(textStudentName.getText().toString());

                    sendEnquiry(enquiry);

                } else {
                    //Display message to user.
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
                }
            }
        }
    }

    /**
     * Only the length is checked: 9 characters fail and 10 or more pass, whatever the characters
     * are.
     */
    private boolean isContactNoValid(String contact_no) {
        return contact_no.length() >=10;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    private void sendEnquiry(Enquiry enquiry) {

        // Shows a sending dialog, then converts the Enquiry to JSON and queues a POST; each
        // outcome below dismisses the dialog.
        final Dialog sendingEnquiry = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_enquiry));
        try {
            sendingEnquiry.show();

            // Gson produces the JSON text from the Enquiry's fields, and it is parsed again into a
            // JSONObject because JsonObjectRequest takes a JSONObject body.
            JSONObject jsonObject = new JSONObject( new Gson().toJson(enquiry));

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_enquiry, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    sendingEnquiry.dismiss();

                    ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);

                    if (resultResponse != null) {

                        if(resultResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)){

                            // Only the text fields are reset on success; the spinner keeps its
                            // current selection.
                            textStudentName.setText("");
                            textClass.setText("");
                            textContactNo.setText("");
                            textAddress.setText("");

                        }
                        // Shown for every parsed response, so the user sees the server's message
                        // on failure as well as on success.
                        Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(),getActivity());
                    } else {
                        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        Log.d(TAG, "Error: " + error.getMessage());
                    }
                    // An auth failure gets an extra toast about the expired token, followed by the
                    // generic error dialog.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }
                    sendingEnquiry.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Each request sends the shared header map from AppConstants.
                    return AppConstants.getHeader();
                }
            };

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagging with TAG lets onDestroyView cancel this request if the view is destroyed
            // before the reply arrives.
            Shiksha.getInstance().addToRequestQueue(jsonObjReq,TAG);
        } catch (Exception e) {
            // Covers a failure to build the JSON body or queue the request; the dialog is closed
            // so it does not stay on screen.
            Log.d(TAG, "Error:" + e.getMessage());
            sendingEnquiry.dismiss();
        }
    }
}

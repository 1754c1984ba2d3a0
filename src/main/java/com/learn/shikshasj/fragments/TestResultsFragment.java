/*
 * Lets a student pick one of their subjects and list their test results for it. Subjects come from
 * a JSON copy cached in shared preferences under "subjects". When nothing is cached and the device
 * is online, a Volley request fills the spinner instead and caches the raw response. Picking a
 * spinner item records its subject ID, and the search button then requests results for that
 * subject and the stored student_ID and shows them through TestResultsAdapter. Each request shows
 * a loading dialog that its callbacks dismiss, and a menu item opens CompleteResultActivity.
 */
package com.learn.shikshasj.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.CompleteResultActivity;
import com.learn.shikshasj.adapter.TestResultsAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.dto.TestResult;
import com.learn.shikshasj.responseobject.SubjectResponse;
import com.learn.shikshasj.responseobject.TestResultsResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class TestResultsFragment extends Fragment {

    /**
     * Tags both log lines and every request this fragment queues, so cancelAll(TAG) reaches the
     * subjects request as well as the results request.
     */
    private final String TAG = TestResultsFragment.class.getName();
    private Spinner spinnerSubjects;

    /**
     * Stays null until the spinner listener reports a selection, and the search button will not
     * query while it is null.
     */
    private Integer selectedSubject;
    /**
     * Set only from the cached subjects; a list fetched by getSubjects goes straight to the
     * spinner and is not stored here.
     */
    private ArrayList<Subject> subjectsList;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.drawer_item_test_results));

        View view = inflater.inflate(R.layout.fragment_test_results, container, false);
        return view;

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinnerSubjects = view.findViewById(R.id.spinnerSubjects);

        /**
         * Initialize recycler view for displaying the results (test wise)
         */
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A cached copy takes priority over the network: once a successful subject list has been
        // saved, the spinner is filled from it and getSubjects is not called again.
        String savedSubjects = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_SUBJECTS);

        if (savedSubjects != null && !savedSubjects.isEmpty()) {

            Gson gson = new Gson();
            // The cached string is the whole response body saved by getSubjects, so it parses with
            // the same SubjectResponse class; its status is not checked again because only
            // successful, non-empty replies are cached.
            SubjectResponse subjectResponse = gson.fromJson(savedSubjects, SubjectResponse.class);
            subjectsList = subjectResponse.getSubjects();

            setSubjectsSpinner(subjectsList);

        } else {

            // With no cache and no network the spinner stays empty and only a message dialog
            // appears, so every search tap will report that no subject is selected.
            if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
                getSubjects();
            } else {
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
            }

        }


        /**
         * Add an event listener to the search button, To search for results for a selected
         * subject
         */
        view.findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener()

                                                                {
                                                                    @Override
                                                                    public void onClick(View view) {

                                                                        // The checks run in order: a subject must be chosen
                                                                        // before connectivity is tested, and the student ID
                                                                        // is read fresh from shared preferences on each tap.
                                                                        if (selectedSubject != null) {

                                                                            if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
                                                                                getResults(selectedSubject, Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
                                                                            } else {
                                                                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
                                                                            }

                                                                        } else {
                                                                            Toast.makeText(getActivity(), "Please select a subject", Toast.LENGTH_SHORT).show();
                                                                        }

                                                                    }
                                                                }

        )

        ;

    }

    /**
     * Each call installs a new adapter and listener; ArrayAdapter shows each Subject as the text
     * of its toString.
     */
    private void setSubjectsSpinner(ArrayList<Subject> subjectsList) {

        // First row: every subject's results (the server lists all for CONSIDER_ALL_SUBJECT_ID).
        subjectsList.add(0, new Subject("All Subjects", AppConstants.CONSIDER_ALL_SUBJECT_ID));
        ArrayAdapter<Subject> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectsList);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSubjects.setAdapter(spinnerAdapter);

        spinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The subject is read from the adapter built in this same call, so the stored ID
                // belongs to the item the user sees.
                if (i >= 0) {
                    Subject s = spinnerAdapter.getItem(i);
                    selectedSubject = s.getSubjectID();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_test_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only actionCompleteResult is handled here; any other item goes to the default handling,
        // which returns false.
        switch (id) {
            case R.id.actionCompleteResult:
                startActivity(new Intent(getActivity(), CompleteResultActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Fetches the student's subjects; on a successful, non-empty reply it fills the spinner and
     * caches the raw JSON so that later visits skip this request.
     */
    private void getSubjects() {

        final Dialog loadingDialog = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_subjects));

        try {

            loadingDialog.show();

            // The student ID is stored as a long and turned into text for the query string.
            final String studentId = String.valueOf(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    AppConstants.APP_URL + AppConstants.service_subjects + "?studentID=" + studentId,
                    null, response -> {

                loadingDialog.dismiss();

                // A reply with a non-success status or an empty list only dismisses the dialog:
                // the spinner stays empty and nothing is cached.
                if (response != null) {

                    Gson gson = new Gson();
                    String jsonString = response.toString();
                    SubjectResponse subjectResponse = gson.fromJson(jsonString, SubjectResponse.class);


                    if (subjectResponse != null && subjectResponse.getStatus().equals(AppConstants.STATUS_SUCCESS) && subjectResponse.getSubjects().size() > 0) {

                        setSubjectsSpinner(subjectResponse.getSubjects());

                        // The cache is written after the spinner is filled and holds the whole
                        // response string rather than just the list, which matches how
                        // onViewCreated parses it.
                        Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_SUBJECTS, jsonString);

                    }

                }

            }, error -> {

                if (error != null) {
                    Log.d(TAG, "Error: " + error.getMessage());
                }

                // An authentication failure shows a short toast and then, like every other error,
                // the generic processing dialog.
                if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                }

                loadingDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley asks for headers when it sends the request, so whatever AppConstants
                    // returns at that moment is attached.
                    return AppConstants.getHeader();
                }
            };

            // Allows one retry with a backoff multiplier of 1.0: Volley grows the timeout by its
            // own value before retrying, so the second attempt waits twice REQUEST_TIMEOUT.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            /* Adding request to request queue */
            Shiksha.getInstance().addToRequestQueue(jsonObjReq, TAG);

        } catch (Exception e) {
            // Only exceptions thrown while building or queueing the request land here; a failed
            // request reports through the error listener instead.
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
        }

    }

    /**
     * Requests the results for one subject and student, then shows them as a list in recyclerView
     * or shows a message dialog; every branch dismisses the loading dialog.
     */
    private void getResults(final Integer subjectId, final Long studentId) {

        final Dialog loadingDialog = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_result));

        try {

            loadingDialog.show();

            final String studentID = String.valueOf(studentId);
            final String subjectID = String.valueOf(subjectId);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    AppConstants.APP_URL + AppConstants.service_results + "?studentID=" + studentID
                            + "&subjectID=" + subjectID,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The dialog is dismissed before parsing, so it closes whatever the reply
                    // contains.
                    loadingDialog.dismiss();

                    TestResultsResponse testResultsResponse = new Gson().fromJson(response.toString(), TestResultsResponse.class);

                    if (testResultsResponse != null) {

                        if (testResultsResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {

                            ArrayList<TestResult> testResultsList = testResultsResponse.getResults();

                            if (testResultsList != null) {

                                // An empty list shows the not-found dialog and also installs an
                                // empty adapter, which clears results from an earlier search; a
                                // null list shows the dialog but leaves earlier results on screen.
                                if (testResultsList.isEmpty()) {
                                    Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_result_not_found), getActivity());
                                }

                                TestResultsAdapter testResultsAdapter = new TestResultsAdapter(testResultsList, getActivity());
                                recyclerView.setAdapter(testResultsAdapter);

                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_result_not_found), getActivity());
                            }

                        } else {
                            // On a non-success status the message sent by the server is shown to
                            // the user as it stands.
                            Shiksha.getInstance().showMessageDialog(testResultsResponse.getMessage(), getActivity());
                        }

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

                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }

                    loadingDialog.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppConstants.getHeader();
                }
            };

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            /* Adding request to request queue */
            Shiksha.getInstance().addToRequestQueue(jsonObjReq, TAG);

        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            // Cancels every queued request tagged with TAG, including a subjects request from this
            // fragment that is still pending.
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }

    }

}

/*
 * Shows a student's test results for one subject chosen from a spinner, with an options-menu entry
 * that opens CompleteResultActivity. onCreate turns on the options menu and reads the Test passed
 * in the arguments, and onViewCreated binds the spinner and the list. getSubjects fetches the
 * subject list, caches it as JSON in shared preferences and fills the spinner, whose selection
 * records the subject id in selectedSubject. getPerformance fetches results for a student and
 * subject and binds them to a TestResultsAdapter. Both requests go through the shared Volley queue
 * under TAG, which onDestroyView cancels, and each shows a loading dialog until its reply or error
 * arrives.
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
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.responseobject.SubjectResponse;
import com.learn.shikshasj.responseobject.TestResultsResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PerformanceFragment extends Fragment {

    /**
     * getName yields the fully qualified class name, so this tag differs from the simple names
     * used as tags elsewhere. It is both the log tag and the key that cancelAll matches.
     */
    private final String TAG = PerformanceFragment.class.getName();
    private Spinner spinnerSubjects;
    private ArrayList<Subject> subjectsList;
    /**
     * Subject id from the spinner's most recent selection; it stays null until the spinner reports
     * a selection.
     */
    private Integer selectedSubject;
    private Test test;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        // The arguments must hold a Serializable Test under the key "test"; a value of another
        // type makes this cast throw ClassCastException.
        test = (Test) getArguments().getSerializable("test");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.tab_performance));
        return inflater.inflate(R.layout.pager_item_performance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        spinnerSubjects = view.findViewById(R.id.spinnerSubjects);
        recyclerView = view.findViewById(R.id.recyclerView);
        // True tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again when rows change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setSubjectsSpinner(ArrayList<Subject> listSubjects) {

        // ArrayAdapter with this text layout shows each Subject through its toString(), so that
        // method decides what the spinner displays.
        final ArrayAdapter<Subject> subjectArrayAdapter = new ArrayAdapter<Subject>(getActivity(), android.R.layout.simple_spinner_item, listSubjects);
        subjectArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubjects.setAdapter(subjectArrayAdapter);
        // Calling this method again replaces both the adapter and the listener, so selectedSubject
        // then tracks the newest list.
        spinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The id is read from the adapter item at the chosen position, so it always
                // matches the list currently bound to the spinner.
                if (position >= 0) {
                    Subject subject = subjectArrayAdapter.getItem(position);
                    selectedSubject = subject.getSubjectID();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_test_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Only actionCompleteResult is handled here; the intent carries no extras, and any other
        // item goes to the superclass.
        if (itemId == R.id.actionCompleteResult) {

            Intent completeResultIntent = new Intent(getActivity(), CompleteResultActivity.class);
            startActivity(completeResultIntent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    private void getSubjects() {

        final Dialog loadingSubjectsDialog = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_subjects));
        try {
            loadingSubjectsDialog.show();

            StringBuilder urlBuilder = new StringBuilder();
            // No query parameters are added: the subject list request is the same for every
            // student.
            urlBuilder.append(AppConstants.APP_URL).append(AppConstants.service_subjects);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlBuilder.toString(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Gson gson = new Gson();
                    SubjectResponse subjectResponse = gson.fromJson(response.toString(), SubjectResponse.class);
                    // Dismissed before the checks below because a failed status or an empty list
                    // leads to no message at all. Only the error listener shows one.
                    loadingSubjectsDialog.dismiss();
                    if (subjectResponse != null) {
                        // Both conditions must hold to fill the spinner. Otherwise the spinner
                        // keeps its previous adapter, or stays empty if it never had one.
                        if (subjectResponse.getStatus().equals(AppConstants.STATUS_SUCCESS) && subjectResponse.getSubjects().size() > 0) {
                            ArrayList<Subject> subjects = subjectResponse.getSubjects();

                            // The list is serialized back to JSON because shared preferences store
                            // it here as a single string under PREF_SUBJECTS.
                            String subjectsJson = gson.toJson(subjects);
                            Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_SUBJECTS, subjectsJson);
                            setSubjectsSpinner(subjects);
                        }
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
                    loadingSubjectsDialog.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {

            Log.d(TAG, "Error:" + e.getMessage());
            loadingSubjectsDialog.dismiss();
        }
    }

    private void getPerformance(Integer subjectId, Long studentId) {

        final Dialog loadingDialog = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_result));
        try {
            loadingDialog.show();

            String studId = String.valueOf(studentId);
            String subId = String.valueOf(subjectId);

            StringBuilder urlBuilder = new StringBuilder();
            // For example, student 5 and subject 3 give APP_URL + service_results +
            // "?studentID=5&subjectID=3".
            urlBuilder.append(AppConstants.APP_URL + AppConstants.service_results + "?");
            urlBuilder.append("studentID=").append(studId);
            urlBuilder.append("&subjectID=").append(subId);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlBuilder.toString(), null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {

                    // Unlike the subjects request, the dialog closes before parsing, so it is gone
                    // even if Gson throws on the reply below.
                    loadingDialog.dismiss();
                    Gson gson = new Gson();
                    TestResultsResponse testResultResponse = gson.fromJson(jsonObject.toString(), TestResultsResponse.class);

                    if (testResultResponse != null) {
                        if (testResultResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {

                            ArrayList<TestResult> testResults = testResultResponse.getResults();
                            if (testResults != null) {
                                // An empty list shows "not found" but still binds an empty
                                // adapter, so rows from an earlier subject are cleared. A null
                                // list shows the same message and keeps the old rows.
                                if (testResults.isEmpty()) {
                                    Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_result_not_found), getActivity());
                                }
                                TestResultsAdapter testResultsAdapter = new TestResultsAdapter(testResults, getActivity());
                                recyclerView.setAdapter(testResultsAdapter);
                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_result_not_found), getActivity());
                            }
                        } else {
                            // A failure status shows the server's message text as given, so
                            // whatever getMessage() holds is what the user sees.
                            Shiksha.getInstance().showMessageDialog(testResultResponse.getMessage(), getActivity());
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

                    // An auth failure adds a short toast; the generic processing dialog below is
                    // shown for every error, auth or not.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {

            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            // Unlike the other catch blocks, this one also cancels every request queued under TAG,
            // including a subjects request still pending from this fragment.
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

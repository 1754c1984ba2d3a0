/*
 * Lists the reminders for the current student, batch and course. onViewCreated sets up the list,
 * checks the network, reads the three ids from shared preferences and passes them to getReminders.
 * getReminders sends a GET with needActivities=false through the shared Volley queue under TAG
 * while a loading dialog is shown. Gson maps the reply to RemindersAndActivitiesResponse, whose
 * list is bound to a ReminderAdapter, or a message dialog explains why nothing is shown.
 * onDestroyView cancels pending requests under the same TAG.
 */
package com.learn.shikshasj.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.learn.shikshasj.adapter.ReminderAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.responseobject.RemindersAndActivitiesResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RemindersFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Used both for logging and as the request tag, so the cancelAll in onDestroyView only reaches
     * requests added with this value.
     */
    private final String TAG = RemindersFragment.class.getSimpleName();

    public RemindersFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.drawer_item_reminder));
        return inflater.inflate(R.layout.fragment_reminders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);

        // True tells RecyclerView that adapter changes do not alter its own size, letting it skip
        // measuring itself again when rows change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
            // The batch and course are stored as sets; the first of each is sent, or 0 when none
            // is stored.
            Set<String> batchIDSet = Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_BATCH_ID);
            Set<String> courseIDSet = Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_COURSE_ID);
            // Which element is first depends on the stored set's iteration order when it holds
            // several ids. For example, {"17"} gives 17 and an empty or null set gives 0.
            // Long.valueOf throws NumberFormatException for non-numeric text, and this runs
            // outside any try block.
            Long batchId = batchIDSet == null || batchIDSet.isEmpty() ? 0L : Long.valueOf(batchIDSet.iterator().next());
            Long courseId = courseIDSet == null || courseIDSet.isEmpty() ? 0L : Long.valueOf(courseIDSet.iterator().next());
            // The student id comes from a plain long preference, unlike batch and course, which
            // come from string sets.
            getReminders(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID), batchId, courseId);
        } else {
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    private void getReminders(Long studentId, Long batchId, Long courseId) {

        // Built before the try block so the catch below can dismiss it when building or queueing
        // the request throws.
        final Dialog gettingReminders = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_reminder));
        try {
            gettingReminders.show();

            String studId = String.valueOf(studentId);
            String batId = String.valueOf(batchId);
            String couId = String.valueOf(courseId);

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(AppConstants.APP_URL + AppConstants.service_reminders + "?");
            // Parameters are joined by hand in this order; for example, student 5, batch 17 and
            // course 0 give "?needActivities=false&studentID=5&batchID=17&courseID=0".
            urlBuilder.append("needActivities=false").append("&");
            urlBuilder.append("studentID=").append(studId);
            urlBuilder.append("&batchID=").append(batId);
            urlBuilder.append("&courseID=").append(couId);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlBuilder.toString(), null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {

                    Gson gson = new Gson();
                    RemindersAndActivitiesResponse remindersResponse = gson.fromJson(jsonObject.toString(), RemindersAndActivitiesResponse.class);
                    // Dismissed before branching, so every outcome below closes the dialog first
                    // and then, unless the list is filled, opens a message dialog.
                    gettingReminders.dismiss();
                    if (remindersResponse != null) {
                        if (remindersResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                            // A success status with at least one entry fills the list. An empty
                            // list shows "not found", a failure status shows the server's message,
                            // and a null parse result shows the generic processing error.
                            if (remindersResponse.getRemindersAndActivitiesList().size() > 0) {
                                // Unlike the other adapters in these fragments, ReminderAdapter is
                                // given only the list and no context.
                                ReminderAdapter reminderAdapter = new ReminderAdapter(remindersResponse.getRemindersAndActivitiesList());
                                recyclerView.setAdapter(reminderAdapter);
                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_data_not_found), getActivity());
                            }
                        } else {
                            Shiksha.getInstance().showMessageDialog(remindersResponse.getMessage(), getActivity());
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

                    // An auth failure adds a short toast; the generic processing dialog below
                    // follows for every error.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }
                    gettingReminders.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            // The timeout comes from the app; the retry count and backoff multiplier are Volley's
            // defaults.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {

            // Reached only when building or queueing fails; it logs and closes the dialog without
            // telling the user.
            Log.d(TAG, "Error:" + e.getMessage());
            gettingReminders.dismiss();
        }
    }
}

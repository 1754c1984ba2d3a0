/*
 * Lists the signed-in student's activities in a vertical RecyclerView. Once the view exists it
 * checks the network, then sends one GET request tagged with the fragment's TAG. The reply is
 * parsed with Gson into a list for ActivitiesAdapter, or else turned into a message dialog. A
 * loading dialog covers the wait and is closed on every path. Closing the view cancels every
 * request queued under that tag.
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
import com.learn.shikshasj.adapter.ActivitiesAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.responseobject.RemindersAndActivitiesResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class ActivitiesFragment extends Fragment {


    /**
     * Serves both as the log tag and as the Volley request tag that onDestroyView cancels.
     */
    private final String TAG = ActivitiesFragment.class.getSimpleName();
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The screen title is taken from the notifications drawer item.
        getActivity().setTitle(getResources().getString(R.string.drawer_item_notifications));
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The list is set up before any data arrives; the adapter is attached only when the reply
        // holds items.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // With no connection no request is sent and the list stays empty behind the dialog.
        if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
            // The student id comes from shared preferences under AppConstants.PREF_STUDENT_ID.
            getActivities(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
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

    private void getActivities(Long studentID) {
        // Created outside the try so the catch block can still dismiss it.
        final Dialog gettingActivities = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_activities));
        try {
            gettingActivities.show();
            final String studentId = String.valueOf(studentID);

            // GET with no body; the query asks for activities only and names the student, for
            // example "?needActivities=true&studentID=42".
            JsonObjectRequest remindersAndActivitiesRequest = new JsonObjectRequest(Request.Method.GET, AppConstants.APP_URL + AppConstants.service_activities + "?needActivities=true&studentID=" + studentId, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            RemindersAndActivitiesResponse response = new Gson().fromJson(jsonObject.toString(), RemindersAndActivitiesResponse.class);
                            // Dismissed before any branch, so the loader closes whatever the reply
                            // holds.
                            gettingActivities.dismiss();
                            if (response != null) {
                                if (response.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                                    // An empty list gives the "not found" dialog, not an empty
                                    // screen.
                                    if (response.getRemindersAndActivitiesList().size() > 0) {
                                        ActivitiesAdapter activitiesAdapter = new ActivitiesAdapter(response.getRemindersAndActivitiesList(), getActivity());
                                        recyclerView.setAdapter(activitiesAdapter);
                                    } else {
                                        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_notification_not_found), getActivity());
                                    }
                                } else {
                                    // A non-success status shows the server's own message.
                                    Shiksha.getInstance().showMessageDialog(response.getMessage(), getActivity());
                                }
                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (volleyError != null) Log.d(TAG, "Error: " + volleyError.getMessage());
                            // An auth failure adds a short toast, and then the general
                            // processing-error dialog is still shown.
                            if (volleyError instanceof AuthFailureError) {
                                Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                            }
                            gettingActivities.dismiss();
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request attempt carries the headers built by AppConstants.getHeader().
                    return AppConstants.getHeader();
                }
            };

            // Uses the app's timeout with Volley's default retry count and backoff multiplier.
            remindersAndActivitiesRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(remindersAndActivitiesRequest, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            gettingActivities.dismiss();
        }
    }
}

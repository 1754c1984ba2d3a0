/*
 * Loads the current student's attendance from the server and shows it as a vertical list, with a
 * menu action that opens CompleteAttendanceActivity with the loaded records. onViewCreated checks
 * the network and then queues a GET request for the student id stored in shared preferences. The
 * response listener parses the reply with Gson, stores the records in the attendances field and
 * attaches an adapter. The menu action reads that same field, so it passes whatever the last
 * successful load stored. Every request carries TAG, which lets onDestroyView cancel it.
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
import com.learn.shikshasj.activities.CompleteAttendanceActivity;
import com.learn.shikshasj.adapter.AttendanceAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Attendance;
import com.learn.shikshasj.responseobject.AttendanceResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceFragment extends Fragment{

    /**
     * Used both as the log tag and as the request-queue tag; it is the class name, so
     * cancelAll(TAG) reaches requests from any instance of this fragment.
     */
    final String TAG = AttendanceFragment.class.getName();
    /**
     * Stays null until a successful response assigns it; the menu action hands over whatever value
     * it holds at that moment.
     */
    private ArrayList<Attendance> attendances;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so the complete-attendance action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.drawer_item_attendance));
        return inflater.inflate(R.layout.fragment_attendance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
            // The request is only queued here, and its reply is handled later in the listener,
            // which uses the recyclerView set up below.
            getAttendance(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
        } else {
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        // Tells RecyclerView that its own size does not change when the adapter's contents change,
        // so it can skip re-measuring on updates.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_attendance, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionCompleteAttendance:
                Intent intent = new Intent(getActivity(),CompleteAttendanceActivity.class);
                // The list goes through the Serializable extra overload; if no successful load has
                // happened yet the extra is null.
                intent.putExtra("ATTENDANCE_LIST",attendances);
                startActivity(intent);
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
     * Shows a loading dialog, builds a GET request with the student id in the query string, and
     * queues it; every outcome below dismisses that dialog.
     */
    private void getAttendance(Long studentId) {

        final Dialog loadingMessageDialog = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_attendance));
        try {
            loadingMessageDialog.show();

            // For student id 42 this gives "studentID=42", so the URL becomes APP_URL +
            // service_attendance + "?studentID=42".
            String params = "studentID="+String.valueOf(studentId);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppConstants.APP_URL + AppConstants.service_attendance + "?" + params, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AttendanceResponse attendanceResponse = new Gson().fromJson(response.toString(), AttendanceResponse.class);
                    // Dismissed before any branch, so the dialog closes whether the status is
                    // success, failure or the parse yields null.
                    loadingMessageDialog.dismiss();
                    if (attendanceResponse != null) {
                        if (attendanceResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {

                            attendances = attendanceResponse.getAttendances();
                            // An empty list still reaches the adapter below, so the message is
                            // shown over an empty list.
                            if(attendances.isEmpty()){
                                Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_attendance_not_found), getActivity());
                            }
                            AttendanceAdapter adapter = new AttendanceAdapter(attendances,getActivity());
                            recyclerView.setAdapter(adapter);

                        } else {
                            // On a non-success status the server's own message is shown as it was
                            // returned.
                            Shiksha.getInstance().showMessageDialog(attendanceResponse.getMessage(), getActivity());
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
                    // An auth failure gets an extra toast about the expired token, followed by the
                    // same generic error dialog as other failures.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }
                    loadingMessageDialog.dismiss();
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
            // Tagging with TAG is what lets onDestroyView and the catch block below cancel this
            // request.
            Shiksha.getInstance().addToRequestQueue(jsonObjReq, TAG);
        } catch (Exception e) {
            // Reached if building or queuing the request throws; the dialog is closed so it does
            // not stay on screen.
            Log.d(TAG, "Error:" + e.getMessage());
            loadingMessageDialog.dismiss();
            //Cancel all network requests.
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

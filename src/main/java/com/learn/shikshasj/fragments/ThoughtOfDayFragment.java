/*
 * Shows one thought of the day fetched from the server when this screen opens. onCreateView sets
 * the activity title and inflates the layout. onViewCreated checks connectivity and then either
 * queues a GET request or shows a no-internet dialog. A loading dialog covers the request and is
 * dismissed on success, on error, and if building or queuing the request throws. Each request is
 * tagged with TAG so that onDestroyView can cancel any request still in flight.
 */
package com.learn.shikshasj.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.learn.shikshasj.dto.ThoughtOfDay;
import com.learn.shikshasj.responseobject.ThoughtOfDayResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class ThoughtOfDayFragment extends Fragment {

    /**
     * Serves both as the log tag and as the tag passed to addToRequestQueue, which is the value
     * cancelAll in onDestroyView matches against.
     */
    private final String TAG = ThoughtOfDayFragment.class.getSimpleName();
    /**
     * Bound in onViewCreated and written only from the success callback.
     */
    private TextView textViewDate;
    private TextView textViewThought;
    private TextView textViewThoughtBy;

    public ThoughtOfDayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.drawer_item_thought_of_day));
        return inflater.inflate(R.layout.fragment_thought_of_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is only queued here. Volley delivers the reply on a later main-thread turn,
        // so the three TextViews bound just below are set before onResponse uses them.
        if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
            getThoughtOfTheDay();
        } else
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
        textViewDate = view.findViewById(R.id.textViewDate);
        textViewThought = view.findViewById(R.id.textViewThought);
        textViewThoughtBy = view.findViewById(R.id.textViewThoughtBy);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    private void getThoughtOfTheDay() {
        // Created before the try so that the catch block and both listeners can dismiss it.
        final Dialog gettingThought = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_thought));
        try {
            gettingThought.show();
            JsonObjectRequest thoughtRequest = new JsonObjectRequest(Request.Method.GET,
                    AppConstants.APP_URL + AppConstants.service_thought, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parses the JSON object through its string form; Gson maps fields by
                            // name onto ThoughtOfDayResponse.
                            ThoughtOfDayResponse thoughtOfDayResponse = new Gson().fromJson(response.toString(),
                                    ThoughtOfDayResponse.class);
                            gettingThought.dismiss();
                            // Besides success there are three outcomes: no parsed object shows the
                            // processing error, a non-success status shows the server's own
                            // message, and success with an empty list shows data-not-found.
                            if (thoughtOfDayResponse != null)
                                if (thoughtOfDayResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                                    if (thoughtOfDayResponse.getThoughtOfDayList().size() > 0) {
                                        // Only the first entry is shown, and any further entries
                                        // in the list are ignored.
                                        ThoughtOfDay thoughtOfDay = thoughtOfDayResponse.getThoughtOfDayList().get(0);
                                        textViewDate.setText(thoughtOfDay.getEntryDate());
                                        textViewThought.setText(thoughtOfDay.getThought());
                                        textViewThoughtBy.setText(thoughtOfDay.getThoughtBy());
                                    } else
                                        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_data_not_found), getActivity());
                                } else
                                    Shiksha.getInstance().showMessageDialog(thoughtOfDayResponse.getMessage(), getActivity());
                            else
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null)
                        Log.d(TAG, "Error: " + error.getMessage());
                    // An auth failure adds a short toast about an expired token, and the generic
                    // processing dialog still follows.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }
                    gettingThought.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            // Overrides only the per-attempt timeout, using AppConstants.REQUEST_TIMEOUT
            // milliseconds; the retry count and backoff multiplier stay at Volley's defaults.
            thoughtRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(thoughtRequest, TAG);
        } catch (Exception e) {
            // Reached if building or queuing the request throws; the dialog is closed, but no
            // message is shown to the user.
            Log.d(TAG, "Error:" + e.getMessage());
            gettingThought.dismiss();
        }
    }
}

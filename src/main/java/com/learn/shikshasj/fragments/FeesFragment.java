/*
 * Loads a student's fee installments and shows them as a summary plus a list. Once the view
 * exists, onViewCreated binds the views, checks the network and reads the stored student id.
 * getFeesDetails then sends a GET through the shared Volley queue from Shiksha, tagged with TAG,
 * while a loading dialog is shown. Gson maps the JSON reply into InstallmentsResponse. On success,
 * setFeesData fills the course, total, paid and balance fields, and a FeesAdapter fills the list.
 * onDestroyView cancels requests by the same TAG, so the tag used when queueing and when
 * cancelling must match.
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
import com.learn.shikshasj.adapter.FeesAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.PaymentInstallment;
import com.learn.shikshasj.responseobject.InstallmentsResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FeesFragment extends Fragment {

    private TextView editTextCourseName;
    private TextView editTextTotalFees;
    private TextView editTextBalanceFee;
    private TextView editTextTotalPaid;
    private RecyclerView recyclerView;
    /**
     * Serves as both the log tag and the request tag; cancelAll in onDestroyView only removes
     * requests queued under this exact string.
     */
    private final String TAG = FeesFragment.class.getSimpleName();

    public FeesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity title is reset each time this view is created, so it follows whichever
        // fragment was shown last.
        getActivity().setTitle(getResources().getString(R.string.drawer_item_fees_installments));
        return inflater.inflate(R.layout.fragment_fees, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initializeViewComponents(view);
        // Without a network no request is built and no loading dialog appears; only the
        // no-internet message is shown.
        if (Shiksha.getInstance().isConnectedToNetwork(getActivity())) {
            Long studentId = Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID);
            getFeesDetails(studentId);
        } else {
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), getActivity());
        }
    }

    private void initializeViewComponents(View view) {

        editTextCourseName = view.findViewById(R.id.editTextCourseName);
        editTextTotalFees = view.findViewById(R.id.editTextTotalFees);
        editTextBalanceFee = view.findViewById(R.id.editTextBalanceFee);
        editTextTotalPaid = view.findViewById(R.id.editTextTotalPaid);
        recyclerView = view.findViewById(R.id.cardList);
        // False tells RecyclerView that adapter changes may alter its own size, so it measures
        // itself again when content changes.
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    private void getFeesDetails(Long studentId) {

        // Created before the try block so the catch can still dismiss it if building or queueing
        // the request throws.
        final Dialog gettingFees = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_fees));
        try {
            gettingFees.show();

            String studId = String.valueOf(studentId);
            // The id is the only query parameter; for example, id 42 gives APP_URL + service_fees
            // + "?studentID=42".
            String url = AppConstants.APP_URL + AppConstants.service_fees + "?studentID=" + studId;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {

                    Gson gson = new Gson();
                    InstallmentsResponse installmentsResponse = gson.fromJson(jsonObject.toString(), InstallmentsResponse.class);
                    // Dismissed before the branches below, so each outcome, including an
                    // unsuccessful status, closes the dialog before any message dialog opens.
                    gettingFees.dismiss();
                    if (installmentsResponse != null) {
                        // A success status with at least one installment fills the screen. Success
                        // with none shows "not found", a failure status shows the server's own
                        // message, and a null parse result shows the generic processing error.
                        if (installmentsResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                            if (installmentsResponse.getInstallments().size() > 0) {

                                ArrayList<PaymentInstallment> installments = installmentsResponse.getInstallments();
                                // Summary fields are filled from the same list that the adapter
                                // then displays, so the totals and the rows always come from one
                                // reply.
                                setFeesData(installments);
                                FeesAdapter feesAdapter = new FeesAdapter(installments, getActivity());
                                recyclerView.setAdapter(feesAdapter);
                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_data_not_found), getActivity());
                            }
                        } else {
                            Shiksha.getInstance().showMessageDialog(installmentsResponse.getMessage(), getActivity());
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

                    // An auth failure gets a short toast in addition to the generic error dialog
                    // below; other errors get only the dialog.
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                    }
                    gettingFees.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Volley asks for headers when it sends the request, so each attempt, retries
                    // included, carries whatever AppConstants.getHeader() returns then.
                    return AppConstants.getHeader();
                }
            };

            // Only the timeout comes from the app; the retry count and backoff multiplier are
            // Volley's defaults.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {

            // Reached only when building or queueing fails. It logs and closes the dialog but
            // shows the user no message, unlike the reply and error paths.
            Log.d(TAG, "Error:" + e.getMessage());
            gettingFees.dismiss();
        }
    }

    /**
     * Course name and total fees come from the first installment only; amounts are split by the
     * paid flag. For example, installments of 500 (paid), 300 (paid) and 200 (unpaid) give
     * totalPaid 800.0 and balance 200.0, shown via Double.toString as "800.0" and "200.0". A null
     * or empty list leaves all four fields unchanged.
     */
    private void setFeesData(ArrayList<PaymentInstallment> installments) {

        if (installments != null && !installments.isEmpty()) {
            editTextCourseName.setText(installments.get(0).getCourse());
            editTextTotalFees.setText(installments.get(0).getTotlaFees());
            Double totalPaid = 0.0;
            Double balance = 0.0;
            for (int i = 0; i < installments.size(); i++) {

                if (installments.get(i).getIsPaid()) {
                    totalPaid = totalPaid + installments.get(i).getAmount();
                } else {
                    balance = balance + installments.get(i).getAmount();
                }
            }
            editTextBalanceFee.setText(balance.toString());
            editTextTotalPaid.setText(totalPaid.toString());
        }
    }
}

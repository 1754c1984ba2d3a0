/*
 * Sends one test answer to the server in the background. Callers pass an Answer under the
 * "inputExtra" key to enqueueWork, onHandleWork takes it out, and updateAnswer serializes it with
 * Gson and posts it as JSON through the application's shared Volley queue. The success reply is
 * ignored, and failures are only logged at debug level.
 */
package com.learn.shikshasj.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.models.Answer;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class SaveAnswerJobIntentService extends JobIntentService {

    private static final String TAG = SaveAnswerJobIntentService.class.getName();
    /**
     * JobIntentService needs the same job id on every enqueue call for this service class.
     */
    private static final int JOB_ID = 1010;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, SaveAnswerJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Answer answer = (Answer) intent.getSerializableExtra("inputExtra");
        updateAnswer(answer);
    }

    private void updateAnswer(Answer answer) {
        try {
            // Gson writes Date fields in the "dd MMM yyyy" pattern, so any time of day is dropped
            // from the posted JSON.
            Gson gson = new GsonBuilder().setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create();
            JSONObject request = new JSONObject(gson.toJson(answer));
            String service = AppConstants.service_save_answer;

            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + service, request,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        Log.d(TAG, "Error: " + error.getMessage());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Headers are rebuilt for each request, so the bearer token currently stored
                    // in preferences is the one sent.
                    return AppConstants.getHeader();
                }
            };
            // Each attempt waits REQUEST_TIMEOUT milliseconds (30000), with Volley's default retry
            // count and backoff multiplier.
            myReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queuing returns at once, so the method ends before the server answers; the request
            // is tagged with this class name.
            Shiksha.getInstance().addToRequestQueue(myReq, TAG);

        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
    }
}

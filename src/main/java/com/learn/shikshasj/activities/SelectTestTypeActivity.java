/*
 * Lists the test types for a course passed in by the caller, on a window that blocks screenshots.
 * onCreate reads the selected course and a mock flag from the intent and titles the bar with the
 * course name. It then calls getTestTypes only if the network is reachable. getTestTypes sends one
 * GET, tagged with TAG, and parses the reply into a TestTypeResponse. Its list goes to a
 * SelectTestTypeAdapter together with the course and the flag, while each failure path ends in a
 * message dialog. onDestroy and the catch block cancel by the same TAG.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.learn.shikshasj.adapter.SelectTestTypeAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.TestType;
import com.learn.shikshasj.responseobject.TestTypeResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SelectTestTypeActivity extends AppCompatActivity {

    /**
     * Filled only by the success listener and handed as-is to the adapter.
     */
    private ArrayList<TestType> testTypes;
    /**
     * Taken from the "selected_course" extra; when absent it is null, the title is not set, and
     * the adapter receives null.
     */
    private Course course;
    /**
     * Doubles as the log tag and as the queue tag that cancelAll matches.
     */
    final String TAG = SelectTestTypeActivity.class.getName();
    /**
     * From the "for_mock" extra, defaulting to false; it is not read here, only forwarded to the
     * adapter.
     */
    private boolean forMock;
    private RecyclerView recyclerView;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_or_test_type);
        // FLAG_SECURE hides this window from screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        // getSerializableExtra returns null when the extra is missing, so the cast yields null
        // rather than failing.
        course = (Course) getIntent().getSerializableExtra("selected_course");
        forMock = getIntent().getBooleanExtra("for_mock", false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);

        if (course != null)
            actionBar.setTitle(course.getCourse());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Without a connection nothing is requested and only the no-internet dialog appears.
        if (Shiksha.getInstance().isConnectedToNetwork(SelectTestTypeActivity.this))
            getTestTypes();
        else
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it plays the same slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Placed after super so it overrides the finishing activity's default transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply still on its way is dropped, so no callback reaches the closed screen.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    // Fetch test types available
    private void getTestTypes() {
        // Created outside the try so the catch block can close it.
        final Dialog loadingDialog = AppConstants.getLoadingDialog(SelectTestTypeActivity.this, getString(R.string.dialog_msg_test_types));

        try {
            loadingDialog.show();
            // The URL carries no parameters, so the request does not depend on the selected
            // course.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AppConstants.APP_URL + AppConstants.service_test_types,
                null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Closed before parsing so the spinner is gone whichever branch follows.
                    loadingDialog.dismiss();
                    // Gson fills TestTypeResponse from the reply's JSON fields by name.
                    TestTypeResponse testTypeResponse = new Gson().fromJson(response.toString(), TestTypeResponse.class);

                    if (testTypeResponse != null) {
                        // A status other than STATUS_SUCCESS shows the server's message and builds
                        // no list.
                        if (testTypeResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                            testTypes = testTypeResponse.getTestTypes();

                            if (testTypes != null) {
                                // An empty list still gets an adapter, so the not-found dialog
                                // covers an empty list; a null list gets none.
                                if (testTypes.isEmpty()) {
                                    Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_test_type_not_found), SelectTestTypeActivity.this);
                                }

                                // The course and mock flag ride along so the adapter can act on
                                // the chosen course in the right mode.
                                SelectTestTypeAdapter adapter = new SelectTestTypeAdapter(testTypes, SelectTestTypeActivity.this, course, forMock);
                                recyclerView.setAdapter(adapter);
                            }
                            else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_test_type_not_found), SelectTestTypeActivity.this);
                            }
                        } else {
                            Shiksha.getInstance().showMessageDialog(testTypeResponse.getMessage(), SelectTestTypeActivity.this);
                        }
                    } else {
                        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), SelectTestTypeActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null)
                        Log.d(TAG, "Error: " + error.getMessage());

                    // An expired or rejected token adds this toast on top of the generic dialog
                    // shown next.
                    if (error instanceof AuthFailureError)
                        Toast.makeText(SelectTestTypeActivity.this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();

                    loadingDialog.dismiss();
                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), SelectTestTypeActivity.this);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley reads headers at send time, so the request carries whatever
                    // AppConstants.getHeader returns then.
                    return AppConstants.getHeader();
                }
            };

            // App timeout plus Volley's default retry count and backoff multiplier, which
            // stretches the timeout on each retry.
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            Shiksha.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception e) {
            // A failure while building or queuing is logged, the spinner is closed, and anything
            // already queued under TAG is cancelled.
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

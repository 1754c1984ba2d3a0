/*
 * Shows the logged-in student's courses as a vertical list on a window that blocks screenshots.
 * onCreate sets up the action bar and RecyclerView, then calls getCourses only when the network is
 * reachable. getCourses sends one GET, tagged with TAG, that carries the stored student ID. Its
 * reply is parsed into a CourseResponse, and the course list goes to a SelectCourseAdapter; every
 * failure path ends in a message dialog. The shared TAG lets both onDestroy and the catch block
 * cancel that request.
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
import com.learn.shikshasj.adapter.SelectCourseAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.responseobject.CourseResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SelectCourseActivity extends AppCompatActivity {

    /**
     * Set only by the success listener, so it stays null until a reply with the success status
     * arrives; the adapter is handed this same list.
     */
    private ArrayList<Course> courses;
    /**
     * Serves as the log tag and as the request-queue tag that getCourses attaches and cancelAll
     * later matches.
     */
    final String TAG = SelectCourseActivity.class.getName();
    private RecyclerView recyclerView;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_or_test_type);
        // FLAG_SECURE keeps this window's content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(R.string.select_course);

        recyclerView = findViewById(R.id.recyclerView);
        // Lets RecyclerView skip measuring itself again when adapter contents change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // With no connection no request is sent, and the list stays empty behind the no-internet
        // dialog.
        if (Shiksha.getInstance().isConnectedToNetwork(SelectCourseActivity.this))
            getCourses();
        else
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like the back key, so it gets the same slide
        // animation.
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
        // Called after super so this transition replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply still on its way is dropped, so no callback reaches the closed screen.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    // Fetch courses for logged in student
    private void getCourses() {
        // Built before the try so the catch block can still dismiss it.
        final Dialog loadingDialog = AppConstants.getLoadingDialog(SelectCourseActivity.this, getString(R.string.dialog_msg_course));

        try {
            loadingDialog.show();
            // The stored long becomes text for the query string; an ID of 42 yields APP_URL plus
            // the service path plus "?studentID=42".
            String studentID = String.valueOf(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AppConstants.APP_URL + AppConstants.service_user_courses + "?studentID=" + studentID,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    // Gson maps the reply's JSON fields onto CourseResponse by name.
                    CourseResponse courseResponse = new Gson().fromJson(response.toString(), CourseResponse.class);

                    if (courseResponse != null) {
                        // Any status other than STATUS_SUCCESS shows the server's own message
                        // instead of a list.
                        if (courseResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                            courses = courseResponse.getCourses();

                            if (courses != null) {
                                // An empty list still gets an adapter, so the not-found dialog
                                // sits over an empty list; a null list gets no adapter at all.
                                if (courses.isEmpty()) {
                                    Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_course_not_found), SelectCourseActivity.this);
                                }

                                SelectCourseAdapter adapter = new SelectCourseAdapter(courses, SelectCourseActivity.this);
                                recyclerView.setAdapter(adapter);
                            }
                            else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_course_not_found), SelectCourseActivity.this);
                            }
                        } else {
                            Shiksha.getInstance().showMessageDialog(courseResponse.getMessage(), SelectCourseActivity.this);
                        }
                    } else {
                        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), SelectCourseActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null)
                        Log.d(TAG, "Error: " + error.getMessage());

                    // An auth failure shows this toast in addition to the generic dialog below.
                    if (error instanceof AuthFailureError)
                        Toast.makeText(SelectCourseActivity.this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();

                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), SelectCourseActivity.this);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley asks for headers when it sends, so whatever AppConstants.getHeader
                    // returns at that moment travels with the request.
                    return AppConstants.getHeader();
                }
            };

            // Uses the app's own timeout with Volley's default retry count and backoff multiplier,
            // which lengthens the timeout on each retry.
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            Shiksha.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception e) {
            // Anything thrown while building or queuing the request is logged, the dialog is
            // closed, and anything already queued under TAG is cancelled so no callback follows.
            Log.d(TAG, "Error:" + e.getMessage());

            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.CourseAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.User;
import com.learn.shikshasj.responseobject.CourseResponse;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Lets a logged-in student with no course tick the courses to subscribe to, then opens the home
 * screen.
 */
public class UpdateStudentCoursesActivity extends AppCompatActivity {

    final String TAG = UpdateStudentCoursesActivity.class.getName();
    private ArrayList<Course> courses = new ArrayList<>();
    private RecyclerView recyclerView;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student_courses);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle(R.string.account_title_choose_courses);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.buttonSubscribe).setOnClickListener(view -> attemptSubscribe());

        if (Shiksha.getInstance().isConnectedToNetwork(this))
            getCourses();
        else
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
    }

    private void getCourses() {
        loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_course));
        try {
            loadingDialog.show();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    AppConstants.APP_URL + AppConstants.service_courses, null,
                    response -> {
                        loadingDialog.dismiss();
                        CourseResponse courseResponse = new Gson().fromJson(response.toString(), CourseResponse.class);
                        if (courseResponse != null) {
                            if (AppConstants.STATUS_SUCCESS.equals(courseResponse.getStatus())) {
                                if (courseResponse.getCourses() != null)
                                    courses = courseResponse.getCourses();
                                recyclerView.setAdapter(new CourseAdapter(courses, this));
                            } else
                                Shiksha.getInstance().showMessageDialog(courseResponse.getMessage(), this);
                        } else
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
                    }, error -> {
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                if (error instanceof AuthFailureError)
                    Toast.makeText(this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }

    private void attemptSubscribe() {
        Set<String> courseIDSet = new HashSet<>();
        for (Course course : courses) {
            if (course.isSelected())
                courseIDSet.add(String.valueOf(course.getCourseID()));
        }
        if (courseIDSet.isEmpty()) {
            Shiksha.getInstance().showMessageDialog(getString(R.string.account_msg_no_course_selected), this);
        } else if (Shiksha.getInstance().isConnectedToNetwork(this)) {
            subscribeCourses(courseIDSet);
        } else
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
    }

    private void subscribeCourses(Set<String> courseIDSet) {
        loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.account_dialog_msg_subscribing));
        try {
            loadingDialog.show();
            User user = new User();
            user.setStudentID(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
            user.setCourseIDSet(courseIDSet);
            JSONObject jsonRequest = new JSONObject(new Gson().toJson(user));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_subscribe_courses, jsonRequest,
                    response -> {
                        loadingDialog.dismiss();
                        ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                        if (resultResponse != null) {
                            if (AppConstants.STATUS_SUCCESS.equals(resultResponse.getStatus())) {
                                Shiksha.getInstance().addSetToSharedPreference(AppConstants.PREF_COURSE_ID, courseIDSet);
                                startActivity(new Intent(this, HomeActivity.class));
                                finish();
                            } else
                                Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), this);
                        } else
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
                    }, error -> {
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                if (error instanceof AuthFailureError)
                    Toast.makeText(this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
            Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}

/*
 * Shows a course's tests or videos for one test type, fetched from the server on each resume, with
 * a subject spinner to narrow the list and a search box to filter it. onResume registers a
 * download receiver and calls getVideosOrTests, whose Volley response goes to handleTestResponse
 * or handleVideoResponse. Those keep the full list in objectList and then either fill the spinner
 * on first load or reapply lastSelectedSubject. The spinner listener and the reapply path both
 * call getTestsForSubject or getVideosForSubject, which build a new TestAdapter from a filtered
 * copy and restore the scroll state saved in onPause. Search works on the objectList, folders and
 * adapter those methods leave behind, so it does nothing until a list has been shown.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.TestAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.Folder;
import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.dto.TestType;
import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.responseobject.TestResponse;
import com.learn.shikshasj.responseobject.VideoResponse;
import com.learn.shikshasj.utils.AppConstants;
import com.learn.shikshasj.utils.FolderComparator;
import com.learn.shikshasj.utils.ObjectComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public class MyTestsActivity extends AppCompatActivity {

    /**
     * Used both as the log tag and as the tag the request is queued under.
     */
    private static final String TAG = MyTestsActivity.class.getName();
    private Spinner spinnerSubjects;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TestAdapter adapter;
    /**
     * Read once from the intent extras in onCreate; onResume passes them into every fetch.
     */
    private Course course;
    private TestType testType;
    /**
     * Appended to on each first-load response and never cleared; the first one or two entries are
     * synthetic subjects, not ones from the server.
     */
    private ArrayList<Subject> subjectsList = new ArrayList<>();
    /**
     * Set by the spinner listener; once set, later responses refilter by it instead of rebuilding
     * the spinner.
     */
    private Subject lastSelectedSubject;
    /**
     * Raw list from the last response, holding Test or Video elements depending on the test type,
     * which is why the filter methods cast each element.
     */
    private ArrayList objectList;
    /**
     * Scroll position saved in onPause and reapplied after each new adapter, so a refetch on
     * resume does not jump back to the top.
     */
    private Parcelable state;
    /**
     * Set only by getVideosForSubject; while it is null, search falls back to matching individual
     * items.
     */
    private List<Folder> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tests);
        // FLAG_SECURE makes the system block screenshots and screen recording of this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        course = (Course) getIntent().getSerializableExtra("selected_course");
        testType = (TestType) getIntent().getSerializableExtra("selected_test_type");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(getString(R.string.select_test));

        // The title stays the generic select_test string unless both extras are present.
        if (course != null && testType != null) {
            actionBar.setTitle(course.getCourse() + " - " + testType.getTestType());
        }

        spinnerSubjects = findViewById(R.id.spinnerSubjects);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search, menu);
        setSearchMenu(menu);
        return true;
    }

    private void setSearchMenu(final Menu menu) {

        // Each text change refilters at once; returning false from submit leaves the SearchView's
        // own submit handling in place.
        MenuItem item = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterRecyclerViewData(newText);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so download broadcasts only
        // reach the activity while it is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
        // The saved state is restored by getTestsForSubject or getVideosForSubject once onResume's
        // refetch has built a new adapter.
        if (linearLayoutManager != null) {
            state = linearLayoutManager.onSaveInstanceState();
        }
    }

    @Override
    protected void onResume() {
        // Registered before the fetch starts, so a download that completes while the request is in
        // flight still refreshes an adapter that already exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(AppConstants.INTENT_VIDEO_DOWNLOAD));
        super.onResume();

        //Check for network connectivity.
        if (Shiksha.getInstance().isConnectedToNetwork(this)) {
            // Called on every resume, so returning from another screen refetches the list;
            // A null video flag counts as false, as in the filter.
            if (Boolean.TRUE.equals(testType.getForVideos())) {
                getVideosOrTests(true, course, testType);
            } else {
                getVideosOrTests(false, course, testType);
            }
        } else {
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), this);
        }
    }

    /**
     * Builds a GET URL of the form APP_URL plus the video or test service, then courseID,
     * testTypeID, studentID and batchID query parameters, and queues it on the app's Volley queue.
     * The response goes to the video or test handler chosen by isVideo; the loading dialog is
     * dismissed on every path.
     */
    private void getVideosOrTests(boolean isVideo, Course course, TestType testType) {
        // Created outside the try block so the catch can still dismiss it.
        final Dialog loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_please_wait));
        try {
            //Show Loading Dialog
            loadingDialog.show();

            StringBuilder sb = new StringBuilder();
            sb.append(AppConstants.APP_URL);

            if (isVideo) {
                sb.append(AppConstants.service_my_videos);
            } else {
                sb.append(AppConstants.service_my_tests);
            }

            sb.append("?")
                    .append("courseID").append("=").append(course.getCourseID())
                    .append("&")
                    .append("testTypeID").append("=").append(testType.getTestTypeID())
                    .append("&")
                    .append("studentID").append("=").append(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));

            Set<String> studentBatchIDSet = Shiksha.getInstance().getSetFromSharedPreference(AppConstants.PREF_BATCH_ID);

            // With no stored batches, the server is sent batchID=0.
            if (studentBatchIDSet == null || studentBatchIDSet.isEmpty()) {
                sb.append("&").append("batchID").append("=").append(0);
            } else {
                // Comma-separated list of the student's batch IDs
                StringBuilder builder = new StringBuilder();
                for (String batchId : studentBatchIDSet) {
                    builder.append(batchId).append(",");
                }
                // Drops the trailing comma: for a set holding "3" and "7" the builder reads "3,7,"
                // and becomes "3,7". The order follows the set's iteration order. The set is
                // non-empty here, so the length is at least 2.
                builder.setLength(builder.length() - 1);
                sb.append("&").append("batchID").append("=").append(builder.toString());
            }

            // Volley delivers this callback on the main thread, so the dialog and the views can be
            // touched directly.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, sb.toString(), null, response -> {
                //Hide Loading Dialog
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // A null response only dismisses the dialog and leaves the current list as it is.
                if (response != null) {
                    if (isVideo) {
                        handleVideoResponse(response);
                    } else {
                        handleTestResponse(response);
                    }
                }
            }, error -> {
                if (error != null) {
                    Log.d(TAG, "Error: " + error.getMessage());
                }

                // An auth failure shows the expired-token toast and then still falls through to
                // the generic processing-error dialog below.
                if (error instanceof AuthFailureError) {
                    Toast.makeText(MyTestsActivity.this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                }

                //Hide Loading Dialog
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
            }) {
                // Adds the headers from AppConstants.getHeader() to this request; Volley reads
                // them when it sends the request.
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            // Uses the app's own timeout with Volley's default retry count and backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception excep) {
            Log.d(TAG, "Error:" + excep.getMessage());
            //Hide Loading Dialog
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    //Handle Test Response
    private void handleTestResponse(JSONObject response) {
        TestResponse responseObject;

        // The date format tells Gson how to parse date fields in the JSON.
        Gson gson = new GsonBuilder().setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create();
        responseObject = gson.fromJson(response.toString(), TestResponse.class);

        // A non-success status shows the server's message in a dialog and leaves the list
        // unchanged.
        if (responseObject != null && responseObject.getStatus().equals(AppConstants.STATUS_SUCCESS)) {

            objectList = responseObject.getTests();

            // On a refetch after a subject was chosen, the existing spinner is kept and the new
            // list is filtered by that subject. Skipping the rebuild keeps subjectsList from
            // gaining the same entries a second time.
            if (lastSelectedSubject != null) {
                getTestsForSubject(lastSelectedSubject.getSubjectID());
            } else {

                // With no subjects the spinner is never filled, so no list appears either, because
                // only the spinner listener or a remembered subject displays one.
                if (responseObject.getSubjects().size() > 0) {

                    // Choosing the first entry shows every test, since getTestsForSubject copies
                    // the whole list for CONSIDER_ALL_TESTS_ID. The second entry goes through the
                    // normal subject match, so it shows the tests whose subjectID equals
                    // CONSIDER_ALL_SUBJECT_ID.
                    Subject subject1 = new Subject("All Tests", AppConstants.CONSIDER_ALL_TESTS_ID);
                    Subject subject2 = new Subject("Multiple Subjects Tests", AppConstants.CONSIDER_ALL_SUBJECT_ID);
                    subjectsList.add(subject1);
                    subjectsList.add(subject2);
                    subjectsList.addAll(responseObject.getSubjects());

                    setSubjectsSpinner();
                }
            }
        } else {
            Shiksha.getInstance().showMessageDialog(responseObject.getMessage(), this);
        }
    }

    //Handle Video Response
    private void handleVideoResponse(JSONObject response) {
        VideoResponse responseObject;

        Gson gson = new GsonBuilder().setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create();
        responseObject = gson.fromJson(response.toString(), VideoResponse.class);

        if (responseObject != null && responseObject.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
            objectList = responseObject.getVideos();

            if (lastSelectedSubject != null) {
                getVideosForSubject(lastSelectedSubject.getSubjectID());
            } else {

                if (responseObject.getSubjects().size() > 0) {

                    // Videos get a single synthetic entry, which reuses CONSIDER_ALL_TESTS_ID so
                    // that getVideosForSubject takes its show-all branch.
                    Subject subject1 = new Subject("All Videos", AppConstants.CONSIDER_ALL_TESTS_ID);
                    subjectsList.add(subject1);
                    subjectsList.addAll(responseObject.getSubjects());

                    setSubjectsSpinner();
                }
            }
        } else {
            Shiksha.getInstance().showMessageDialog(responseObject.getMessage(), this);
        }
    }

    /**
     * ArrayAdapter shows each Subject through its toString(). The listener below is the only path
     * that shows the first list after a fresh load.
     */
    private void setSubjectsSpinner() {
        final ArrayAdapter<Subject> subjectsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subjectsList);
        subjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubjects.setAdapter(subjectsAdapter);

        // Setting an adapter makes the Spinner select position 0 and call this listener after
        // layout, so "All Tests" or "All Videos" is the first list displayed.
        spinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    Subject selectedSubject = subjectsAdapter.getItem(position);
                    lastSelectedSubject = selectedSubject;

                    // A null video flag is treated as tests, matching onResume.
                    if (Boolean.TRUE.equals(testType.getForVideos())) {
                        getVideosForSubject(selectedSubject.getSubjectID());
                    } else {
                        getTestsForSubject(selectedSubject.getSubjectID());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Get Tests For Subject
    private void getTestsForSubject(Integer subjectID) {
        if (objectList != null && !objectList.isEmpty()) {
            ArrayList filteredTestsList = new ArrayList();

            if (subjectID.equals(AppConstants.CONSIDER_ALL_TESTS_ID)) {
                filteredTestsList.addAll(objectList);
            } else {
                for (int i = 0; i < objectList.size(); i++) {
                    Test test = (Test) objectList.get(i);

                    // Integer.equals compares values; == would compare boxed objects and could
                    // miss matching IDs outside the small cached range.
                    if (test.getSubjectID().equals(subjectID)) {
                        filteredTestsList.add(test);
                    }
                }
            }

            adapter = new TestAdapter(filteredTestsList, null, MyTestsActivity.this);
            recyclerView.setAdapter(adapter);

            // The saved scroll state is applied after the new adapter is set, so it positions the
            // new list.
            if (linearLayoutManager != null && state != null) {
                linearLayoutManager.onRestoreInstanceState(state);
            }

            if (filteredTestsList.isEmpty()) {
                Toast.makeText(MyTestsActivity.this, getString(R.string.tests_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Get Videos For Subject
    private void getVideosForSubject(Integer subjectID) {
        if (objectList != null && !objectList.isEmpty()) {

            try {
                // A failed sort is only logged, and the method continues with the list in whatever
                // order it has.
                Collections.sort(objectList, new ObjectComparator());
            } catch (Exception e) {
                Log.e(TAG, Objects.requireNonNull(e.getMessage()));
            }

            // Keyed by folder ID. The first video seen for each folder, in the sorted order,
            // supplies the folder's name and serial number, because later videos with the same ID
            // are skipped. For example, videos in folders 4, 4 and 9 give two folders.
            Map<Integer, Folder> folderHashMap = new HashMap<>();
            ArrayList filteredVideosList = new ArrayList();

            if (subjectID.equals(AppConstants.CONSIDER_ALL_TESTS_ID)) {
                filteredVideosList.addAll(objectList);
                extractFolders(folderHashMap, objectList);
            } else {
                for (int i = 0; i < objectList.size(); i++) {
                    Video video = (Video) objectList.get(i);

                    if (video.getSubjectID().equals(subjectID)) {
                        filteredVideosList.add(video);

                        if (!folderHashMap.containsKey(video.getFolderID())) {
                            Folder folder = new Folder(video.getFolderID(), video.getFolderName(), video.getSerialNo());
                            folderHashMap.put(video.getFolderID(), folder);
                        }
                    }
                }
            }

            // Replaced on every call, so search only ever sees the folders of the subject
            // currently shown.
            folders = new ArrayList<>(folderHashMap.values());

            try {
                Collections.sort(folders, new FolderComparator());
            } catch (Exception e) {
                Log.e(TAG, Objects.requireNonNull(e.getMessage()));
            }

            // Passes both the videos and their folders, unlike the test path, which passes null
            // folders.
            adapter = new TestAdapter(filteredVideosList, folders, MyTestsActivity.this);
            recyclerView.setAdapter(adapter);

            if (linearLayoutManager != null && state != null) {
                linearLayoutManager.onRestoreInstanceState(state);
            }

            if (filteredVideosList.isEmpty()) {
                Toast.makeText(MyTestsActivity.this, getString(R.string.videos_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds a Folder for each new folder ID found in videosList, the same first-wins rule the
     * per-subject loop applies.
     */
    private void extractFolders(Map<Integer, Folder> folderHashMap, ArrayList videosList) {
        for (int i = 0; i < videosList.size(); i++) {
            Video video = (Video) videosList.get(i);
            if (!folderHashMap.containsKey(video.getFolderID())) {
                Folder folder = new Folder(video.getFolderID(), video.getFolderName(), video.getSerialNo());
                folderHashMap.put(video.getFolderID(), folder);
            }
        }
    }

    // Method to filter data from Search Filter
    private void filterRecyclerViewData(String text) {
        // Does nothing until a list has been shown, because adapter is only set by the two subject
        // methods.
        if (adapter != null && objectList != null) {
            ArrayList modifiedObjectList = new ArrayList();

            // In video mode with folders, only folder titles are matched, case-insensitively.
            // Empty text matches every folder, since contains("") is true.
            if (testType.getForVideos() != null && testType.getForVideos() && folders != null) {

                List<Folder> filteredFolders = new ArrayList<>();

                for (Folder folder : folders) {
                    if (folder.getTitle().toLowerCase().contains(text.toLowerCase())) {
                        filteredFolders.add(folder);
                    }
                }

                // When nothing matches, a toast is shown and the adapter keeps its previous
                // contents.
                if (!filteredFolders.isEmpty()) {
                    adapter.filterFolders(filteredFolders);
                } else {
                    Toast.makeText(MyTestsActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Matches against the whole objectList rather than the current subject's list, so
                // results can include items from subjects other than the one selected. Tests match
                // on name or syllabus, videos on name.
                for (Object object : objectList) {
                    if (object instanceof Test) {

                        Test test = (Test) object;

                        // A test without a syllabus is matched on its name only.
                        if (test.getSyllabus() != null) {
                            if (test.getTestName().toLowerCase().contains(text.toLowerCase())
                                    || test.getSyllabus().toLowerCase().contains(text.toLowerCase())) {
                                modifiedObjectList.add(object);
                            }
                        } else {
                            if (test.getTestName().toLowerCase().contains(text.toLowerCase())) {
                                modifiedObjectList.add(object);
                            }
                        }
                    } else if (object instanceof Video) {
                        Video video = (Video) object;
                        if (video.getVideoName().toLowerCase().contains(text.toLowerCase())) {
                            modifiedObjectList.add(object);
                        }
                    }
                }

                // As in the folder branch, an empty result leaves the displayed list untouched.
                if (modifiedObjectList.isEmpty()) {
                    Toast.makeText(MyTestsActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.filterList(modifiedObjectList);
                }
            }
        }
    }


    //Message Receiver for Download Complete
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Reacts only to the download-complete action by rebinding every row of the current
        // adapter.
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is assumed non-null; the filter registered in onResume only lets this
            // action through.
            // adapter is still null if a download finishes before the first list is shown.
            if (intent.getAction().equals(AppConstants.INTENT_VIDEO_DOWNLOAD) && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}

/*
 * Lists the mock tests or videos for the test type passed in the launching intent. Every resume
 * registers a local download-complete receiver and reloads data for the stored student ID. Each
 * reply is reduced either to videos, grouped into sorted folders, or to the tests whose type name
 * matches. The result is handed to a freshly built TestAdapter, and the scroll position saved in
 * onPause is restored after each reload. A search view filters folders or items case-insensitively
 * on every keystroke.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.google.gson.GsonBuilder;
import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.TestAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Folder;
import com.learn.shikshasj.dto.TestType;
import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.responseobject.TestsAndVideosResponse;
import com.learn.shikshasj.utils.AppConstants;
import com.learn.shikshasj.utils.FolderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MockTestActivity extends AppCompatActivity {

    private static final String TAG = MockTestActivity.class.getName();

    private ImageView imageViewNoRecordsFound;
    private TestType testType;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TestAdapter adapter;
    /**
     * Holds the layout manager's scroll state saved in onPause. It is restored after every reload
     * so the list keeps its position across pauses.
     */
    private Parcelable state;
    /**
     * A raw list that holds Video or Test objects, depending on the mode. It is rebuilt on every
     * successful reply.
     */
    private ArrayList objects;
    /**
     * Assigned only in video mode when videos are returned. Otherwise it keeps its earlier value,
     * which is null before any such load.
     */
    private List<Folder> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_test);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // testType is dereferenced in both the response handler and the search filter.
        testType = (TestType) getIntent().getSerializableExtra("selected_test_type");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(getString(R.string.drawer_item_mock_tests));

        imageViewNoRecordsFound = findViewById(R.id.imageViewNoRecordsFound);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Redraws every row whenever a local download-complete broadcast arrives. It is active only
     * between onResume and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is null until the first load succeeds.
            if (intent.getAction().equals(AppConstants.INTENT_VIDEO_DOWNLOAD) && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so no broadcast reaches this
        // screen while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
        if (linearLayoutManager != null)
            state = linearLayoutManager.onSaveInstanceState();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(AppConstants.INTENT_VIDEO_DOWNLOAD));
        super.onResume();
        // Reloads on every resume, so returning from another screen refreshes the list and
        // rebuilds the adapter.
        if (Shiksha.getInstance().isConnectedToNetwork(MockTestActivity.this)) {
            getMockTests();
        } else Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet),
                this);
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        //Setting the search menu here
        setSearchMenu(menu);
        return true;
    }

    /**
     * Sets up the search view to filter the list as the query changes.
     */
    private void setSearchMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView default, because
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every text change. The filter itself decides whether the adapter
                // changes.
                filterRecyclerViewData(s);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow acts like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void getMockTests() {
        // The loading dialog is local to each call, so overlapping loads each show and dismiss
        // their own dialog.
        final Dialog dialog = AppConstants.getLoadingDialog(MockTestActivity.this,
                getString(R.string.dialog_msg_loading_tests));
        try {
            dialog.show();
            // The stored student ID is turned into its decimal string and appended to the query
            // unencoded.
            String studentID = String.valueOf(Shiksha.getInstance().getLongFromSharedPreference(
                    AppConstants.PREF_STUDENT_ID));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET,
                            AppConstants.APP_URL + AppConstants.service_mock_tests_and_videos + "?studentID="
                                    + studentID,
                            null, jsonObject -> {
                        dialog.dismiss();
                        if (jsonObject != null) {
                            // Dates in the reply are parsed with a day, abbreviated month and
                            // four-digit year pattern.
                            TestsAndVideosResponse response = new GsonBuilder().
                                    setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create().
                                    fromJson(jsonObject.toString(), TestsAndVideosResponse.class);
                            if (response != null) {
                                // A non-success status leaves the list and adapter unchanged. Only
                                // the loading dialog is closed.
                                if (response.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                                    objects = new ArrayList();
                                    // Video mode applies only when videos were actually returned.
                                    // In video mode with an empty video list, control falls
                                    // through to the tests branch and shows the matching tests
                                    // instead.
                                    if (Boolean.TRUE.equals(testType.getForVideos()) && !response.getVideos().isEmpty())
                                        objects.addAll(response.getVideos());
                                    else {
                                        if (!response.getTests().isEmpty()) {
                                            // Both branches keep the tests whose type name equals
                                            // testType.getTestType(), in their original order. The
                                            // stream form is used only from API level N.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                List<Test> testList =
                                                        response.getTests().stream().filter(x -> x.getTestTypeName().
                                                                equals(testType.getTestType())).collect(Collectors.toList());
                                                objects.addAll(testList);
                                            } else {
                                                for (Test test : response.getTests()) {
                                                    if (test.getTestTypeName().
                                                            equals(testType.getTestType()))
                                                        objects.add(test);
                                                }
                                            }
                                        }
                                    }
                                    if (Boolean.TRUE.equals(testType.getForVideos()) && !response.getVideos().isEmpty()) {
                                        // Folders are keyed by folder ID, and the first video seen
                                        // for each ID supplies the folder's name and serial
                                        // number. For example, three videos in folder 7 yield one
                                        // Folder built from the first of them.
                                        Map<Integer, Folder> folderMap = new HashMap<>();
                                        extractFolders(folderMap, objects);
                                        folders = new ArrayList(folderMap.values());
                                        try {
                                            // If the comparator throws, the error is logged and
                                            // the folders stay in the map's iteration order.
                                            Collections.sort(folders, new FolderComparator());
                                        } catch (Exception e) {
                                            Log.e(TAG, e.getMessage());
                                        }
                                    } else
                                        folders = null;
                                    adapter = new TestAdapter(objects, folders, MockTestActivity.this);
                                    recyclerView.setAdapter(adapter);
                                    // The saved state is restored only after the new adapter is
                                    // attached, so the layout manager applies it to the new rows.
                                    if (linearLayoutManager != null && state != null)
                                        linearLayoutManager.onRestoreInstanceState(state);
                                    if (objects.isEmpty())
                                        imageViewNoRecordsFound.setVisibility(View.VISIBLE);
                                    else
                                        imageViewNoRecordsFound.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, error -> {
                if (error != null)
                    Log.d(TAG, "Error: " + error.getMessage());
                // An AuthFailureError adds a token-expired toast, and the generic error dialog is
                // still shown afterwards.
                if (error instanceof AuthFailureError)
                    Toast.makeText(MockTestActivity.this, getString(R.string.error_msg_auth_token_expired),
                            Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), MockTestActivity.this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };

            // Allows one retry with an unchanged timeout, the same as the other requests.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            dialog.dismiss();
        }
    }

    /**
     * Casts every element to Video. It is called only in video mode, where objects holds only
     * videos.
     */
    private void extractFolders(Map<Integer, Folder> folderMap, ArrayList videoList) {
        for (Video video : (ArrayList<Video>) videoList) {
            if (!folderMap.containsKey(video.getFolderID()))
                folderMap.put(video.getFolderID(), new Folder(video.getFolderID(),
                        video.getFolderName(), video.getSerialNo()));
        }
    }

    /**
     * An empty search string matches every title, because contains("") is true, so clearing the
     * query restores the full list. A search with no matches shows a toast and leaves the
     * adapter's current list unchanged.
     */
    private void filterRecyclerViewData(String searchString) {
        if (adapter != null && objects != null) {
            ArrayList list = new ArrayList();
            // Folder search applies only when the video flag is true and folders exist. Otherwise
            // tests are matched by name or syllabus, and videos by name.
            if (testType.getForVideos() != null && testType.getForVideos() && folders != null) {
                for (Folder folder : folders) {
                    if (folder.getTitle().toLowerCase().contains(searchString.toLowerCase()))
                        list.add(folder);
                }
                if (list.isEmpty())
                    Toast.makeText(MockTestActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                else
                    adapter.filterFolders(list);
            } else {
                for (Object object : objects) {
                    if (object instanceof Test) {
                        Test test = (Test) object;
                        // A test with no syllabus is matched on its name alone, which avoids
                        // calling toLowerCase on null.
                        if (test.getSyllabus() != null) {
                            if (test.getTestName().toLowerCase().contains(searchString.toLowerCase())
                                    || test.getSyllabus().toLowerCase().contains(searchString.toLowerCase()))
                                list.add(object);
                        } else {
                            if (test.getTestName().toLowerCase().contains(searchString.toLowerCase()))
                                list.add(object);
                        }
                    } else if (object instanceof Video) {
                        Video video = (Video) object;
                        if (video.getVideoName().toLowerCase().contains(searchString.toLowerCase()))
                            list.add(object);
                    }
                }
                if (list.isEmpty())
                    Toast.makeText(MockTestActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                else {
                    adapter.filterList(list);
                }
            }
        }
    }
}

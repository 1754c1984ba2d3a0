package com.learn.shikshasj.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.TestAdapter;
import com.learn.shikshasj.dto.Folder;
import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.utils.AppConstants;
import com.learn.shikshasj.utils.VideoComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the videos of one folder, taken from the list the folder card came from, with the same
 * play, download and search as the other lists.
 */
public class VideosActivity extends AppCompatActivity {

    private TestAdapter adapter;
    private ArrayList<Video> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_or_test_type);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Folder folder = (Folder) getIntent().getSerializableExtra("FOLDER");
        ArrayList data = (ArrayList) getIntent().getSerializableExtra("DATA");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(folder.getTitle());

        for (Object object : data) {
            Video video = (Video) object;
            if (folder.getFolderID().equals(video.getFolderID()))
                videos.add(video);
        }
        Collections.sort(videos, new VideoComparator());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TestAdapter(videos, null, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws every row when a download changes state; active only between onResume and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.INTENT_VIDEO_DOWNLOAD.equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(AppConstants.INTENT_VIDEO_DOWNLOAD));
        super.onResume();
        // Download states may have changed while another screen was in front.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the folder's videos whose name contains the text, ignoring case; when none match, the
     * list stays as it is and a toast says so.
     */
    private void filterRecyclerViewData(String text) {
        ArrayList<Video> filteredVideos = new ArrayList<>();
        for (Video video : videos) {
            if (video.getVideoName().toLowerCase().contains(text.toLowerCase()))
                filteredVideos.add(video);
        }
        if (filteredVideos.isEmpty())
            Toast.makeText(this, "No Data Found", Toast.LENGTH_SHORT).show();
        else
            adapter.filterList(filteredVideos);
    }
}

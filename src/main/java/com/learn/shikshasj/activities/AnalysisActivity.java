/*
 * Hosts a single fragment that does all the work. The Test from the "test" extra gives the action
 * bar its title, and the whole extras bundle becomes the fragment's arguments in the fragment
 * container. The up arrow acts as back, and the window is kept out of screenshots.
 */
package com.learn.shikshasj.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.learn.shikshasj.R;
import com.learn.shikshasj.fragments.AnalysisTabsFragment;
import com.learn.shikshasj.models.Test;

/**
 * Shows the analysis of one attempted test: hosts AnalysisTabsFragment, which gets this screen's
 * extras ("test" and "operation") as its arguments.
 */
public class AnalysisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The caller must pass a Test under "test", because its name is read below as the title.
        Test test = (Test) getIntent().getSerializableExtra("test");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(test.getTestName());

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = new AnalysisTabsFragment();
            // Passing the whole bundle lets the fragment read "test" and "operation" under the
            // keys the caller used.
            fragment.setArguments(getIntent().getExtras());
            // Using replace rather than add leaves at most one fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

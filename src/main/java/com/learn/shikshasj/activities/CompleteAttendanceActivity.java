/*
 * Lists attendance months from the "ATTENDANCE_LIST" extra in a vertical RecyclerView, reusing the
 * attendance fragment's layout. A menu action saves the pie chart of each row currently laid out
 * to the gallery. A missing or empty list shows a message over an empty list, and the up arrow
 * acts as back.
 */
package com.learn.shikshasj.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.AttendanceAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Attendance;

import java.util.ArrayList;

/**
 * Shows every attendance month passed in by AttendanceFragment, each with its pie chart, and saves
 * the charts on screen to the gallery.
 */
public class CompleteAttendanceActivity extends AppCompatActivity {

    /**
     * Kept as a field because the save action walks its child rows.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_attendance);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(R.string.drawer_item_attendance);

        // The list is null when the fragment had not loaded it yet.
        ArrayList<Attendance> attendances = (ArrayList<Attendance>) getIntent().getSerializableExtra("ATTENDANCE_LIST");
        // An empty list also shows the message, and the adapter always receives a non-null list.
        if (attendances == null || attendances.isEmpty()) {
            attendances = new ArrayList<>();
            Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_attendance_not_found), this);
        }

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(new AttendanceAdapter(attendances, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the actionSave item handled below.
        getMenuInflater().inflate(R.menu.menu_all_attendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionSave:
                // Saves the chart of every month row on screen, each under its own timestamped name.
                boolean saved = recyclerView.getChildCount() > 0;
                // Only rows laid out right now are saved, not the whole list. With no rows the
                // result is already false, and &= turns it false if any one save fails; for
                // example, three rows with the second failing report failure.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    PieChart pieChart = recyclerView.getChildAt(i).findViewById(R.id.pieChart);
                    // Quality is 50 on a 0 to 100 scale. Adding the row position keeps names apart
                    // when several saves fall in the same millisecond.
                    saved &= pieChart.saveToGallery("Attendance_" + System.currentTimeMillis() + "_" + i, 50);
                }
                if (saved)
                    Toast.makeText(getApplicationContext(), "Saved Successfully!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Unable To Save File", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

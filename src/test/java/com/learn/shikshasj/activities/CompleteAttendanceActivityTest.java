/*
 * Drives the attendance screen into the full-list screen and checks the new screen's title, up
 * button, month rows and gallery export. The intent that the home activity's menu starts is
 * replayed into a freshly built activity, because Robolectric only records started activities and
 * does not launch them. Each row is read as a month label with attended over total classes, and
 * the chart export is checked through the inserts that the shadow content resolver records.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.fragments.AttendanceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The whole attendance list, opened from the attendance screen's menu; its charts saved to the gallery. */
public class CompleteAttendanceActivityTest extends AppTest {

    @Test
    public void attendanceMenuOpensWholeListAndSavesEachMonthsChart() {
        logInAsha();
        HomeActivity home = openHome("ATTENDANCE");
        waitFor(() -> shown(home) instanceof AttendanceFragment);
        rows(shown(home).getView().findViewById(R.id.recyclerView)); // the months have loaded: the menu passes them on
        shadowOf(home).clickMenuItem(R.id.actionCompleteAttendance);
        Intent next = nextStarted(home);
        assertEquals(CompleteAttendanceActivity.class.getName(), next.getComponent().getClassName());
        CompleteAttendanceActivity activity = Robolectric.buildActivity(CompleteAttendanceActivity.class, next).setup().get();

        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Attendance", bar.getTitle().toString());
        // Tests only the home-as-up bit, because other display options may be set alongside it.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        List<String> months = new ArrayList<>();
        for (View row : rows(activity.findViewById(R.id.recyclerView))) {
            // Each row becomes one string: the month label, a space, then the attended count over
            // the class count, as in 15/18.
            months.add(text(row, R.id.textViewDate) + " " + text(row, R.id.textViewTotalAttended) + "/" + text(row, R.id.textViewTotalClasses));
        }
        assertEquals(List.of("Apr 2025 15/18", "Mar 2025 19/21", "Feb 2025 17/20", "Jan 2025 20/22"), months);

        shadowOf(activity).clickMenuItem(R.id.actionSave);
        assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // Every recorded insert must target external image storage, and its display name is
            // collected for the checks below.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            saved.add(insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        }
        // Four inserts match the four month rows listed above.
        assertEquals(4, saved.size());
        // Each name is Attendance_, a run of digits, an underscore, one digit and .jpg, and a name
        // that fails is printed as the assertion message.
        for (String name : saved) assertTrue(name, name.matches("Attendance_\\d+_\\d\\.jpg"));
    }
}

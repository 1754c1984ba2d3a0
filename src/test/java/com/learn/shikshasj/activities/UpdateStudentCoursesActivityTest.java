/*
 * Drives the course-selection screen for a logged-in student whose stored course and batch sets
 * are empty, and checks what a Subscribe tap does. The setup writes the login preferences first
 * and then builds the activity. Each test ticks rows through their checkboxes and clicks
 * Subscribe. The first test expects Home to open and the chosen course IDs to reach both the local
 * preference set and the student's server record. The second expects an empty selection to show a
 * message dialog and change nothing.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Choosing courses, as Splash and Login open it for a logged-in student without a course (seed student Kiran). */
public class UpdateStudentCoursesActivityTest extends AppTest {

    private UpdateStudentCoursesActivity activity;
    private RecyclerView list;

    @Before
    public void openAsKiran() {
        Shiksha app = Shiksha.getInstance();
        // All preferences are written before the activity is built, so they are already in place
        // when it is created and started.
        app.addLongToSharedPreference("user_ID", 2L);
        app.addLongToSharedPreference("student_ID", 1002L);
        app.addToSharedPreference("access_Token", "seed-token-kiran");
        app.addSetToSharedPreference("course_ID", Collections.emptySet());
        app.addSetToSharedPreference("batch_ID", Collections.emptySet());
        app.addBooleanToSharedPreference("IS_loggedIN", true);

        activity = Robolectric.buildActivity(UpdateStudentCoursesActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
    }

    private CheckBox checkBox(int position) {
        // Positions follow the list order the first test asserts: 0 is Engineering Entrance, 1
        // Medical Entrance, 2 Foundation.
        return rows(list).get(position).findViewById(R.id.checkBox);
    }

    @Test
    public void tickedCoursesAreSubscribedAndHomeOpens() {
        assertEquals(List.of("Engineering Entrance (2 Years)", "Medical Entrance (2 Years)", "Foundation (Class X)"),
                texts(list, R.id.checkBox));

        // Ticking positions 1 and 2 selects Medical and Foundation, which the later assertions
        // expect as course IDs 2 and 3: strings in the preference set, numbers in the server
        // record.
        checkBox(1).performClick();
        checkBox(2).performClick();
        // a row view reused for another course shows that course's own tick
        assertTrue(((CheckBox) reusedRow(list, 0, 1).findViewById(R.id.checkBox)).isChecked());
        activity.findViewById(R.id.buttonSubscribe).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(Set.of("2", "3"), Shiksha.getInstance().getSetFromSharedPreference("course_ID"));
        assertEquals("[2,3]", student(1002).getAsJsonArray("courseIDs").toString());
    }

    @Test
    public void withNoCourseTickedItSaysSoAndSendsNothing() {
        checkBox(0).performClick();
        checkBox(0).performClick(); // ticked and unticked again
        activity.findViewById(R.id.buttonSubscribe).performClick();

        // the message comes at once, with no loading dialog before it: nothing was sent
        Dialog shown = ShadowDialog.getLatestDialog();
        // Finding the OK button tells the message dialog apart from a loading dialog.
        assertNotNull(shown.findViewById(R.id.buttonOk));
        assertEquals(activity.getString(R.string.account_msg_no_course_selected),
                ((TextView) shown.findViewById(R.id.textViewMessage)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty courseIDs array on the server, with no screen started, confirms the tap changed
        // no record.
        assertEquals(0, student(1002).getAsJsonArray("courseIDs").size());
    }
}

/*
 * Tests MyTestsActivity reached from the My Courses card through course and test type choice, and
 * also opened directly through openMyTests with a type id, name and video flag. Test rows get an
 * Analysis, Attempt or Resume button by attempt state. A test that is not yet open shows its start
 * date and refuses with a message, and the subject spinner filters the list. Video types list
 * folders instead. The last two tests cover replies that arrive after a failed load or after the
 * screen is gone.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.models.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** My course's tests: courses card, course, test type, then the course's tests or videos by subject. */
public class MyTestsActivityTest extends AppTest {

    /**
     * JUnit's Test is written in full because the imported models Test would otherwise clash with
     * it.
     */
    @org.junit.Test
    public void coursesCardListsTheCourseTestsBySubjectWithButtonsByAttemptStatus() {
        logInAsha();
        HomeActivity home = openHome(null);
        home.findViewById(R.id.layoutMyCourses).performClick();
        SelectCourseActivity courses = Robolectric.buildActivity(SelectCourseActivity.class, nextStarted(home)).setup().get();
        row(list(courses), R.id.textViewCourse, "Engineering Entrance (2 Years)").findViewById(R.id.textViewCourse).performClick();
        SelectTestTypeActivity types = Robolectric.buildActivity(SelectTestTypeActivity.class, nextStarted(courses)).setup().get();
        row(list(types), R.id.textViewCourse, "Chapter Tests").findViewById(R.id.textViewCourse).performClick();
        MyTestsActivity myTests = Robolectric.buildActivity(MyTestsActivity.class, nextStarted(types)).setup().get();

        RecyclerView list = list(myTests);
        assertEquals(List.of("Kinematics Chapter Test", "Chemical Bonding Chapter Test"), texts(list, R.id.textViewTestName));
        // A finished test shows Analysis and opens AnalysisActivity with operation FINISHED and
        // the test whose id is 201.
        assertEquals("Analysis", text(row(list, R.id.textViewTestName, "Kinematics Chapter Test"), R.id.buttonAnalyseAttempt));
        assertEquals("Attempt", text(row(list, R.id.textViewTestName, "Chemical Bonding Chapter Test"), R.id.buttonAnalyseAttempt));
        Intent analysis = clickTestButton(list, "Kinematics Chapter Test");
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals("FINISHED", analysis.getStringExtra("operation"));
        assertEquals(Long.valueOf(201), ((Test) analysis.getSerializableExtra("test")).getTestID());

        Spinner subjects = myTests.findViewById(R.id.spinnerSubjects);
        List<String> subjectNames = new ArrayList<>();
        for (int i = 0; i < subjects.getCount(); i++) subjectNames.add(subjects.getItemAtPosition(i).toString());
        // All Tests and Multiple Subjects Tests come before the course's subjects, so position 3
        // is Chemistry.
        assertEquals(List.of("All Tests", "Multiple Subjects Tests", "Physics", "Chemistry", "Mathematics"), subjectNames);
        subjects.setSelection(3);
        // The test waits for the adapter to shrink to one row before it reads the texts.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Chemical Bonding Chapter Test"), texts(list, R.id.textViewTestName));
    }

    @org.junit.Test
    public void testThatCannotStartYetShowsItsDateAndAMessage() {
        logInAsha();
        // Type 3 with the video flag false lists tests: one can be resumed and one opens in the
        // future.
        RecyclerView list = list(openMyTests(3, "Full Syllabus Tests", false));
        assertEquals("Resume", text(row(list, R.id.textViewTestName, "Full Syllabus Test 1"), R.id.buttonAnalyseAttempt));
        View later = row(list, R.id.textViewTestName, "Full Syllabus Test 2");
        TextView date = later.findViewById(R.id.textViewTestAvailableFrom);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals("Available From : 01-01-2099 09:00:00", date.getText().toString());

        // Tapping a test that is not yet available starts nothing and shows the not-available
        // message instead.
        assertNull(clickTestButton(list, "Full Syllabus Test 2"));
        assertEquals(list.getContext().getString(R.string.error_msg_test_not_available), waitForMessage());
    }

    @org.junit.Test
    public void videoTypeListsTheCourseVideosInFoldersBySubject() {
        logInAsha();
        MyTestsActivity myTests = openMyTests(4, "Video Lectures", true);
        RecyclerView list = list(myTests);
        assertEquals(List.of("Kinematics", "Chemical Bonding"), texts(list, R.id.textViewFolder));

        Spinner subjects = myTests.findViewById(R.id.spinnerSubjects);
        assertEquals("All Videos", subjects.getItemAtPosition(0).toString());
        // For videos, position 0 is All Videos; picking position 2 leaves only the Chemical
        // Bonding folder.
        subjects.setSelection(2);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Chemical Bonding"), texts(list, R.id.textViewFolder));
    }

    @org.junit.Test
    public void aDownloadFinishingAfterTheListFailedToLoadChangesNothing() {
        logInAsha();
        Shiksha.getInstance().addToSharedPreference("access_Token", "expired-token");
        MyTestsActivity myTests = openMyTests(2, "Chapter Tests", null); // a type the server sent without the video flag
        // The expired token turns the load into the processing error.
        assertEquals(myTests.getString(R.string.error_msg_processing), waitForMessage());
        // A download-complete broadcast after the failure must not build a list from data that
        // never loaded.
        LocalBroadcastManager.getInstance(myTests).sendBroadcastSync(new Intent("com.learn.shikshasj.DOWNLOAD_COMPLETE"));
        assertNull(((RecyclerView) myTests.findViewById(R.id.recyclerView)).getAdapter());
    }

    @org.junit.Test
    public void closingTheCourseOrTestTypeListBeforeItsReplyDrawsNothing() {
        logInAsha();
        // Both chooser screens are checked the same way, and the screen's simple name labels any
        // failure.
        for (Class<? extends Activity> screen : List.of(SelectCourseActivity.class, SelectTestTypeActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            Activity[] closed = new Activity[1];
            // The screen is built and destroyed inside holdingRequests, so its list reply comes
            // after destroy, and no adapter may be set then.
            holdingRequests(() -> closed[0] = Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy().get());
            assertNull(screen.getSimpleName(), ((RecyclerView) closed[0].findViewById(R.id.recyclerView)).getAdapter());
        }
    }
}

package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.TestType;
import com.learn.shikshasj.models.Test;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** My course's tests: courses card, course, test type, then the course's tests or videos by subject. */
public class MyTestsActivityTest extends AppTest {

    /** Lays the list out and returns its rows. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The text of the view with this id in each row. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** The row whose view with this id shows this text. */
    static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) if (((TextView) row.findViewById(id)).getText().toString().equals(text)) return row;
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    /** Waits for the screen's list to be filled. */
    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** MyTestsActivity for Asha's course 1 and a test type, with the extras SelectTestTypeAdapter passes. */
    static MyTestsActivity openMyTests(int testTypeID, String testTypeName, boolean forVideos) {
        Course course = new Course();
        course.setCourseID(1);
        course.setCourse("Engineering Entrance (2 Years)");
        TestType type = new TestType();
        type.setTestTypeID(testTypeID);
        type.setTestType(testTypeName);
        type.setForVideos(forVideos);
        Intent intent = new Intent().putExtra("selected_course", course).putExtra("selected_test_type", type);
        return Robolectric.buildActivity(MyTestsActivity.class, intent).setup().get();
    }

    /** Taps the row button of this test and returns the screen it starts. */
    static Intent clickTestButton(RecyclerView list, String testName) {
        row(list, R.id.textViewTestName, testName).findViewById(R.id.buttonAnalyseAttempt).performClick();
        return nextStarted((Activity) list.getContext());
    }

    static String button(RecyclerView list, String testName) {
        return ((TextView) row(list, R.id.textViewTestName, testName).findViewById(R.id.buttonAnalyseAttempt)).getText().toString();
    }

    @org.junit.Test
    public void coursesCardListsTheCourseTestsBySubjectWithButtonsByAttemptStatus() {
        logInAsha();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layoutMyCourses).performClick();
        SelectCourseActivity courses = Robolectric.buildActivity(SelectCourseActivity.class, nextStarted(home)).setup().get();
        row(list(courses), R.id.textViewCourse, "Engineering Entrance (2 Years)").findViewById(R.id.textViewCourse).performClick();
        SelectTestTypeActivity types = Robolectric.buildActivity(SelectTestTypeActivity.class, nextStarted(courses)).setup().get();
        row(list(types), R.id.textViewCourse, "Chapter Tests").findViewById(R.id.textViewCourse).performClick();
        MyTestsActivity myTests = Robolectric.buildActivity(MyTestsActivity.class, nextStarted(types)).setup().get();

        RecyclerView list = list(myTests);
        assertEquals(List.of("Kinematics Chapter Test", "Chemical Bonding Chapter Test"), texts(list, R.id.textViewTestName));
        assertEquals("Analysis", button(list, "Kinematics Chapter Test"));
        assertEquals("Attempt", button(list, "Chemical Bonding Chapter Test"));
        Intent analysis = clickTestButton(list, "Kinematics Chapter Test");
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals("FINISHED", analysis.getStringExtra("operation"));
        assertEquals(Long.valueOf(201), ((Test) analysis.getSerializableExtra("test")).getTestID());

        Spinner subjects = myTests.findViewById(R.id.spinnerSubjects);
        List<String> subjectNames = new ArrayList<>();
        for (int i = 0; i < subjects.getCount(); i++) subjectNames.add(subjects.getItemAtPosition(i).toString());
        assertEquals(List.of("All Tests", "Multiple Subjects Tests", "Physics", "Chemistry", "Mathematics"), subjectNames);
        subjects.setSelection(3);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Chemical Bonding Chapter Test"), texts(list, R.id.textViewTestName));
    }

    @org.junit.Test
    public void testThatCannotStartYetShowsItsDateAndAMessage() {
        logInAsha();
        RecyclerView list = list(openMyTests(3, "Full Syllabus Tests", false));
        assertEquals("Resume", button(list, "Full Syllabus Test 1"));
        View later = row(list, R.id.textViewTestName, "Full Syllabus Test 2");
        TextView date = later.findViewById(R.id.textViewTestAvailableFrom);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals("Available From : 01-01-2099 09:00:00", date.getText().toString());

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
        subjects.setSelection(2);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Chemical Bonding"), texts(list, R.id.textViewFolder));
    }
}

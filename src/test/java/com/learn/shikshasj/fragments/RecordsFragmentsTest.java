package com.learn.shikshasj.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.HomeActivity;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Activities, results, attendance, fees, reminders and thought of the day, as HomeActivity opens them. */
public class RecordsFragmentsTest extends AppTest {

    @Before
    public void logIn() {
        logInAsha();
    }

    /** HomeActivity as a push notification opens it (MESSAGE_FOR), or plain with null. */
    public static HomeActivity home(String messageFor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (messageFor != null) intent.putExtra("MESSAGE_FOR", messageFor);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    public static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for the list's adapter, lays the list out tall enough for every row and returns the rows. */
    public static View[] rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        return rows;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String[] texts(View[] rows, int id) {
        String[] out = new String[rows.length];
        for (int i = 0; i < rows.length; i++) out[i] = text(rows[i], id);
        return out;
    }

    @Test
    public void activitiesCardListsTheActivitiesForTheStudent() {
        HomeActivity home = home(null);
        home.findViewById(R.id.layoutActivities).performClick();
        waitFor(() -> shown(home) instanceof ActivitiesFragment);
        View[] rows = rows(shown(home).getView().findViewById(R.id.recyclerView));
        // sent to everyone and to course 1, newest event first; not the deleted one nor course 2's
        assertEquals(List.of("Sports Day", "Science Exhibition"), List.of(texts(rows, R.id.textViewTitle)));
        assertEquals(List.of("20 Dec 2030", "15 Feb 2025"), List.of(texts(rows, R.id.textViewDate)));
    }

    @Test
    public void resultsCardListsOneSubjectsResultsOrAll() {
        HomeActivity home = home(null);
        home.findViewById(R.id.layoutResults).performClick();
        waitFor(() -> shown(home) instanceof TestResultsFragment);
        View page = shown(home).getView();
        Spinner subjects = page.findViewById(R.id.spinnerSubjects);
        waitFor(() -> subjects.getAdapter() != null);
        assertEquals("All Subjects", subjects.getAdapter().getItem(0).toString());
        assertEquals("Mathematics", subjects.getAdapter().getItem(3).toString());
        assertTrue(Shiksha.getInstance().getFromSharedPreference("subjects").contains("\"Mathematics\""));

        RecyclerView list = page.findViewById(R.id.recyclerView);
        page.findViewById(R.id.buttonSearch).performClick();
        // all subjects: the class tests and the finished Kinematics test (7 of 16), newest first
        View[] rows = rows(list);
        assertEquals(List.of("Atomic Structure (class test)", "Units and Measurements (class test)",
                "Kinematics Chapter Test", "Quadratic Equations (class test)"), List.of(texts(rows, R.id.textViewTopic)));
        assertEquals(List.of("ABSENT", "80.0 %", "43.75 %", "60.0 %"), List.of(texts(rows, R.id.textViewPercentage)));
        assertEquals("7.0", text(rows[2], R.id.textViewObtainedMarks));

        subjects.setSelection(3);
        waitFor(() -> true);
        RecyclerView.Adapter<?> before = list.getAdapter();
        page.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> list.getAdapter() != before);
        rows = rows(list);
        assertEquals(List.of("Quadratic Equations (class test)"), List.of(texts(rows, R.id.textViewTopic)));
    }

    @Test
    public void attendanceNotificationListsMonthsWithPieCharts() {
        HomeActivity home = home("ATTENDANCE");
        waitFor(() -> shown(home) instanceof AttendanceFragment);
        View[] rows = rows(shown(home).getView().findViewById(R.id.recyclerView));
        assertEquals(List.of("Apr 2025", "Mar 2025", "Feb 2025", "Jan 2025"), List.of(texts(rows, R.id.textViewDate)));
        assertEquals("15 of 18", text(rows[0], R.id.textViewTotalAttended) + " of " + text(rows[0], R.id.textViewTotalClasses));
        // 15 of 18: 83 % present (whole percent), 17 % absent
        List<Entry> slices = ((PieChart) rows[0].findViewById(R.id.pieChart)).getData().getDataSet().getYVals();
        assertEquals("83.0 17.0", slices.get(0).getVal() + " " + slices.get(1).getVal());
    }

    @Test
    public void feesNotificationShowsCourseTotalAndEachInstallment() {
        HomeActivity home = home("INSTALLMENT");
        waitFor(() -> shown(home) instanceof FeesFragment);
        View page = shown(home).getView();
        View[] rows = rows(page.findViewById(R.id.cardList));
        assertEquals("Engineering Entrance (2 Years)", text(page, R.id.editTextCourseName));
        assertEquals("90000", text(page, R.id.editTextTotalFees));
        assertEquals("45000.0", text(page, R.id.editTextTotalPaid));
        assertEquals("45000.0", text(page, R.id.editTextBalanceFee));
        assertEquals(List.of("Installment 1", "Installment 2", "Installment 3", "Installment 4"),
                List.of(texts(rows, R.id.textViewInstallmentName)));
        assertEquals(List.of("RC-24-0117", "RC-24-0583", "Unpaid", "Unpaid"), List.of(texts(rows, R.id.textViewPaymentStatus)));
        assertEquals("10-01-2025 22500.0", text(rows[2], R.id.textViewDueDate) + " " + text(rows[2], R.id.textViewAmount));
    }

    @Test
    public void reminderNotificationListsRemindersForTheStudentsBatchAndCourse() {
        HomeActivity home = home("REMINDER");
        waitFor(() -> shown(home) instanceof RemindersFragment);
        View[] rows = rows(shown(home).getView().findViewById(R.id.recyclerView));
        // batch 11's, Asha's own and everyone's, newest event first
        assertEquals(List.of("Physics Doubt Session", "Holiday", "Fee Installment Due"), List.of(texts(rows, R.id.textViewTitle)));
        assertEquals("2030-12-18 Extra session on kinematics, room 4, 5 pm.", text(rows[0], R.id.textViewDate) + " " + text(rows[0], R.id.textViewReminder));
    }

    @Test
    public void thoughtNotificationShowsTheLatestThought() {
        HomeActivity home = home("THOUGHT");
        waitFor(() -> shown(home) instanceof ThoughtOfDayFragment);
        View page = shown(home).getView();
        waitFor(() -> text(page, R.id.textViewThought).length() > 0);
        assertEquals("Understand the idea first; speed comes with practice.", text(page, R.id.textViewThought));
        assertEquals("A teacher", text(page, R.id.textViewThoughtBy));
        assertEquals("03 Mar 2025", text(page, R.id.textViewDate));
    }
}

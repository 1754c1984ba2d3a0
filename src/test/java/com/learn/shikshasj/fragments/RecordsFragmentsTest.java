/*
 * Before each test a seed student is logged in. Each test opens HomeActivity through openHome with
 * a messageFor value, the way a notification tap does, waits for the matching fragment and reads
 * its rows. Fragments, adapters and texts appear asynchronously, so each check first polls with
 * waitFor. Another test binds the reminder, activities and fees adapters to a bare list to check
 * that a date they cannot read is shown unchanged. The last test leaves each screen before its
 * failing reply arrives and expects no toast from any of them.
 */
package com.learn.shikshasj.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.HomeActivity;
import com.learn.shikshasj.adapter.ActivitiesAdapter;
import com.learn.shikshasj.adapter.FeesAdapter;
import com.learn.shikshasj.adapter.ReminderAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.PaymentInstallment;
import com.learn.shikshasj.dto.RemindersAndActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Activities, results, attendance, fees, reminders and thought of the day, as a push notification opens them in HomeActivity. */
public class RecordsFragmentsTest extends AppTest {

    @Before
    public void loggedIn() {
        logInAsha();
    }

    @Test
    public void activitiesNotificationListsTheActivitiesForTheStudent() {
        HomeActivity home = openHome("ACTIVITIES");
        // openHome only starts Home; the fragment is swapped in later, so its type is awaited
        // before its view is read.
        waitFor(() -> shown(home) instanceof ActivitiesFragment);
        RecyclerView list = shown(home).getView().findViewById(R.id.recyclerView);
        // sent to everyone and to course 1, newest event first; not the deleted one nor course 2's
        assertEquals(List.of("Sports Day", "Science Exhibition"), texts(list, R.id.textViewTitle));
        // Activity dates are shown as day, short month name and year.
        assertEquals(List.of("20 Dec 2030", "15 Feb 2025"), texts(list, R.id.textViewDate));
    }

    @Test
    public void resultsNotificationListsOneSubjectsResultsOrAll() {
        HomeActivity home = openHome("RESULTS");
        waitFor(() -> shown(home) instanceof TestResultsFragment);
        View page = shown(home).getView();
        Spinner subjects = page.findViewById(R.id.spinnerSubjects);
        // The subject spinner fills from its own request, separate from the results list, so it
        // has its own wait.
        waitFor(() -> subjects.getAdapter() != null);
        assertEquals("All Subjects", subjects.getAdapter().getItem(0).toString());
        assertEquals("Mathematics", subjects.getAdapter().getItem(3).toString());
        // The subject names are also kept as JSON text in the subjects preference.
        assertTrue(Shiksha.getInstance().getFromSharedPreference("subjects").contains("\"Mathematics\""));

        RecyclerView list = page.findViewById(R.id.recyclerView);
        // With the spinner still on position 0, the search covers all subjects.
        page.findViewById(R.id.buttonSearch).performClick();
        // all subjects: the class tests and the finished Kinematics test (7 of 16), newest first
        assertEquals(List.of("Atomic Structure (class test)", "Units and Measurements (class test)",
                "Kinematics Chapter Test", "Quadratic Equations (class test)"), texts(list, R.id.textViewTopic));
        // ABSENT stands in place of a percentage for a missed test; the Kinematics row's 43.75 %
        // comes from 7 of 16 marks: 7 / 16 × 100 = 43.75.
        assertEquals(List.of("ABSENT", "80.0 %", "43.75 %", "60.0 %"), texts(list, R.id.textViewPercentage));
        assertEquals("7.0", text(rows(list).get(2), R.id.textViewObtainedMarks));

        subjects.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle(); // lets the spinner report the choice to the screen's listener
        // The old adapter is kept because the search replaces the adapter rather than changing its
        // rows; a new adapter marks the new results.
        RecyclerView.Adapter<?> before = list.getAdapter();
        page.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(List.of("Quadratic Equations (class test)"), texts(list, R.id.textViewTopic));
    }

    @Test
    public void attendanceNotificationListsMonthsWithPieCharts() {
        HomeActivity home = openHome("ATTENDANCE");
        waitFor(() -> shown(home) instanceof AttendanceFragment);
        RecyclerView list = shown(home).getView().findViewById(R.id.recyclerView);
        // Months are listed newest first.
        assertEquals(List.of("Apr 2025", "Mar 2025", "Feb 2025", "Jan 2025"), texts(list, R.id.textViewDate));
        View april = rows(list).get(0);
        assertEquals("15 of 18", text(april, R.id.textViewTotalAttended) + " of " + text(april, R.id.textViewTotalClasses));
        // 15 of 18: 83.33 % present, 16.67 % absent
        List<Entry> slices = ((PieChart) april.findViewById(R.id.pieChart)).getData().getDataSet().getYVals();
        // 15 / 18 × 100 = 83.333…, and 3 / 18 × 100 = 16.666…; the 0.01 delta absorbs the float
        // rounding.
        assertEquals(83.33f, slices.get(0).getVal(), 0.01f);
        assertEquals(16.67f, slices.get(1).getVal(), 0.01f);
    }

    @Test
    public void feesNotificationShowsCourseTotalAndEachInstallment() {
        HomeActivity home = openHome("INSTALLMENT");
        waitFor(() -> shown(home) instanceof FeesFragment);
        View page = shown(home).getView();
        RecyclerView list = page.findViewById(R.id.cardList);
        assertEquals("Engineering Entrance (2 Years)", text(page, R.id.editTextCourseName));
        // The total is shown as a whole number, paid and balance as doubles: 90000 − 45000.0 paid
        // leaves 45000.0.
        assertEquals("90000", text(page, R.id.editTextTotalFees));
        assertEquals("45000.0", text(page, R.id.editTextTotalPaid));
        assertEquals("45000.0", text(page, R.id.editTextBalanceFee));
        assertEquals(List.of("Installment 1", "Installment 2", "Installment 3", "Installment 4"),
                texts(list, R.id.textViewInstallmentName));
        // Paid installments show their receipt number in the status field; unpaid ones show
        // Unpaid.
        assertEquals(List.of("RC-24-0117", "RC-24-0583", "Unpaid", "Unpaid"), texts(list, R.id.textViewPaymentStatus));
        View third = rows(list).get(2);
        // The due date is shown as day-month-year with dashes, the amount as a double.
        assertEquals("10-01-2025 22500.0", text(third, R.id.textViewDueDate) + " " + text(third, R.id.textViewAmount));
        // the paid first row's view, reused for the unpaid third, loses the paid green
        assertEquals(Color.WHITE, ((ColorDrawable) reusedRow(list, 0, 2).getBackground()).getColor());
    }

    /** The first row of a list showing this adapter in the screen. */
    private static View firstRow(Activity screen, RecyclerView.Adapter<?> adapter) {
        // The list needs a layout manager; without one a RecyclerView lays out no child rows for
        // rows() to return.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        return rows(list).get(0);
    }

    @Test
    public void aDateThatDoesNotReadIsShownAsItCame() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RemindersAndActivity notice = new RemindersAndActivity();
        notice.setTitle("Parents' Meeting");
        notice.setEventDate("next Monday");
        // The reminder and activities adapters must both show the unreadable text as it came,
        // rather than a blank or an exception.
        assertEquals("next Monday", text(firstRow(screen, new ReminderAdapter(new ArrayList<>(List.of(notice)))), R.id.textViewDate));
        assertEquals("next Monday", text(firstRow(screen, new ActivitiesAdapter(List.of(notice), screen)), R.id.textViewDate));

        PaymentInstallment installment = new PaymentInstallment();
        installment.setInstallmentName("Installment 1");
        installment.setAmount(22500.0);
        installment.setIsPaid(false);
        // A slashed date does not parse, so the fees row must show it as given.
        installment.setDueDate("2025/01/10");
        View row = firstRow(screen, new FeesAdapter(List.of(installment), screen));
        assertEquals("2025/01/10", text(row, R.id.textViewDueDate));
    }

    @Test
    public void reminderNotificationListsRemindersForTheStudentsBatchAndCourse() {
        HomeActivity home = openHome("REMINDER");
        waitFor(() -> shown(home) instanceof RemindersFragment);
        RecyclerView list = shown(home).getView().findViewById(R.id.recyclerView);
        // batch 11's, Asha's own and everyone's, newest event first
        assertEquals(List.of("Physics Doubt Session", "Holiday", "Fee Installment Due"), texts(list, R.id.textViewTitle));
        View first = rows(list).get(0);
        // Reminder dates are shown as year-month-day, unlike the day and month-name form of
        // activities.
        assertEquals("2030-12-18 Extra session on kinematics, room 4, 5 pm.", text(first, R.id.textViewDate) + " " + text(first, R.id.textViewReminder));
    }

    @Test
    public void thoughtNotificationShowsTheLatestThought() {
        HomeActivity home = openHome("THOUGHT");
        waitFor(() -> shown(home) instanceof ThoughtOfDayFragment);
        View page = shown(home).getView();
        // The thought text fills in after the view exists, so the test waits for it to be
        // non-empty.
        waitFor(() -> text(page, R.id.textViewThought).length() > 0);
        assertEquals("Understand the idea first; speed comes with practice.", text(page, R.id.textViewThought));
        assertEquals("A teacher", text(page, R.id.textViewThoughtBy));
        assertEquals("03 Mar 2025", text(page, R.id.textViewDate));
    }

    @Test
    public void leavingAScreenBeforeItsReplyDropsTheReply() {
        // the reply is an error, which a screen reports with its own strings
        Shiksha.getInstance().addToSharedPreference("access_Token", "expired-token");
        for (String messageFor : List.of("ATTENDANCE", "RESULTS", "INSTALLMENT", "REMINDER", "ACTIVITIES", "THOUGHT")) {
            // holdingRequests keeps replies back until back has been pressed, so each error reply
            // reaches a screen that is already left.
            holdingRequests(() -> openHome(messageFor).onBackPressed());
        }
        // No toast from any of the six screens shows each one dropped its late error reply.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

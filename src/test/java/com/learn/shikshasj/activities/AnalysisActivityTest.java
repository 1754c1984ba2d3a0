/*
 * Drives AnalysisActivity the way a student reaches it: after a seeded login, it taps a finished
 * test's button in the test list. It then checks the scoreboard cards, the Overview page of
 * answers and solutions, question reports and load errors against what the in-process server holds
 * or receives. Helpers open the analysis screen only once its pager has an adapter, read a
 * scoreboard card as one space-joined string, and switch to Overview by clicking its tab title.
 * One test first posts answers and a status change straight to the server, so the screen reads a
 * state the seed data lacks.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.models.Test;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Analysing a finished test: scoreboard, overview, solutions and question reports. */
public class AnalysisActivityTest extends AppTest {

    /**
     * Runs before each test, so every screen opened below finds the seed student's IDs and token
     * in shared preferences.
     */
    @Before
    public void loggedIn() {
        logInAsha();
    }

    /** The intent the test list's Analysis button starts, for the named test of Asha's course 1. */
    private static Intent analysisIntentFromList(int testTypeID, String testName) {
        // The type name is left empty because the row is found by test name alone; clickTestButton
        // returns the intent the list started, which is then launched separately by open.
        Intent next = clickTestButton(list(openMyTests(testTypeID, "", false)), testName);
        // Fails early if the button leads elsewhere, as it does for an unfinished attempt, so
        // later checks are made on the analysis screen.
        assertEquals(AnalysisActivity.class.getName(), next.getComponent().getClassName());
        // The list passes FINISHED as the operation for a completed attempt; the analysis screen
        // is opened with that same intent.
        assertEquals("FINISHED", next.getStringExtra("operation"));
        return next;
    }

    private static AnalysisActivity open(Intent intent) {
        // Waiting until the pager has an adapter runs the main looper, where Volley delivers, so
        // the returned screen has its pages in place.
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        return activity;
    }

    /** A scoreboard card: subject, correct, incorrect, not attempted, +marks, -marks, total, max marks. */
    private static String card(View card) {
        // Texts are joined in a fixed order, so one assertEquals compares a whole card; the
        // max-marks view carries its own label, giving e.g. "Physics 2 1 1 8 1 7 Max Marks : 16".
        StringBuilder out = new StringBuilder(text(card, R.id.textViewSubject));
        for (int id : new int[]{R.id.textViewCorrect, R.id.textViewInCorrect, R.id.textViewNotAttempted,
                R.id.textViewPositive, R.id.textViewNegative, R.id.textViewTotal, R.id.textViewMaxMarks}) {
            out.append(' ').append(text(card, id));
        }
        return out.toString();
    }

    /** The tab titles of the sliding tab strip. */
    private static ViewGroup tabs(AnalysisActivity activity) {
        // The strip's first child holds the tab title views, so index 0 is the Scoreboard title
        // and 1 the Overview title.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    /** The Overview page (tapping its tab title); the pager holds it next to the Scoreboard. */
    private static View overview(AnalysisActivity activity) {
        // Clicking the title follows what a user does; the wait lets the pager settle on item 1,
        // and the pager itself is returned so id lookups reach the Overview page.
        tabs(activity).getChildAt(1).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getCurrentItem() == 1);
        return pager;
    }

    @org.junit.Test
    public void finishedTestFromListShowsScoreboardOfItsAnswers() {
        AnalysisActivity activity = open(analysisIntentFromList(2, "Kinematics Chapter Test"));
        assertEquals("Kinematics Chapter Test", activity.getSupportActionBar().getTitle().toString());
        // The up arrow must be shown, since the test ends by pressing it.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup tabs = tabs(activity);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Overview", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Seed attempt of test 201 (+4/-1, 30 min): Q1 right, Q2 wrong, Q3 skipped, Q4 (numerical 15) right;
        // 10 min left; submitted 10 Mar 2025. Card: correct, incorrect, skipped, +marks, -marks, total.
        List<View> cards = rows(activity.findViewById(R.id.recyclerView));
        View card = cards.get(0);
        // A single-subject test yields one card and no Overall card, unlike the multi-subject test
        // below.
        assertEquals(1, cards.size());
        // 2 right at +4 give 8, 1 wrong at -1 gives 1, so the total is 8 - 1 = 7, out of 4
        // questions × 4 = 16.
        assertEquals("Physics 2 1 1 8 1 7 Max Marks : 16", card(card));
        assertEquals("4", text(card, R.id.textViewTotalQuestions));
        assertEquals("Result\n7/16", text(card, R.id.textViewResult));
        // 30 minutes allowed minus 10 left gives 20 min used.
        assertEquals("Time Utilized\n20 min, 0 sec", text(card, R.id.textViewTime));
        assertEquals("Test Date\n10-03-2025", text(card, R.id.textViewDate));
        // 66.67 % matches 2 correct out of 3 attempted questions.
        assertEquals("66.67 %", text(card, R.id.textViewAccuracyLevel));
        assertEquals("50.00 %", text(card, R.id.textViewPrepLevel));

        // The toolbar's up button finishes the screen instead of opening another.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @org.junit.Test
    public void overviewShowsEachAnswerAgainstTheRightOneWithSolutions() {
        View page = overview(open(analysisIntentFromList(2, "Kinematics Chapter Test")));
        // Q1: option 2 chosen and right
        assertEquals("1 of 4 Your Answer", text(page, R.id.textViewQuestionOutOff) + " " + text(page, R.id.textViewAnswerSelected2));
        // An option not chosen and not right shows no mark at all.
        assertEquals(View.GONE, page.findViewById(R.id.textViewAnswerSelected3).getVisibility());
        View next = page.findViewById(R.id.linearLayoutNext);
        // The same Next view serves every question, so one reference is clicked throughout.
        next.performClick();
        // Q2: option 3 chosen ("Your Answer"), option 2 right (marked, no label)
        assertEquals("2 of 4 Your Answer", text(page, R.id.textViewQuestionOutOff) + " " + text(page, R.id.textViewAnswerSelected3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.textViewAnswerSelected2).getVisibility());
        next.performClick();
        next.performClick();
        // Q4: numerical, 15 given and right; the last question
        assertEquals("4 of 4 15.0 Your Answer Is Correct", text(page, R.id.textViewQuestionOutOff) + " "
                + text(page, R.id.editTextAnswer) + " " + text(page, R.id.textViewAnswer));
        // At question 4 of 4, Next is disabled.
        assertTrue(!next.isEnabled());
        page.findViewById(R.id.linearLayoutPrevious).performClick();
        // Q3: skipped; only the right option (2) is marked
        assertEquals("3 of 4", text(page, R.id.textViewQuestionOutOff));
        assertEquals(View.VISIBLE, page.findViewById(R.id.textViewAnswerSelected2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.textViewAnswerSelected1).getVisibility());
        page.findViewById(R.id.buttonSolution).performClick();
        // The solution dialog fills its WebView through loadDataWithBaseURL, and the shadow keeps
        // the last data given to it.
        String html = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webViewSolution)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("The slope of a velocity-time graph is the acceleration."));
        // The question image reference must reach the solution HTML the dialog loads.
        assertTrue(html, html.contains("project_images/questions/kinematics-vt-slope.png"));
    }

    @org.junit.Test
    public void overviewWaitsWhenAnswersAreNotYetShown() {
        Intent intent = analysisIntentFromList(2, "Kinematics Chapter Test");
        // The flag is turned off on the test the list passed, and the extra is replaced, so only
        // answer visibility differs from the normal case.
        Test test = (Test) intent.getSerializableExtra("test");
        test.setCanSeeAnswers(false);
        intent.putExtra("test", test);
        View page = overview(open(intent));
        // With answers not yet shown, the question scroll view is hidden and only the explanation
        // remains.
        assertEquals(View.GONE, page.findViewById(R.id.scrollView).getVisibility());
        assertEquals("Test will be available for analysis after Answers are shown after you submit the test",
                text(page, R.id.textViewCanSeeAnswers));
    }

    @org.junit.Test
    public void reportingAQuestionPostsReasonAndTextAndShowsTheReply() {
        View page = overview(open(analysisIntentFromList(2, "Kinematics Chapter Test")));
        // Question 2 is reported; its id 2012 is checked in the stored report below.
        page.findViewById(R.id.linearLayoutNext).performClick();
        page.findViewById(R.id.imageViewReportQuestion).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((Spinner) report.findViewById(R.id.spinnerReason)).setSelection(1);
        ((EditText) report.findViewById(R.id.editTextMessage)).setText("Option 2 and 3 look the same");
        // Spinner position 1 is the reason stored as "Wrong answer or options".
        report.findViewById(R.id.buttonReport).performClick();

        assertEquals("Thank you. We will review this question.", waitForMessage());
        // Stored reports come back as JSON text, so each sent field is checked as a substring.
        String stored = StubServer.stored("questionReports");
        assertTrue(stored, stored.contains("\"questionID\":2012"));
        assertTrue(stored, stored.contains("\"issueType\":\"Wrong answer or options\""));
        assertTrue(stored, stored.contains("\"message\":\"Option 2 and 3 look the same\""));
        assertTrue(stored, stored.contains("\"reportedByStudent\":1001"));
    }

    @org.junit.Test
    public void multiSubjectScoreboardMarksEachSubjectBySchemeAndAddsOverall() throws IOException {
        // Seed attempt of test 203 (objective +4/-1, numerical +4/0) has Q2031 (Physics) right; add
        // a wrong numerical in Physics, a wrong objective in Chemistry, a right numerical in Maths.
        post("tests/saveAnswer", "{\"testID\":203,\"studentID\":1001,\"questionID\":2034,\"selectedOption\":-1,\"answer\":5.0,\"timeTaken\":1000}");
        // A selectedOption with no answer value records an objective choice (here wrong, in
        // Chemistry); -1 with an answer records a numerical reply.
        post("tests/saveAnswer", "{\"testID\":203,\"studentID\":1001,\"questionID\":2039,\"selectedOption\":1,\"timeTaken\":1000}");
        post("tests/saveAnswer", "{\"testID\":203,\"studentID\":1001,\"questionID\":2042,\"selectedOption\":-1,\"answer\":20.0,\"timeTaken\":1000}");
        // Marking attempt 5002 FINISHED makes the list lead to analysis; the helper below asserts
        // exactly that.
        post("tests/updateTestStatus", "{\"userTestID\":5002,\"testStatus\":\"FINISHED\"}");

        AnalysisActivity activity = open(analysisIntentFromList(3, "Full Syllabus Test 1"));
        // Physics: 2031 right gives +4, and the numerical 5 is wrong at 0, so 1 correct, 1
        // incorrect and 6 skipped of 8 (max 32). Chemistry: -1. Maths: +4. Overall: 2/2/8, +8 -1 =
        // 7 of 48.
        List<String> shown = new ArrayList<>();
        // The time view's visibility is appended, which tells the per-subject cards from the
        // Overall one.
        for (View card : rows(activity.findViewById(R.id.recyclerView))) shown.add(card(card) + " " + card.findViewById(R.id.textViewTime).getVisibility());
        // per subject and overall; the time shows (VISIBLE = 0) on the Overall card only
        assertEquals(List.of("Physics 1 1 6 4 0 4 Max Marks : 32 " + View.INVISIBLE,
                "Chemistry 0 1 1 0 1 -1 Max Marks : 8 " + View.INVISIBLE,
                "Mathematics 1 0 1 4 0 4 Max Marks : 8 " + View.INVISIBLE,
                "Overall 2 2 8 8 1 7 Max Marks : 48 " + View.VISIBLE), shown);
    }

    @org.junit.Test
    public void aRefusedLoadIsShownAndOneComingAfterTheScreenClosedIsDropped() {
        Intent intent = analysisIntentFromList(2, "Kinematics Chapter Test");
        // The first screen is destroyed while its request is held, so its reply comes after it
        // closed; holdingRequests returns only once that request is delivered or dropped.
        holdingRequests(() -> Robolectric.buildActivity(AnalysisActivity.class, intent).setup().pause().stop().destroy());

        Test test = (Test) intent.getSerializableExtra("test");
        // An attempt id the server has no record of makes it refuse the load, and its message must
        // appear in the dialog.
        test.getUserTest().setUserTestID(999999L); // an attempt the server doesn't know
        Robolectric.buildActivity(AnalysisActivity.class, intent.putExtra("test", test)).setup();
        assertEquals("This test has not been started yet.", waitForMessage());
    }
}

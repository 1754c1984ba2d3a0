/*
 * Drives AttemptExamActivity from the test list for the seed student and checks the server's
 * stored attempt after each action. Answers, skips, review marks, clears, pauses and submissions
 * must reach the server, and a resumed attempt must open at its saved question and time. Answer
 * saves travel as SaveAnswerJobIntentService work on the job scheduler. A shadow records each
 * enqueued intent, and runQueuedWork hands them to the service's onHandleWork by reflection. Time
 * moves by idling the main looper, which ticks the on-screen timer. The recorded work list is
 * static and shared, so it is emptied before each test.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.models.UserTest;
import com.learn.shikshasj.services.SaveAnswerJobIntentService;
import com.learn.shikshasj.services.UpdateTimeIntentService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Taking a test: started from the test list, answers saved as they are given, paused, resumed and submitted. */
@Config(shadows = AttemptExamActivityTest.RecordingJobScheduler.class)
public class AttemptExamActivityTest extends AppTest {

    /** Robolectric's job scheduler drops enqueued work; this one also keeps its intents. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates the shadow itself; tests reach the intents through
         * the class.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is kept before the job is passed on, so the parent scheduler still sees
            // every enqueue.
            work.add(item.getIntent());
            // Returning the parent's result keeps the scheduler's reply to the app unchanged.
            return super.enqueue(job, item);
        }
    }

    /**
     * Kept so a test can drive the attempt screen's lifecycle, e.g. pause it.
     */
    private ActivityController<AttemptExamActivity> controller;

    @Before
    public void clearWork() {
        // Without this, intents from an earlier test would be replayed by runQueuedWork.
        RecordingJobScheduler.work.clear();
    }

    /** Opens the test list of this type, taps the test's button and loads the attempt screen it starts. */
    private AttemptExamActivity open(int testTypeID, String testTypeName, String testName, String operation) {
        Intent intent = clickTestButton(list(openMyTests(testTypeID, testTypeName, false)), testName);
        assertEquals(AttemptExamActivity.class.getName(), intent.getComponent().getClassName());
        // Each test passes the operation it expects the list to choose for the attempt's state,
        // NOT_ATTEMPTED for a fresh test and PAUSED for a saved one.
        assertEquals(operation, intent.getStringExtra("operation"));
        assertEquals(testName, ((Test) intent.getSerializableExtra("test")).getTestName());
        // The field questions is filled once the questions load, so after the wait the screen's
        // buttons act on real questions.
        controller = Robolectric.buildActivity(AttemptExamActivity.class, intent).setup();
        waitFor(() -> controller.get().questions != null);
        return controller.get();
    }

    /** Runs the queued SaveAnswerJobIntentService work as the job scheduler would. */
    private static void runQueuedWork() throws Exception {
        // One service instance created through Robolectric handles every recorded intent, in
        // enqueue order.
        SaveAnswerJobIntentService service = Robolectric.buildService(SaveAnswerJobIntentService.class).create().get();
        // onHandleWork is not public, hence reflection and setAccessible.
        Method onHandleWork = SaveAnswerJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : RecordingJobScheduler.work) onHandleWork.invoke(service, intent);
        // Clearing keeps a second call from sending the same answers again.
        RecordingJobScheduler.work.clear();
    }

    /** Asha's attempt at this test as the server holds it. */
    private static JsonObject attempt(long testID) {
        for (JsonElement e : JsonParser.parseString(StubServer.stored("userTests")).getAsJsonArray()) {
            JsonObject ut = e.getAsJsonObject();
            // Both the test and student 1001 must match; null means that student has no attempt at
            // this test.
            if (ut.get("testID").getAsLong() == testID && ut.get("studentID").getAsLong() == 1001) return ut;
        }
        return null;
    }

    private static JsonObject answers(long testID) {
        // answers is keyed by question id as a string, e.g. "2021".
        return attempt(testID).getAsJsonObject("answers");
    }

    private static String html(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling delivers what the click posted to the main looper before the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The timer's "m min, s sec" in seconds. */
    private static int secondsLeft(Activity activity) {
        // "19 min, 57 sec" splits into "19" and "57", giving 19 × 60 + 57 = 1197.
        String[] parts = text(activity, R.id.textViewTimer).split(" min, | sec");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static void idleFor(int seconds) {
        // idleFor advances the looper's clock, so the timer ticks without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @org.junit.Test
    public void freshAttemptFromTheListSavesAnswersAndIsSubmitted() throws Exception {
        logInAsha();
        AttemptExamActivity exam = open(2, "Chapter Tests", "Chemical Bonding Chapter Test", "NOT_ATTEMPTED");
        assertEquals("1 of 4", text(exam, R.id.textViewQuestionOutOff));
        assertTrue(html(exam, R.id.webViewQuestion).contains("transfer of electrons"));
        List<String> options = new ArrayList<>();
        for (int id : new int[]{R.id.relativeLayoutAnswerNo1, R.id.relativeLayoutAnswerNo2, R.id.relativeLayoutAnswerNo3, R.id.relativeLayoutAnswerNo4}) {
            options.add(shadowOf((WebView) exam.findViewById(id).findViewById(R.id.webViewOption)).getLastLoadDataWithBaseURL().data);
        }
        assertEquals(List.of("Covalent", "Ionic", "Metallic", "Hydrogen"), options);
        int start = secondsLeft(exam);
        // The timer may already have ticked once during setup, so it shows 20 minutes or one
        // second less.
        assertTrue(start == 1200 || start == 1199);
        idleFor(3);
        // 3 s of looper time lower the timer by exactly 3.
        assertEquals(start - 3, secondsLeft(exam));

        click(exam, R.id.relativeLayoutAnswerNo1);
        assertTrue(exam.findViewById(R.id.relativeLayoutAnswerNo1).isSelected());
        click(exam, R.id.buttonNext);
        assertEquals("2 of 4", text(exam, R.id.textViewQuestionOutOff));
        click(exam, R.id.relativeLayoutAnswerNo4);
        click(exam, R.id.buttonNext);
        click(exam, R.id.buttonSkip);
        assertEquals("4 of 4", text(exam, R.id.textViewQuestionOutOff));
        click(exam, R.id.buttonReviewLater);
        // The queued saves reach the server only once this runs; the wait then covers their
        // delivery.
        runQueuedWork();
        waitFor(() -> answers(202).size() == 4);

        click(exam, R.id.buttonSubmit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog submits the attempt, and on success the analysis screen is
        // started.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(exam);
        assertEquals(AnalysisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FINISHED", next.getStringExtra("operation"));
        Test submitted = (Test) next.getSerializableExtra("test");
        assertEquals(Long.valueOf(202), submitted.getTestID());
        assertEquals("FINISHED", submitted.getUserTest().getTestStatus());
        assertTrue(exam.isFinishing());

        assertEquals("FINISHED", attempt(202).get("testStatus").getAsString());
        JsonObject answers = answers(202);
        assertEquals("ANSWERED", answers.getAsJsonObject("2021").get("answerStatus").getAsString());
        assertEquals(1, answers.getAsJsonObject("2021").get("selectedOption").getAsInt());
        long timeTaken = answers.getAsJsonObject("2021").get("timeTaken").getAsLong(); // ms, 3 s on the question
        // The 3 s idled before answering question 1 appear as at least 3000 ms and under 4000 ms.
        assertTrue(timeTaken >= 3000 && timeTaken < 4000);
        assertEquals("ANSWERED", answers.getAsJsonObject("2022").get("answerStatus").getAsString());
        assertEquals(4, answers.getAsJsonObject("2022").get("selectedOption").getAsInt());
        assertEquals("SKIPPED", answers.getAsJsonObject("2023").get("answerStatus").getAsString());
        assertEquals("REVIEW_LATER", answers.getAsJsonObject("2024").get("answerStatus").getAsString());
    }

    @org.junit.Test
    public void resumedAttemptOpensAtTheSavedQuestionAndTimeAndClearingRemovesTheSavedAnswer() {
        logInAsha();
        // Test 203 has a saved paused attempt, so the list's button resumes it.
        AttemptExamActivity exam = open(3, "Full Syllabus Tests", "Full Syllabus Test 1", "PAUSED");
        assertEquals("2 of 12", text(exam, R.id.textViewQuestionOutOff));
        assertTrue(html(exam, R.id.webViewQuestion).contains("vector"));
        // The remaining time comes from the saved attempt, not from the full duration.
        assertTrue(9000 - secondsLeft(exam) <= 1); // 150 min saved, 180 min for a new attempt

        click(exam, R.id.buttonPrevious);
        assertEquals("1 of 12", text(exam, R.id.textViewQuestionOutOff));
        // Question 1 shows the option saved for 2031 in the resumed attempt.
        assertTrue(exam.findViewById(R.id.relativeLayoutAnswerNo1).isSelected());
        assertEquals(exam.getString(R.string.exam_status_answered), text(exam, R.id.textViewAnswerStatus));
        click(exam, R.id.buttonClear);
        // the screen clears the choice when the server's reply comes
        waitFor(() -> !exam.findViewById(R.id.relativeLayoutAnswerNo1).isSelected());
        assertEquals("", text(exam, R.id.textViewAnswerStatus));
        // After the clear, the server holds no entry for 2031.
        assertFalse(answers(203).has("2031"));
    }

    @org.junit.Test
    public void onlyFiveNumericalAnswersPerSubjectUnderTheJeePattern() throws Exception {
        logInAsha();
        AttemptExamActivity exam = open(3, "Full Syllabus Tests", "Full Syllabus Test 1", "PAUSED");
        // Questions 3 to 7 of the first subject are numerical; each gets the answers 1 to 5 (ids
        // 2033 to 2037).
        for (int i = 1; i <= 5; i++) {
            click(exam, R.id.buttonNext);
            ((TextView) exam.findViewById(R.id.editTextAnswer)).setText(String.valueOf(i));
            click(exam, R.id.buttonSaveAnswer);
        }
        // Question 8 (2038) would be this subject's sixth numerical answer, so the save is refused
        // with a message.
        click(exam, R.id.buttonNext);
        assertEquals("8 of 12", text(exam, R.id.textViewQuestionOutOff));
        ((TextView) exam.findViewById(R.id.editTextAnswer)).setText("180");
        click(exam, R.id.buttonSaveAnswer);
        assertEquals(exam.getString(R.string.exam_error_five_descriptive), waitForMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // another subject's numerical questions are still open
        ((Spinner) exam.findViewById(R.id.spinnerSubjects)).setSelection(1);
        // Choosing the second subject jumps to its first question, 9; Next then reaches question
        // 10, id 2040.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9 of 12", text(exam, R.id.textViewQuestionOutOff));
        click(exam, R.id.buttonNext);
        ((TextView) exam.findViewById(R.id.editTextAnswer)).setText("2");
        click(exam, R.id.buttonSaveAnswer);

        runQueuedWork();
        // 2031, the five numerical answers and 2040 make seven entries; 2038 never reaches the
        // server.
        waitFor(() -> answers(203).size() == 7); // the saved 2031 and six more, sent in parallel
        JsonObject answers = answers(203);
        for (String id : new String[]{"2033", "2034", "2035", "2036", "2037"}) assertTrue(answers.getAsJsonObject(id).has("answer"));
        assertFalse(answers.has("2038"));
        assertEquals(2.0, answers.getAsJsonObject("2040").get("answer").getAsDouble(), 0);
    }

    @org.junit.Test
    public void leavingTheScreenPausesTheAttemptAndTheListThenOffersResume() {
        logInAsha();
        AttemptExamActivity exam = open(2, "Chapter Tests", "Chemical Bonding Chapter Test", "NOT_ATTEMPTED");
        idleFor(2);
        click(exam, R.id.buttonNext);
        // Pausing the screen starts UpdateTimeIntentService with the attempt marked PAUSED.
        controller.pause();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateTimeIntentService.class.getName(), service.getComponent().getClassName());
        UserTest paused = (UserTest) service.getSerializableExtra("USER_TEST");
        assertEquals("PAUSED", paused.getTestStatus());
        // One Next from question 1 of 4 is saved as 1, so the value is consistent with a
        // zero-based index of the second question.
        assertEquals(Integer.valueOf(1), paused.getLastAttemptedQuestion());
        long remaining = paused.getRemainingTime();
        // 1200 s at the start, minus the 2 s idled, leaves a value in (1197000, 1198000]
        // milliseconds.
        assertTrue(remaining > 1197000 && remaining <= 1198000);
        waitFor(() -> "PAUSED".equals(attempt(202).get("testStatus").getAsString()));
        // The server's attempt must hold exactly the remaining time the screen sent.
        assertEquals(remaining, attempt(202).get("remainingTime").getAsLong());
        assertEquals(1, attempt(202).get("lastAttemptedQuestion").getAsInt());

        RecyclerView list = list(openMyTests(2, "Chapter Tests", false));
        // The list offering Resume shows that the pause reached the server's attempt record.
        assertEquals("Resume", text(row(list, R.id.textViewTestName, "Chemical Bonding Chapter Test"), R.id.buttonAnalyseAttempt));
    }

    @org.junit.Test
    public void questionStatusScreenOpensTheQuestionChosenThere() {
        logInAsha();
        AttemptExamActivity exam = open(3, "Full Syllabus Tests", "Full Syllabus Test 1", "PAUSED");
        click(exam, R.id.buttonQuestionStatus);
        // The status screen is started for a result, which carries the chosen question back to the
        // exam.
        ShadowActivity.IntentForResult started = shadowOf(exam).getNextStartedActivityForResult();
        assertEquals(QuestionStatusActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Long.valueOf(203), ((Test) started.intent.getSerializableExtra("test")).getTestID());

        QuestionStatusActivity status = Robolectric.buildActivity(QuestionStatusActivity.class, started.intent).setup().get();
        // Only 2031 is answered in the resumed attempt, hence 1.
        assertEquals("Answered - 1", text(status, R.id.radioAnswered));
        RecyclerView questions = status.findViewById(R.id.recyclerView);
        row(questions, R.id.textViewQuestionNo, "11").findViewById(R.id.relativeLayoutQuestion).performClick();
        assertTrue(status.isFinishing());

        // Robolectric does not pass results between activities, so the status screen's result is
        // handed to the exam by hand.
        shadowOf(exam).receiveResult(started.intent, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("11 of 12", text(exam, R.id.textViewQuestionOutOff));
        // Question 11 of the resumed test mentions a derivative, confirming the chosen question is
        // shown.
        assertTrue(html(exam, R.id.webViewQuestion).contains("derivative"));

        // opened with the test alone (no user test yet), the screen still closes
        Robolectric.buildActivity(QuestionStatusActivity.class, new Intent(exam, QuestionStatusActivity.class)
                .putExtra("test", started.intent.getSerializableExtra("test"))).setup().destroy();
    }
}

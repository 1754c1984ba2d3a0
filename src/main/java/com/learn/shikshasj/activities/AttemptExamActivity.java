/*
 * Runs a timed test attempt against the server. onCreate wires the views and either starts a new
 * attempt or resumes one, and both paths end in loadTest, which passes the fetched attempt to
 * showTest. showTest sorts the questions, indexes each subject's first question, shows a starting
 * question and starts the countdown. Answer actions update the in-memory answers map keyed by
 * question ID and then hand the answer to a background service. Removal and status changes go
 * through post, a Volley JSON POST helper. The fields questions, questionIndex, remainingTime and
 * testFinished are the state every handler reads, and the buttons do nothing until questions is
 * set.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.models.Answer;
import com.learn.shikshasj.models.MarkingScheme;
import com.learn.shikshasj.models.Question;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.models.UserTest;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.responseobject.UserTestResponse;
import com.learn.shikshasj.services.SaveAnswerJobIntentService;
import com.learn.shikshasj.services.UpdateTimeIntentService;
import com.learn.shikshasj.utils.AppConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Takes one test ("test" extra): "operation" NOT_ATTEMPTED starts a new attempt on the server,
 * PAUSED and ATTEMPTED resume the test's user test. Questions are shown one at a time in subject
 * order; every choice is saved at once, the remaining time counts down, leaving the screen pauses
 * the attempt, and submitting (or running out of time) finishes it and opens its analysis.
 */
public class AttemptExamActivity extends AppCompatActivity {
    /**
     * Used as the log tag and as the request-queue tag of every post.
     */
    private static final String TAG = AttemptExamActivity.class.getName();
    /**
     * Matched in onActivityResult when the question status screen returns.
     */
    static final int REQUEST_QUESTION_STATUS = 1;
    /**
     * Layout IDs of the four option rows; position i is option number i + 1 everywhere in this
     * class.
     */
    private static final int[] OPTION_IDS = {R.id.relativeLayoutAnswerNo1, R.id.relativeLayoutAnswerNo2,
            R.id.relativeLayoutAnswerNo3, R.id.relativeLayoutAnswerNo4};

    /**
     * Its ID, duration, marking schemes and pattern are read while answering, and it is passed on
     * to the status and analysis screens.
     */
    Test test;
    /**
     * The attempt as returned by the server, with its questions sorted by subject and its answers
     * keyed by question ID; null until loaded.
     */
    UserTest userTest;
    /**
     * The loaded questions after sorting. Every button and option handler returns early while this
     * is null.
     */
    ArrayList<Question> questions;
    /**
     * Index into questions of the question on screen; only showQuestion changes it, and only to an
     * index inside the list.
     */
    int questionIndex;
    /**
     * Milliseconds left, stored on every tick and sent when pausing or submitting. For example, a
     * 90 minute test with no saved time starts at 5,400,000.
     */
    long remainingTime;
    /**
     * Null whenever the clock is stopped; onResume relies on that to know a restart is needed.
     */
    CountDownTimer countDownTimer;
    /**
     * Set while the test is being submitted and after, so leaving the screen no longer pauses it.
     */
    boolean testFinished;
    /**
     * When the question on screen was shown (elapsed realtime), for the time taken on it.
     */
    private long questionShownAt;
    /**
     * One Gson serves both request bodies and responses, with dates in the app's display format.
     */
    private final Gson gson = new GsonBuilder().setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create();
    private Spinner spinnerSubjects;
    private TextView textViewTimer, textViewQuestionOutOff, textViewQuestionNo, textViewMarks, textViewAnswerStatus;
    private ScrollView scrollView;
    private WebView webViewQuestion;
    private View linearLayoutObjectiveView, linearLayoutDescriptiveView, buttonPrevious, buttonNext;
    private EditText editTextAnswer;
    /**
     * The four option rows and their content views, filled in onCreate in OPTION_IDS order.
     */
    private final View[] optionViews = new View[4];
    private final WebView[] optionWebViews = new WebView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempt_exam);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The caller must pass a Test under "test", because its name and ID are used without a
        // check.
        test = (Test) getIntent().getSerializableExtra("test");
        String operation = getIntent().getStringExtra("operation");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(test.getTestName());

        spinnerSubjects = findViewById(R.id.spinnerSubjects);
        textViewTimer = findViewById(R.id.textViewTimer);
        textViewQuestionOutOff = findViewById(R.id.textViewQuestionOutOff);
        textViewQuestionNo = findViewById(R.id.textViewQuestionNo);
        textViewMarks = findViewById(R.id.textViewMarks);
        textViewAnswerStatus = findViewById(R.id.textViewAnswerStatus);
        scrollView = findViewById(R.id.scrollView);
        webViewQuestion = findViewById(R.id.webViewQuestion);
        initializeWebView(webViewQuestion);
        linearLayoutObjectiveView = findViewById(R.id.linearLayoutObjectiveView);
        linearLayoutDescriptiveView = findViewById(R.id.linearLayoutDescriptiveView);
        editTextAnswer = findViewById(R.id.editTextAnswer);
        buttonPrevious = findViewById(R.id.buttonPrevious);
        buttonNext = findViewById(R.id.buttonNext);
        // Each option row gets its number label, a prepared content view, and a tap that saves
        // that option as the answer.
        for (int i = 0; i < OPTION_IDS.length; i++) {
            optionViews[i] = findViewById(OPTION_IDS[i]);
            ((TextView) optionViews[i].findViewById(R.id.textViewOptionNo)).setText(String.valueOf(i + 1));
            optionWebViews[i] = optionViews[i].findViewById(R.id.webViewOption);
            initializeWebView(optionWebViews[i]);
            // Copied into a final local so each lambda keeps its own option number, 1 to 4.
            final int option = i + 1;
            optionViews[i].setOnClickListener(v -> {
                // A tap before the questions load is ignored; a tap on the chosen option saves it
                // again and adds more time taken.
                if (questions != null) saveAnswer(AppConstants.ANSWER_STATUS_ANSWERED, option, null);
            });
        }
        // All eight buttons share one listener, which switches on the view ID.
        for (int id : new int[]{R.id.buttonSaveAnswer, R.id.buttonClear, R.id.buttonReviewLater, R.id.buttonSkip,
                R.id.buttonPrevious, R.id.buttonNext, R.id.buttonSubmit, R.id.buttonQuestionStatus}) {
            findViewById(id).setOnClickListener(onClickListener);
        }

        // Only NOT_ATTEMPTED creates a new attempt; any other operation, or none, resumes the user
        // test stored on the test.
        if (AppConstants.TEST_STATUS_NOT_ATTEMPTED.equals(operation)) {
            startTest();
        } else {
            loadTest(test.getUserTest());
        }
    }

    /**
     * The buttons of the screen; they do nothing until the questions are loaded.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Covers the time between onCreate and a loaded attempt, and also a load that failed.
            if (questions == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.buttonSaveAnswer:
                    saveDescriptiveAnswer();
                    break;
                case R.id.buttonClear:
                    removeAnswer();
                    break;
                case R.id.buttonReviewLater: {
                    // The choice made so far stays with the answer.
                    Answer answer = userTest.getAnswers().get(questions.get(questionIndex).getQuestionID());
                    // With no earlier answer the option is -1, which showAnswer matches to no row.
                    saveAnswer(AppConstants.ANSWER_STATUS_REVIEW_LATER, answer != null ? answer.getSelectedOption() : -1,
                            answer != null ? answer.getAnswer() : null);
                    // On the last question showQuestion ignores the index, so the status is saved
                    // and the same question stays on screen.
                    showQuestion(questionIndex + 1);
                    break;
                }
                case R.id.buttonSkip:
                    // A skipped answer holds no option and no value, but its time taken still
                    // builds on the earlier answer's time.
                    saveAnswer(AppConstants.ANSWER_STATUS_SKIPPED, -1, null);
                    showQuestion(questionIndex + 1);
                    break;
                case R.id.buttonPrevious:
                    showQuestion(questionIndex - 1);
                    break;
                case R.id.buttonNext:
                    showQuestion(questionIndex + 1);
                    break;
                case R.id.buttonSubmit:
                    confirmSubmit();
                    break;
                case R.id.buttonQuestionStatus: {
                    Intent intent = new Intent(AttemptExamActivity.this, QuestionStatusActivity.class);
                    intent.putExtra("test", test);
                    intent.putExtra("userTest", userTest);
                    // The status screen may send back a question index, which onActivityResult
                    // shows.
                    startActivityForResult(intent, REQUEST_QUESTION_STATUS);
                    break;
                }
            }
        }
    };

    /**
     * Starts a new attempt on the server, then loads it.
     */
    private void startTest() {
        UserTest newUserTest = new UserTest();
        newUserTest.setTestID(test.getTestID());
        // The student comes from shared preferences, not from the test.
        newUserTest.setStudentID(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
        // A new attempt needs two requests, this one and loadTest's, before any question appears.
        // A failed request leaves questions null.
        post(AppConstants.service_start_test, newUserTest, R.string.exam_dialog_msg_starting, response -> {
            UserTestResponse userTestResponse = gson.fromJson(response.toString(), UserTestResponse.class);
            if (userTestResponse != null && AppConstants.STATUS_SUCCESS.equals(userTestResponse.getStatus())) {
                loadTest(userTestResponse.getUserTest());
            } else {
                showError(userTestResponse != null ? userTestResponse.getMessage() : null);
            }
        }, null);
    }

    /**
     * Gets the attempt's questions, saved answers and subjects, as AnalysisTabsFragment does.
     */
    private void loadTest(UserTest attempt) {
        // A reply whose status is not success shows the server's message; a network failure is
        // reported by post and leaves the screen inert.
        post(AppConstants.service_get_test_questions_answers, attempt, R.string.exam_dialog_msg_loading, response -> {
            UserTestResponse userTestResponse = gson.fromJson(response.toString(), UserTestResponse.class);
            if (userTestResponse != null && AppConstants.STATUS_SUCCESS.equals(userTestResponse.getStatus())) {
                showTest(userTestResponse.getUserTest());
            } else {
                showError(userTestResponse != null ? userTestResponse.getMessage() : null);
            }
        }, null);
    }

    private void showTest(UserTest loaded) {
        userTest = loaded;
        // An attempt without saved answers gets an empty map, so the lookups and puts below never
        // meet null.
        if (userTest.getAnswers() == null) {
            userTest.setAnswers(new HashMap<>());
        }
        questions = userTest.getQuestions();
        // Natural order is by subject, so each subject's questions follow each other.
        Collections.sort(questions);
        Map<Integer, Integer> subjectQuestionIndexMap = new LinkedHashMap<>();
        // Walking backwards leaves each subject mapped to its lowest index. For example, subjects
        // A, A, B at 0, 1, 2 store B to 2, then A to 1, and finally A to 0.
        for (int i = questions.size() - 1; i >= 0; i--) {
            subjectQuestionIndexMap.put(questions.get(i).getSubjectID(), i);
        }
        userTest.setSubjectQuestionIndexMap(subjectQuestionIndexMap);
        // A saved time resumes a paused attempt; otherwise the duration in minutes is converted,
        // so 60 gives 3,600,000 ms.
        remainingTime = userTest.getRemainingTime() != null ? userTest.getRemainingTime()
                : TimeUnit.MINUTES.toMillis(test.getTestDuration());

        // The spinner lists the attempt's subjects in the server's order, and showQuestion selects
        // by position in that same list.
        ArrayAdapter<Subject> subjectsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, userTest.getSubjects());
        subjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubjects.setAdapter(subjectsAdapter);
        spinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Integer subjectID = subjectsAdapter.getItem(position).getSubjectID();
                // This is null for a subject with no questions, and then the selection changes
                // nothing.
                Integer firstQuestion = userTest.getSubjectQuestionIndexMap().get(subjectID);
                // showQuestion selects the subject on screen too; that selection keeps the question.
                if (firstQuestion != null && !subjectID.equals(questions.get(questionIndex).getSubjectID())) {
                    showQuestion(firstQuestion);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A stored index outside the list falls back to the first question. For example, 12 with
        // 10 questions shows index 0.
        Integer lastAttemptedQuestion = userTest.getLastAttemptedQuestion();
        showQuestion(lastAttemptedQuestion != null && lastAttemptedQuestion >= 0 && lastAttemptedQuestion < questions.size()
                ? lastAttemptedQuestion : 0);
        // The countdown starts only once the first question is on screen.
        startTimer();
    }

    /**
     * Shows the question at index; an index outside the test is ignored.
     */
    void showQuestion(int index) {
        if (index < 0 || index >= questions.size()) {
            return;
        }
        questionIndex = index;
        // Time on this question counts from here; saveAnswer adds the elapsed part to the answer's
        // earlier time.
        questionShownAt = SystemClock.elapsedRealtime();
        Question question = questions.get(index);
        // Each question opens scrolled to the top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        textViewQuestionOutOff.setText(getString(R.string.exam_question_out_of, index + 1, questions.size()));
        // Question numbers on screen are 1-based, so index 0 shows as "1." and "1 of n".
        textViewQuestionNo.setText(String.format("%d.", index + 1));
        // The base URL is null; images in the markup carry the full server prefix added by html().
        webViewQuestion.loadDataWithBaseURL(null, html(question.getQuestion(), question.getQuestionImage()), "text/html", "utf-8", null);

        // The question type must be set. Descriptive questions show the number box, and all others
        // show the four options.
        boolean descriptive = question.getQuestionTypeID().equals(AppConstants.CONST_DESCRIPTIVE);
        linearLayoutDescriptiveView.setVisibility(descriptive ? View.VISIBLE : View.GONE);
        linearLayoutObjectiveView.setVisibility(descriptive ? View.GONE : View.VISIBLE);
        // Array positions 0 to 3 match option numbers 1 to 4 and the rows in optionWebViews.
        String[] options = {question.getAnswerOption1(), question.getAnswerOption2(), question.getAnswerOption3(), question.getAnswerOption4()};
        String[] images = {question.getAnswerOption1Image(), question.getAnswerOption2Image(), question.getAnswerOption3Image(), question.getAnswerOption4Image()};
        for (int i = 0; i < optionWebViews.length; i++) {
            optionWebViews[i].loadDataWithBaseURL(null, html(options[i], images[i]), "text/html", "utf-8", null);
        }

        // The marks are cleared first, so a type with no scheme shows none; if several schemes
        // match, the last one wins.
        textViewMarks.setText("");
        if (test.getMarkingSchemes() != null) {
            for (MarkingScheme markingScheme : test.getMarkingSchemes()) {
                if (question.getQuestionTypeID().equals(markingScheme.getQuestionTypeID())) {
                    textViewMarks.setText(getString(R.string.exam_marks, markingScheme.getForCorrectAnswer(), markingScheme.getForInCorrectAnswer()));
                }
            }
        }
        // Previous is disabled on the first question and Next on the last.
        buttonPrevious.setEnabled(index > 0);
        buttonNext.setEnabled(index < questions.size() - 1);
        // Selecting the spinner fires onItemSelected, which keeps this question because the
        // subject already matches.
        for (int i = 0; i < userTest.getSubjects().size(); i++) {
            if (userTest.getSubjects().get(i).getSubjectID().equals(question.getSubjectID())) {
                spinnerSubjects.setSelection(i);
            }
        }

        Answer answer = userTest.getAnswers().get(question.getQuestionID());
        // stripTrailingZeros with toPlainString shows 5.0 as "5", 2.50 as "2.5" and 1000.0 as
        // "1000", never in exponent form.
        editTextAnswer.setText(answer != null && answer.getAnswer() != null
                ? BigDecimal.valueOf(answer.getAnswer()).stripTrailingZeros().toPlainString() : "");
        showAnswer(answer);
    }

    /**
     * Marks the chosen option and names the answer's status; null shows the question as unanswered.
     */
    private void showAnswer(Answer answer) {
        for (int i = 0; i < optionViews.length; i++) {
            // Options are 1-based, so a null, -1 or out-of-range option highlights no row.
            boolean selected = answer != null && answer.getSelectedOption() != null && answer.getSelectedOption() == i + 1;
            optionViews[i].setSelected(selected);
            optionViews[i].setBackgroundResource(selected ? R.color.exam_option_selected : R.color.exam_option_background);
        }
        // A status other than the three known ones shows no label.
        String status = answer != null ? answer.getAnswerStatus() : null;
        if (AppConstants.ANSWER_STATUS_ANSWERED.equals(status)) {
            textViewAnswerStatus.setText(R.string.exam_status_answered);
        } else if (AppConstants.ANSWER_STATUS_SKIPPED.equals(status)) {
            textViewAnswerStatus.setText(R.string.exam_status_skipped);
        } else if (AppConstants.ANSWER_STATUS_REVIEW_LATER.equals(status)) {
            textViewAnswerStatus.setText(R.string.exam_status_review_later);
        } else {
            textViewAnswerStatus.setText("");
        }
    }

    private void saveDescriptiveAnswer() {
        Double value;
        try {
            // Empty or non-numeric text fails to parse, shows a dialog and saves nothing.
            value = Double.valueOf(editTextAnswer.getText().toString().trim());
        } catch (NumberFormatException e) {
            Shiksha.getInstance().showMessageDialog(getString(R.string.exam_error_number), this);
            return;
        }
        // Under the JEE pattern only five descriptive questions of a subject may carry an answer.
        Question question = questions.get(questionIndex);
        if (AppConstants.TEST_PATTERN_JEE_ONLY_FIVE_DESCRIPTIVE.equals(test.getTestPatternID())) {
            // Counts the other descriptive questions of the same subject that already hold a
            // value. The question on screen is left out, so its own answer can be saved again.
            // With four others answered the save goes ahead; with five it is refused.
            int answered = 0;
            for (Question other : questions) {
                Answer answer = userTest.getAnswers().get(other.getQuestionID());
                if (other != question && other.getSubjectID().equals(question.getSubjectID())
                        && other.getQuestionTypeID().equals(AppConstants.CONST_DESCRIPTIVE)
                        && answer != null && answer.getAnswer() != null) {
                    answered++;
                }
            }
            if (answered >= 5) {
                Shiksha.getInstance().showMessageDialog(getString(R.string.exam_error_five_descriptive), this);
                return;
            }
        }
        // A descriptive answer carries a value, so it has no option (-1).
        saveAnswer(AppConstants.ANSWER_STATUS_ANSWERED, -1, value);
    }

    /**
     * Saves the answer to the question on screen through SaveAnswerJobIntentService. Its time
     * taken, in milliseconds, adds the time since the question was shown to the time saved before.
     */
    private void saveAnswer(String status, Integer selectedOption, Double value) {
        // Builds a new Answer that replaces the old one in the map, carrying over the old answer's
        // server ID when there is one.
        Question question = questions.get(questionIndex);
        Answer previous = userTest.getAnswers().get(question.getQuestionID());
        long now = SystemClock.elapsedRealtime();
        Answer answer = new Answer();
        answer.setAnswerID(previous != null ? previous.getAnswerID() : null);
        answer.setTestID(test.getTestID());
        answer.setStudentID(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
        answer.setQuestionID(question.getQuestionID());
        answer.setSelectedOption(selectedOption);
        answer.setAnswer(value);
        answer.setAnswerStatus(status);
        // For example, 30,000 ms saved earlier plus a question shown 12,000 ms ago gives 42,000
        // ms.
        answer.setTimeTaken((previous != null && previous.getTimeTaken() != null ? previous.getTimeTaken() : 0)
                + now - questionShownAt);
        // Reset so the next save on this question adds only the time since this save.
        questionShownAt = now;
        // The map changes before the service runs, so the screen and the status screen see the
        // answer at once; a failure in the service is not reported here.
        userTest.getAnswers().put(question.getQuestionID(), answer);
        showAnswer(answer);

        Intent intent = new Intent(this, SaveAnswerJobIntentService.class);
        intent.putExtra("inputExtra", answer);
        SaveAnswerJobIntentService.enqueueWork(this, intent);
    }

    /**
     * Clears the choice on screen; a saved answer is removed on the server first.
     */
    private void removeAnswer() {
        Question question = questions.get(questionIndex);
        Answer answer = userTest.getAnswers().get(question.getQuestionID());
        // The text box is cleared even when nothing is saved.
        editTextAnswer.setText("");
        // Without a saved answer there is nothing to remove on the server.
        if (answer == null) {
            return;
        }
        post(AppConstants.service_remove_answer, answer, R.string.dialog_msg_wait, response -> {
            ResultResponse resultResponse = gson.fromJson(response.toString(), ResultResponse.class);
            if (resultResponse != null && AppConstants.STATUS_SUCCESS.equals(resultResponse.getStatus())) {
                // The answer is dropped locally only after the server confirms.
                userTest.getAnswers().remove(question.getQuestionID());
                // The user may move on while waiting, so the marks are cleared only if the same
                // question is still shown.
                if (questions.get(questionIndex) == question) {
                    showAnswer(null);
                }
            } else {
                showError(resultResponse != null ? resultResponse.getMessage() : null);
            }
        }, null);
    }

    private void startTimer() {
        // The starting value shows at once instead of after the first tick.
        textViewTimer.setText(AppConstants.getTime(remainingTime));
        // Counts down from remainingTime in one-second ticks. Each tick stores the value, so a
        // pause or submit sends a figure at most a second old.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                textViewTimer.setText(AppConstants.getTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Running out of time submits on its own; a submit already under way makes this
                // call return early.
                remainingTime = 0;
                textViewTimer.setText(AppConstants.getTime(0L));
                Toast.makeText(AttemptExamActivity.this, R.string.exam_msg_time_up, Toast.LENGTH_LONG).show();
                submitTest();
            }
        }.start();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Setting this to null marks the clock as stopped, which onResume checks.
            countDownTimer = null;
        }
    }

    private void confirmSubmit() {
        // Cancel closes the dialog and leaves the clock running.
        new AlertDialog.Builder(this)
                .setTitle(R.string.exam_title_submit)
                .setMessage(R.string.exam_msg_confirm_submit)
                .setPositiveButton(R.string.exam_button_submit, (dialog, which) -> submitTest())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sets the attempt FINISHED on the server, then opens its analysis and closes this screen. If
     * that fails the test goes on, with the clock running again while time is left.
     */
    void submitTest() {
        // Stops a second submit, for example the timer ending while a confirmed submit is in
        // flight.
        if (testFinished) {
            return;
        }
        // Set before the request, so the onPause that follows opening the analysis screen does not
        // send PAUSED over FINISHED.
        testFinished = true;
        stopTimer();
        UserTest finishedTest = attemptState(AppConstants.TEST_STATUS_FINISHED);
        post(AppConstants.service_update_test_status, finishedTest, R.string.exam_dialog_msg_submitting, response -> {
            ResultResponse resultResponse = gson.fromJson(response.toString(), ResultResponse.class);
            if (resultResponse != null && AppConstants.STATUS_SUCCESS.equals(resultResponse.getStatus())) {
                // The analysis screen receives the finished state in place of the test's earlier
                // user test.
                test.setUserTest(finishedTest);
                Intent intent = new Intent(this, AnalysisActivity.class);
                intent.putExtra("test", test);
                intent.putExtra("operation", AppConstants.TEST_STATUS_FINISHED);
                startActivity(intent);
                finish();
            } else {
                showError(resultResponse != null ? resultResponse.getMessage() : null);
                continueAfterFailedSubmit();
            }
        }, this::continueAfterFailedSubmit);
    }

    private void continueAfterFailedSubmit() {
        testFinished = false;
        // With no time left the clock stays stopped, and the user can press Submit again.
        if (remainingTime > 0) {
            startTimer();
        }
    }

    /**
     * The attempt's ids, remaining time, question on screen and the given status, without its
     * questions and answers; the user test on screen takes the same values.
     */
    private UserTest attemptState(String status) {
        // Because the copy holds only these fields, status requests and the time service get no
        // questions or answers.
        userTest.setRemainingTime(remainingTime);
        userTest.setLastAttemptedQuestion(questionIndex);
        userTest.setTestStatus(status);
        UserTest state = new UserTest();
        state.setUserTestID(userTest.getUserTestID());
        state.setStudentID(userTest.getStudentID());
        state.setTestID(userTest.getTestID());
        state.setRemainingTime(remainingTime);
        state.setLastAttemptedQuestion(questionIndex);
        state.setTestStatus(status);
        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the clock after a pause. It is skipped before loading (including right after
        // onCreate), after submitting, and while a clock still runs.
        if (userTest != null && !testFinished && countDownTimer == null) {
            startTimer();
        }
    }

    /**
     * Leaving the screen pauses the attempt: the clock stops, the remaining time and the question
     * on screen go to UpdateTimeIntentService, and the status becomes PAUSED.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Before loading there is nothing to pause, and after submitting, leaving must not
        // overwrite FINISHED.
        if (userTest != null && !testFinished) {
            stopTimer();
            UserTest pausedTest = attemptState(AppConstants.TEST_STATUS_PAUSED);
            Intent intent = new Intent(this, UpdateTimeIntentService.class);
            intent.putExtra("USER_TEST", pausedTest);
            ContextCompat.startForegroundService(this, intent);
            // A loading message of 0 means no dialog while leaving, so a failure is only logged.
            post(AppConstants.service_update_test_status, pausedTest, 0, response -> Log.d(TAG, "Test paused"), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUESTION_STATUS && resultCode == RESULT_OK && data != null) {
            // Without the extra the current index is kept, and showQuestion ignores a value
            // outside the list.
            showQuestion(data.getIntExtra("questionIndex", questionIndex));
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

    /**
     * Returns the text as given, markup included, followed by an image tag when an image name is
     * present. With neither, it returns "".
     */
    private String html(String text, String image) {
        StringBuilder builder = new StringBuilder();
        if (text != null && !text.isEmpty())
            builder.append(text);
        if (image != null && !image.isEmpty()) {
            // The image name is appended to APP_URL_FOR_QUESTIONS to form the source.
            builder.append("<img src='").append(AppConstants.APP_URL_FOR_QUESTIONS).append(image).append("'/>");
        }
        return builder.toString();
    }

    private void initializeWebView(WebView webView) {
        // Each load fetches again instead of reading the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // No text selection; a tap on an option still reaches its container.
        webView.setOnLongClickListener(v -> true);
        // An alpha of 1 out of 255 leaves the background nearly transparent, so the row's selected
        // or normal colour shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }

    private void showError(@Nullable String message) {
        // Uses the server's message when there is one, and otherwise a generic processing error.
        Shiksha.getInstance().showMessageDialog(message != null ? message : getString(R.string.error_msg_processing), this);
    }

    /**
     * POSTs body as JSON to the service. With a loading message a dialog shows while waiting and a
     * failure is reported; without one (when the screen is being left) it is only logged.
     */
    private void post(String service, Object body, int loadingMessage, Response.Listener<JSONObject> listener, @Nullable Runnable onError) {
        // A loadingMessage of 0 runs the request silently, with no dialog and no error dialogs.
        final Dialog loadingDialog = loadingMessage != 0 ? AppConstants.getLoadingDialog(this, getString(loadingMessage)) : null;
        try {
            if (loadingDialog != null) loadingDialog.show();
            // The body is turned to JSON by Gson and parsed back into a JSONObject for Volley; a
            // failure here goes to the catch below.
            JSONObject jsonBody = new JSONObject(gson.toJson(body));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.APP_URL + service, jsonBody,
                    response -> {
                        // The dialog closes before the listener runs, so the listener can open its
                        // own dialog.
                        if (loadingDialog != null) loadingDialog.dismiss();
                        listener.onResponse(response);
                    },
                    error -> {
                        Log.e(TAG, "Error: " + error.getMessage());
                        // Error dialogs appear only in the visible mode; an auth failure adds a
                        // short toast before the generic dialog.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            if (error instanceof AuthFailureError) {
                                Toast.makeText(this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                            }
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), this);
                        }
                        // onError runs in both modes, after any dialog.
                        if (onError != null) onError.run();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the headers AppConstants builds.
                    return AppConstants.getHeader();
                }
            };
            // Uses the app's timeout with Volley's default retry count and backoff.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        } catch (Exception e) {
            // No dialog is shown here; the caller learns of the failure only through onError.
            Log.e(TAG, "Error:" + e.getMessage());
            if (loadingDialog != null) loadingDialog.dismiss();
            if (onError != null) onError.run();
        }
    }
}

/*
 * Shows a test's questions grouped by the user's answer status, with a radio group choosing which
 * group the list displays. onCreate reads the Test and UserTest from the intent, then
 * processUserTestStatusData sorts each question into a bucket by looking up its answer by question
 * ID, labels each radio button with its count and fills the list with all questions. After the
 * first layout pass, restoreLastPosition reselects the saved radio button, scrolls to the saved
 * row and dismisses the loading dialog. onDestroy saves the checked radio ID, test ID and last
 * visible row as one underscore-joined preference string, which the next onCreate splits back into
 * three parts.
 */
package com.learn.shikshasj.activities;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.QuestionStatusAdapter;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.models.Answer;
import com.learn.shikshasj.models.Question;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.models.UserTest;
import com.learn.shikshasj.utils.AppConstants;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class QuestionStatusActivity extends AppCompatActivity {

    /**
     * The four bucket lists are filled once by processUserTestStatusData and never cleared, so
     * they only hold the questions of the UserTest passed in the intent.
     */
    private ArrayList<Question> answeredQuestions = new ArrayList<>();
    private ArrayList<Question> unAnsweredQuestions = new ArrayList<>();
    private ArrayList<Question> skippedQuestions = new ArrayList<>();
    private ArrayList<Question> reviewLaterQuestions = new ArrayList<>();
    private QuestionStatusAdapter adapter;
    private UserTest userTestWithQuestions;
    private Dialog loadingDialog;
    private RecyclerView recyclerView;
    private AppCompatRadioButton radioReviewLater;
    private AppCompatRadioButton radioSkipped;
    private AppCompatRadioButton radioAnswered;
    private AppCompatRadioButton radioUnAnswered;
    private RadioGroup radioGroup;
    private TextView textViewAnswered;
    private TextView textViewReviewLater;
    private TextView textViewSkipped;
    private TextView textViewUnAnswered;
    /**
     * Saved preference split on "_": index 0 is the radio button ID, index 1 the test ID and index
     * 2 the row position; stays null when nothing was saved.
     */
    private String[] radioButtonTestPosition;
    /**
     * When true, the review-later and skipped controls are hidden at the end of onCreate.
     */
    private Boolean showAnswers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_status);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_wait));
        loadingDialog.setCancelable(true);
        Test test = (Test) getIntent().getSerializableExtra("test");
        showAnswers = test.getShowAnswers();

        userTestWithQuestions = (UserTest) getIntent().getSerializableExtra("userTest");
        // A saved value such as "2131231_57_12" splits into radio ID 2131231, test ID 57 and row
        // 12.
        String lastQueScrolledPosition = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_TEST_QUE_POSITION);
        if(lastQueScrolledPosition!=null){
            radioButtonTestPosition = lastQueScrolledPosition.split("_");
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);

        if(test!=null) {
            actionBar.setTitle(test.getTestName());
        }else{
            actionBar.setTitle(getString(R.string.tab_question_status));
        }

        radioGroup = findViewById(R.id.radioGroup);
        // Each change recolours only the chosen button and builds a new adapter over the matching
        // bucket; the full question list and answer map are always passed alongside it. The
        // default branch, reached when no listed button is checked, shows every question.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                resetTextColor();
                switch (checkedId) {
                    case R.id.radioAnswered:
                        radioAnswered.setTextColor(ContextCompat.getColor(QuestionStatusActivity.this, R.color.colorPrimary));
                        setRecyclerView(answeredQuestions, userTestWithQuestions.getAnswers(), userTestWithQuestions.getQuestions());
                        break;
                    case R.id.radioReviewLater:
                        radioReviewLater.setTextColor(ContextCompat.getColor(QuestionStatusActivity.this, R.color.colorPrimary));
                        setRecyclerView(reviewLaterQuestions, userTestWithQuestions.getAnswers(), userTestWithQuestions.getQuestions());
                        break;
                    case R.id.radioSkipped:
                        radioSkipped.setTextColor(ContextCompat.getColor(QuestionStatusActivity.this, R.color.colorPrimary));
                        setRecyclerView(skippedQuestions, userTestWithQuestions.getAnswers(), userTestWithQuestions.getQuestions());
                        break;
                    case R.id.radioUnAnswered:
                        radioUnAnswered.setTextColor(ContextCompat.getColor(QuestionStatusActivity.this, R.color.colorPrimary));
                        setRecyclerView(unAnsweredQuestions, userTestWithQuestions.getAnswers(), userTestWithQuestions.getQuestions());
                        break;
                    default:
                        setRecyclerView(userTestWithQuestions.getQuestions(), userTestWithQuestions.getAnswers(), userTestWithQuestions.getQuestions());
                }
            }
        });

        textViewAnswered = findViewById(R.id.textViewAnswered);
        textViewReviewLater = findViewById(R.id.textViewReviewLater);
        textViewSkipped = findViewById(R.id.textViewSkipped);
        textViewUnAnswered = findViewById(R.id.textViewUnAnswered);
        radioReviewLater = findViewById(R.id.radioReviewLater);
        radioSkipped = findViewById(R.id.radioSkipped);
        radioAnswered = findViewById(R.id.radioAnswered);
        radioUnAnswered = findViewById(R.id.radioUnAnswered);

        //Recycler View
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The dialog is dismissed by restoreLastPosition once the list has laid out, so it covers
        // the list while a saved position is being restored.
        loadingDialog.show();
        if(userTestWithQuestions!=null) {
            processUserTestStatusData(userTestWithQuestions);
        }
        // INVISIBLE rather than GONE keeps the hidden controls' space, so the answered and
        // unanswered buttons keep their places in the layout.
        if(showAnswers) {
            radioReviewLater.setVisibility(View.INVISIBLE);
            textViewReviewLater.setVisibility(View.INVISIBLE);
            radioSkipped.setVisibility(View.INVISIBLE);
            textViewSkipped.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new adapter is created on every call instead of updating the old one's data.
     */
    private void setRecyclerView(ArrayList<Question> questions, HashMap<Long, Answer> answers, ArrayList<Question> allQuestions) {
        adapter = new QuestionStatusAdapter(questions, answers, QuestionStatusActivity.this, allQuestions);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Triggered when recyclerview is fully rendered.
     * Restores the last position from where user left.
     */
    private void attachDataLoadedListener() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first because global layout fires on every layout
                // pass, including those caused by the radio check and scroll inside
                // restoreLastPosition; without this the restore would repeat.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                restoreLastPosition();
            }
        });
    }

    private void restoreLastPosition() {
        try {
            // The saved position is used only when its test ID matches the current test; a
            // position saved for another test is ignored and the dialog is dismissed at once.
            if(radioButtonTestPosition != null
                    && radioButtonTestPosition[1].equals(userTestWithQuestions.getTestID().toString())) {
                if(radioGroup!=null) {
                    // Checking the button fires the OnCheckedChangeListener, which swaps in that
                    // bucket's adapter before the delayed scroll below runs against it.
                    radioGroup.check(Integer.parseInt(radioButtonTestPosition[0]));
                }
                Handler handler = new Handler();
                // The scroll and the dismissal wait 800 ms after the adapter swap, so the dialog
                // stays over the list until the saved row is shown.
                handler.postDelayed(() -> {
                    if(recyclerView!=null) {
                        recyclerView.scrollToPosition(Integer.parseInt(radioButtonTestPosition[2]));
                    }
                    loadingDialog.dismiss();
                }, 800);
            } else {
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            // A malformed saved string, such as one with fewer than three parts or a non-numeric
            // ID, ends up here and is only logged; the dialog is then left for onDestroy to
            // dismiss.
            Log.e("TAG", Objects.requireNonNull(e.getMessage()));
        }
    }

    private void processUserTestStatusData(UserTest userTestWithQuestions) {
        HashMap<Long, Answer> answerHashMap = userTestWithQuestions.getAnswers();
        for (Question question : userTestWithQuestions.getQuestions()) {
            // Answers are keyed by question ID, so a question without an entry counts as
            // unanswered. An answer whose status matches none of the three cases is put in no
            // bucket.
            Answer userAnswer = answerHashMap.get(question.getQuestionID());
            if (userAnswer != null) {
                switch (userAnswer.getAnswerStatus()) {
                    case AppConstants.ANSWER_STATUS_REVIEW_LATER:
                        reviewLaterQuestions.add(question);
                        break;
                    case AppConstants.ANSWER_STATUS_SKIPPED:
                        skippedQuestions.add(question);
                        break;
                    case AppConstants.ANSWER_STATUS_ANSWERED:
                        answeredQuestions.add(question);
                        break;
                }
            } else {
                unAnsweredQuestions.add(question);
            }
        }

        // With three answered questions the label reads "Answered - 3"; MessageFormat formats
        // numbers with locale grouping, so 1234 may appear as "1,234".
        radioAnswered.setText(MessageFormat.format("Answered - {0}", answeredQuestions.size()));
        radioReviewLater.setText(MessageFormat.format("Review Later - {0}", reviewLaterQuestions.size()));
        radioSkipped.setText(MessageFormat.format("Skipped - {0}", skippedQuestions.size()));
        radioUnAnswered.setText(MessageFormat.format("UnAnswered - {0}", unAnsweredQuestions.size()));
        // OR-ing adds the underline while keeping the paint flags already set.
        radioAnswered.setPaintFlags(radioAnswered.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        radioReviewLater.setPaintFlags(radioReviewLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        radioSkipped.setPaintFlags(radioSkipped.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        radioUnAnswered.setPaintFlags(radioUnAnswered.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // No button is checked yet, so the list starts with every question, as the listener's
        // default branch does.
        setRecyclerView(userTestWithQuestions.getQuestions(), userTestWithQuestions.getAnswers(), userTestWithQuestions.getQuestions());

        // Attached after the first adapter is set, so the restore runs on a layout that already
        // holds data.
        attachDataLoadedListener();
    }

    private void resetTextColor() {
        // All four buttons are reset before the listener colours the chosen one, so only one
        // button is highlighted at a time.
        radioAnswered.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        radioReviewLater.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        radioSkipped.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        radioUnAnswered.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button goes through onBackPressed so it plays the same slide transition as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed so it applies to this activity's
        // closing animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing (the restore is delayed by 800 ms) would leak its window.
        loadingDialog.dismiss();
        // Nothing is saved when the screen was opened without a user test.
        if(recyclerView!=null && userTestWithQuestions!=null){
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Produces, for example, "2131231_57_12". If no button is checked the ID is -1, and
            // restoring calls check(-1), which clears the selection. The last visible row is
            // stored, so the restored scroll brings that row into view rather than putting it at
            // the top.
            String queStatusLastPosition = radioGroup.getCheckedRadioButtonId()
                    + "_" + userTestWithQuestions.getTestID()
                    + "_" + layoutManager.findLastVisibleItemPosition();
            Shiksha.getInstance().addToSharedPreference(AppConstants.PREF_TEST_QUE_POSITION, queStatusLastPosition);
        }
    }
}

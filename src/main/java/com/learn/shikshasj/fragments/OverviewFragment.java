/*
 * Shows a finished test for review, one question at a time, using the questions and answers
 * carried in the test passed to the fragment. Each question's text, options, images and solution
 * are turned into small HTML strings and loaded into WebViews. The student's choice is then
 * painted against the right one: red for a wrong pick and green for the right option, or a
 * coloured verdict for descriptive answers. Next and previous taps move a shared zero-based index,
 * clear the option styling and redraw the screen. A report dialog posts a question report through
 * the app's Volley queue, and any request still pending is cancelled when the view is destroyed.
 */
package com.learn.shikshasj.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.models.Answer;
import com.learn.shikshasj.models.Question;
import com.learn.shikshasj.models.QuestionReport;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.responseobject.ResultResponse;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one test's review state in fields: the question list, the answer map and the current index
 * are set once by getOverviewQuestions and then read by every redraw, dialog and click handler.
 */
public class OverviewFragment extends Fragment {
    /**
     * Serves both as the log tag and as the Volley request tag, so that onDestroyView cancels only
     * the requests this fragment queued.
     */
    private static final String TAG = OverviewFragment.class.getName();
    /**
     * Containers for options 1 to 4, whose backgrounds show the right, wrong or neutral state of
     * each option.
     */
    private RelativeLayout relativeLayoutAnswerNo1, relativeLayoutAnswerNo2, relativeLayoutAnswerNo3, relativeLayoutAnswerNo4;
    /**
     * Each textViewQuestionNoN is the badge beside option N and each textViewAnswerSelectedN is
     * the label under it. They are recoloured per question and put back by resetUI.
     */
    private TextView textViewQuestionNo1, textViewQuestionNo2, textViewQuestionNo3, textViewQuestionNo4, textViewQuestionOutOff,
            textViewQuestionNo, textViewQuestion, textViewAnswerOption11, textViewAnswerOption22, textViewAnswerOption33, textViewAnswerOption44,
            textViewAnswerSelected1, textViewAnswerSelected2, textViewAnswerSelected3, textViewAnswerSelected4, textViewAnswer,
            textViewReportQuestion;
    private EditText editTextAnswer;
    private ScrollView scrollView;
    /**
     * Read from the arguments in onCreate and used by onViewCreated both to load the questions and
     * to decide whether answers may be seen.
     */
    private Test test;
    /**
     * questionIndex is zero-based, so the screen shows questionIndex + 1. totalQuestions is the
     * size of the question list.
     */
    private Integer totalQuestions = 0, questionIndex = 0;
    private WebView webViewQuestion, webViewAnswerOption1, webViewAnswerOption2, webViewAnswerOption3, webViewAnswerOption4;
    private Button buttonSolution;
    private LinearLayout linearLayoutNext, linearLayoutPrevious, linearLayoutObjectiveView, linearLayoutDescriptiveView;
    private ArrayList<Question> questions;
    /**
     * Keyed by question ID, so a question with no entry counts as unanswered.
     */
    private HashMap<Long, Answer> answers;

    public OverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Test under the key "test", since getOverviewQuestions reads it
        // without a null check.
        test = (Test) getArguments().getSerializable("test");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pager_item_overview, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view must be looked up before getOverviewQuestions runs, because it draws the
        // first question straight away.
        scrollView = view.findViewById(R.id.scrollView);
        textViewQuestionNo = view.findViewById(R.id.textViewQuestionNo);
        textViewQuestionNo1 = view.findViewById(R.id.textViewQuestionNo1);
        textViewAnswerSelected1 = view.findViewById(R.id.textViewAnswerSelected1);
        textViewQuestionNo2 = view.findViewById(R.id.textViewQuestionNo2);
        textViewAnswerSelected2 = view.findViewById(R.id.textViewAnswerSelected2);
        textViewQuestionNo3 = view.findViewById(R.id.textViewQuestionNo3);
        textViewAnswerSelected3 = view.findViewById(R.id.textViewAnswerSelected3);
        textViewQuestionNo4 = view.findViewById(R.id.textViewQuestionNo4);
        textViewAnswerSelected4 = view.findViewById(R.id.textViewAnswerSelected4);
        relativeLayoutAnswerNo1 = view.findViewById(R.id.relativeLayoutAnswerNo1);
        relativeLayoutAnswerNo2 = view.findViewById(R.id.relativeLayoutAnswerNo2);
        relativeLayoutAnswerNo3 = view.findViewById(R.id.relativeLayoutAnswerNo3);
        relativeLayoutAnswerNo4 = view.findViewById(R.id.relativeLayoutAnswerNo4);
        webViewQuestion = view.findViewById(R.id.webViewQuestion);
        webViewAnswerOption1 = view.findViewById(R.id.webViewAnswerOption1);
        webViewAnswerOption2 = view.findViewById(R.id.webViewAnswerOption2);
        webViewAnswerOption3 = view.findViewById(R.id.webViewAnswerOption3);
        webViewAnswerOption4 = view.findViewById(R.id.webViewAnswerOption4);

        // The four option views get the same scale, cache and long-press setup as the question
        // view, so that they all render alike.
        initializeWebView(webViewQuestion);
        initializeWebView(webViewAnswerOption1);
        initializeWebView(webViewAnswerOption2);
        initializeWebView(webViewAnswerOption3);
        initializeWebView(webViewAnswerOption4);

        buttonSolution = view.findViewById(R.id.buttonSolution);
        buttonSolution.setOnClickListener(solutionOnClickListener);
        textViewQuestionOutOff = view.findViewById(R.id.textViewQuestionOutOff);
        linearLayoutNext = view.findViewById(R.id.linearLayoutNext);
        linearLayoutNext.setOnClickListener(nextOnClickListener);
        linearLayoutPrevious = view.findViewById(R.id.linearLayoutPrevious);
        linearLayoutPrevious.setOnClickListener(previousOnClickListener);
        editTextAnswer = view.findViewById(R.id.editTextAnswer);
        textViewAnswer = view.findViewById(R.id.textViewAnswer);
        linearLayoutDescriptiveView = view.findViewById(R.id.linearLayoutDescriptiveView);
        linearLayoutObjectiveView = view.findViewById(R.id.linearLayoutObjectiveView);
        textViewReportQuestion = view.findViewById(R.id.imageViewReportQuestion);
        // The report control is a TextView even though its id reads as an image view. It opens a
        // dialog for the question being shown when tapped.
        textViewReportQuestion.setOnClickListener(view1 -> {
            showReportQuestionDialog();
        });

        // The first question is drawn before the access check, so when answers are locked the
        // content is already filled in behind the message that replaces it.
        getOverviewQuestions();
        canSeeAnswers(view);
    }

    private void canSeeAnswers(View view) {
        // Only an explicit false locks the review. A null flag or a null test leaves the questions
        // visible.
        if (test != null && test.getCanSeeAnswers() != null && !test.getCanSeeAnswers()) {
            LinearLayout linearLayoutNavigationControls = view.findViewById(R.id.layoutNavigationControls);
            ScrollView scrollView = view.findViewById(R.id.scrollView);
            TextView textViewCanSeeAnswer = view.findViewById(R.id.textViewCanSeeAnswers);

            // INVISIBLE keeps the navigation bar's space in the layout, while GONE on the scroll
            // view removes the question area entirely.
            linearLayoutNavigationControls.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.GONE);
            textViewCanSeeAnswer.setVisibility(View.VISIBLE);
            // With no release time set, the message ends in "some time." instead of a time.
            textViewCanSeeAnswer.setText("Test will be available for analysis after " + (test.getShowAnswerAfter() != null ? test.getShowAnswerAfter() : "some time."));
        }
    }

    // web view initializing
    private void initializeWebView(WebView webView) {

        // A hardware layer lets the GPU draw the WebView's content.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The device-type flag comes from a boolean resource, so its value depends on the resource
        // qualifiers in use.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // setInitialScale takes a percentage. For example, a phone in the XHIGH bucket starts at
        // 155%, and the same bucket on a tablet starts at 245%. A density not listed in any case
        // keeps the WebView's default scale.
        switch (getResources().getDisplayMetrics().densityDpi) {
            // Low, medium, TV and high densities all use 120% on tablets and 100% on phones.
            case DisplayMetrics.DENSITY_LOW:
                if (isTablet) {
                    webView.setInitialScale(120);
                } else {
                    webView.setInitialScale(100);
                }
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                if (isTablet) {
                    webView.setInitialScale(120);
                } else {
                    webView.setInitialScale(100);
                }
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                if (isTablet) {
                    webView.setInitialScale(120);
                } else {
                    webView.setInitialScale(100);
                }
                break;
            // The 260 to 300 dpi buckets share the XHIGH values.
            case DisplayMetrics.DENSITY_260:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_300:
            case DisplayMetrics.DENSITY_XHIGH:
                if (isTablet) {
                    webView.setInitialScale(245);
                } else {
                    webView.setInitialScale(155);
                }
                break;
            // Every bucket from 340 dpi up to XXXHIGH uses 220% on phones and 245% on tablets.
            case DisplayMetrics.DENSITY_340:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_440:
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                if (isTablet) {
                    webView.setInitialScale(245);
                } else {
                    webView.setInitialScale(220);
                }
                break;
        }

        // With no cache, each load fetches images from the network again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Returning true consumes the long press, so the WebView does not start its own long-press
        // handling such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // An alpha of 1 out of 255 makes the background almost fully transparent, so the layout
        // behind shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

    }

    /**
     * Draws the question at questionIndex: it chooses the objective or descriptive layout, loads
     * the HTML, sets the navigation state and marks the answer. It only paints the options it
     * highlights, so callers run resetUI first when moving between questions.
     */
    private void setScreenForQuestion() {
        // Scrolls back to the top so a new question is not shown part way down.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // The list must hold at least one question, since the current index is read without a
        // bounds check.
        Question question = questions.get(questionIndex);
        Answer answer = answers.get(question.getQuestionID());
        // Only the descriptive type shows the free-text area. Every other type ID is treated as
        // four-option objective.
        if (question.getQuestionTypeID().equals(AppConstants.CONST_DESCRIPTIVE)) {
            linearLayoutDescriptiveView.setVisibility(View.VISIBLE);
            linearLayoutObjectiveView.setVisibility(View.GONE);
        } else {
            linearLayoutDescriptiveView.setVisibility(View.GONE);
            linearLayoutObjectiveView.setVisibility(View.VISIBLE);
        }
        //this is used to show the question selected and so out of given questions
        textViewQuestionOutOff.setText((questionIndex + 1) + " of " + totalQuestions);
        textViewQuestionNo.setText(String.format("%d", questionIndex + 1));
        //now setting question data to screen
        StringBuilder builder = new StringBuilder();

        // Text and image are each added only when non-empty, so a question can be text, image,
        // both, or an empty page.
        if (question.getQuestion() != null && !question.getQuestion().isEmpty())
            builder.append(question.getQuestion());
        if (question.getQuestionImage() != null && !question.getQuestionImage().isEmpty()) {
            builder.append("<img src='");
            // The image name is appended to a fixed prefix to make an absolute address, because
            // the base URL passed to the WebView is null and a relative source could not be
            // resolved.
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getQuestionImage());
            builder.append("'/>");
        }
        // The string is taken as HTML markup as it is (not URL-encoded), so the question text is
        // rendered rather than shown literally.
        webViewQuestion.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);

        // A fresh builder is used for each option so that no HTML carries over from the question
        // or from a previous option.
        builder = new StringBuilder();
        if (question.getAnswerOption1() != null && !question.getAnswerOption1().isEmpty())
            builder.append(question.getAnswerOption1());
        if (question.getAnswerOption1Image() != null && !question.getAnswerOption1Image().isEmpty()) {
            builder.append("<img src='");
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getAnswerOption1Image());
            builder.append("'/>");
        }
        webViewAnswerOption1.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);

        builder = new StringBuilder();
        if (question.getAnswerOption2() != null && !question.getAnswerOption2().isEmpty())
            builder.append(question.getAnswerOption2());
        if (question.getAnswerOption2Image() != null && !question.getAnswerOption2Image().isEmpty()) {
            builder.append("<img src='");
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getAnswerOption2Image());
            builder.append("'/>");
        }
        webViewAnswerOption2.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);

        builder = new StringBuilder();
        if (question.getAnswerOption3() != null && !question.getAnswerOption3().isEmpty())
            builder.append(question.getAnswerOption3());
        if (question.getAnswerOption3Image() != null && !question.getAnswerOption3Image().isEmpty()) {
            builder.append("<img src='");
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getAnswerOption3Image());
            builder.append("'/>");
        }
        webViewAnswerOption3.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);

        builder = new StringBuilder();
        if (question.getAnswerOption4() != null && !question.getAnswerOption4().isEmpty())
            builder.append(question.getAnswerOption4());
        if (question.getAnswerOption4Image() != null && !question.getAnswerOption4Image().isEmpty()) {
            builder.append("<img src='");
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getAnswerOption4Image());
            builder.append("'/>");
        }
        webViewAnswerOption4.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);

        // On the last question Next is disabled. For example, with 10 questions an index of 9
        // shows "10 of 10" and greys out Next.
        if (questionIndex.equals(totalQuestions - 1)) {
            linearLayoutNext.setEnabled(false);
            linearLayoutNext.setClickable(false);
            linearLayoutNext.setBackgroundColor(getResources().getColor(R.color.next_previous_disabled_green));
        } else {
            linearLayoutNext.setEnabled(true);
            linearLayoutNext.setClickable(true);
            linearLayoutNext.setBackgroundColor(getResources().getColor(R.color.next_previous_enabled_green));
        }

        // On the first question Previous is disabled. questionIndex is unboxed here, while the
        // check above compares boxed values with equals.
        if (questionIndex == 0) {
            linearLayoutPrevious.setEnabled(false);
            linearLayoutPrevious.setClickable(false);
            linearLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.next_previous_disabled_green));
        } else {
            linearLayoutPrevious.setEnabled(true);
            linearLayoutPrevious.setClickable(true);
            linearLayoutPrevious.setBackgroundColor(getResources().getColor(R.color.next_previous_enabled_green));
        }

        // if there is no solution text or image then solution button needs to be hidden
        if ((question.getSolution() != null && !question.getSolution().isEmpty()) || (question.getSolutionImage() != null && !question.getSolutionImage().isEmpty()))
            buttonSolution.setVisibility(View.VISIBLE);
        else
            buttonSolution.setVisibility(View.GONE);

        // unanswered questions get an option that matches none of the four
        if (answer == null) {
            answer = new Answer();
            answer.setSelectedOption(6);
        }

        // Descriptive questions are judged only by their text and return early, so the option
        // colouring below is never applied to them.
        if (question.getQuestionTypeID().equals(AppConstants.CONST_DESCRIPTIVE)) {
            // The saved answer must equal the expected answer string exactly, so case or spacing
            // differences count as wrong. A null answer is always wrong.
            boolean isAnswerRight = answer.getAnswer() != null && answer.getAnswer().equals(question.getAnswer());
            textViewAnswer.setVisibility(View.VISIBLE);
            editTextAnswer.setEnabled(false);
            if (isAnswerRight) {
                // A missing answer is shown as an empty field rather than the word "null".
                editTextAnswer.setText(String.format("%s", answer.getAnswer() != null ? answer.getAnswer() : ""));
                textViewAnswer.setText("Your Answer Is Correct");
                editTextAnswer.setTextColor(getResources().getColor(R.color.right_answer_color));
                textViewAnswer.setTextColor(getResources().getColor(R.color.right_answer_color));
            } else {
                editTextAnswer.setText(String.format("%s", answer.getAnswer() != null ? answer.getAnswer() : ""));
                textViewAnswer.setText(String.format("Correct answer is : %s", question.getAnswer()));
                editTextAnswer.setTextColor(getResources().getColor(R.color.overview_wrong_answer));
                textViewAnswer.setTextColor(getResources().getColor(R.color.overview_wrong_answer));
            }
            // Stops here so the objective option highlighting below is skipped.
            return;
        }

        // A wrong or missing choice takes this branch. For example, correct 3 and chosen 1 turns
        // option 1 red with the "your answer" label and option 3 green with a blank label. When
        // nothing was chosen, the first switch matches no case and only the right option turns
        // green.
        if (!question.getCorrectAnswer().equals(answer.getSelectedOption())) {
            //answer is not correct
            switch (answer.getSelectedOption()) {

                case 1: {
                    textViewQuestionNo1.setBackgroundResource(R.drawable.question_no_background_wrong);
                    textViewQuestionNo1.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected1.setTextColor(getResources().getColor(R.color.color_red));
                    textViewAnswerSelected1.setVisibility(View.VISIBLE);
                    textViewAnswerSelected1.setText(R.string.your_answer);
                    relativeLayoutAnswerNo1.setBackgroundResource(R.drawable.answer_wrong);
                    break;
                }
                case 2: {
                    textViewQuestionNo2.setBackgroundResource(R.drawable.question_no_background_wrong);
                    textViewQuestionNo2.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected2.setTextColor(getResources().getColor(R.color.color_red));
                    textViewAnswerSelected2.setVisibility(View.VISIBLE);
                    textViewAnswerSelected2.setText(R.string.your_answer);
                    relativeLayoutAnswerNo2.setBackgroundResource(R.drawable.answer_wrong);
                    break;
                }
                case 3: {
                    textViewQuestionNo3.setBackgroundResource(R.drawable.question_no_background_wrong);
                    textViewQuestionNo3.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected3.setTextColor(getResources().getColor(R.color.color_red));
                    textViewAnswerSelected3.setVisibility(View.VISIBLE);
                    textViewAnswerSelected3.setText(R.string.your_answer);
                    relativeLayoutAnswerNo3.setBackgroundResource(R.drawable.answer_wrong);
                    break;
                }
                case 4: {
                    textViewQuestionNo4.setBackgroundResource(R.drawable.question_no_background_wrong);
                    textViewQuestionNo4.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected4.setTextColor(getResources().getColor(R.color.color_red));
                    textViewAnswerSelected4.setVisibility(View.VISIBLE);
                    textViewAnswerSelected4.setText(R.string.your_answer);
                    relativeLayoutAnswerNo4.setBackgroundResource(R.drawable.answer_wrong);
                    break;
                }
            }

            //here highlighting the correct option in green
            switch (question.getCorrectAnswer()) {

                case 1: {
                    textViewQuestionNo1.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo1.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected1.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected1.setVisibility(View.VISIBLE);
                    // The right option gets an empty label here, so "your answer" appears only
                    // under the option the student picked.
                    textViewAnswerSelected1.setText("");
                    relativeLayoutAnswerNo1.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
                case 2: {
                    textViewQuestionNo2.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo2.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected2.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected2.setVisibility(View.VISIBLE);
                    textViewAnswerSelected2.setText("");
                    relativeLayoutAnswerNo2.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
                case 3: {
                    textViewQuestionNo3.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo3.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected3.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected3.setVisibility(View.VISIBLE);
                    textViewAnswerSelected3.setText("");
                    relativeLayoutAnswerNo3.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
                case 4: {
                    textViewQuestionNo4.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo4.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected4.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected4.setVisibility(View.VISIBLE);
                    textViewAnswerSelected4.setText("");
                    relativeLayoutAnswerNo4.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
            }
        } else {
            //answer is correct
            switch (answer.getSelectedOption()) {

                case 1: {
                    textViewQuestionNo1.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo1.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected1.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected1.setVisibility(View.VISIBLE);
                    textViewAnswerSelected1.setText(R.string.your_answer);
                    relativeLayoutAnswerNo1.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
                case 2: {
                    textViewQuestionNo2.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo2.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected2.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected2.setVisibility(View.VISIBLE);
                    textViewAnswerSelected2.setText(R.string.your_answer);
                    relativeLayoutAnswerNo2.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
                case 3: {
                    textViewQuestionNo3.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo3.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected3.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected3.setVisibility(View.VISIBLE);
                    textViewAnswerSelected3.setText(R.string.your_answer);
                    relativeLayoutAnswerNo3.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
                case 4: {
                    textViewQuestionNo4.setBackgroundResource(R.drawable.question_no_background_correct);
                    textViewQuestionNo4.setTextColor(getResources().getColor(android.R.color.white));
                    textViewAnswerSelected4.setTextColor(getResources().getColor(R.color.color_light_green));
                    textViewAnswerSelected4.setVisibility(View.VISIBLE);
                    textViewAnswerSelected4.setText(R.string.your_answer);
                    relativeLayoutAnswerNo4.setBackgroundResource(R.drawable.answer_selected);
                    break;
                }
            }
        }
    }

    // next button logic
    private View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Next is disabled on the last question, and this bound adds a check of its own before
            // the index moves.
            if (questionIndex < totalQuestions) {
                //increment
                questionIndex++;
                // The reset must come before the redraw: otherwise the previous question's red or
                // green options would stay painted, because setScreenForQuestion only styles the
                // options it marks.
                resetUI();
                setScreenForQuestion();
            }
        }
    };

    private View.OnClickListener previousOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the index from going below zero, which matches Previous being disabled on the
            // first question.
            if (questionIndex > 0) {
                //decrement
                questionIndex--;
                resetUI();
                setScreenForQuestion();
            }
        }
    };

    private View.OnClickListener solutionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSolutionDialog();
        }
    };

    /**
     * Opens a dialog that renders the current question's solution text and image in a zoomable
     * WebView, closed by its OK button or by a back tap.
     */
    private void showSolutionDialog() {
        Question question = questions.get(questionIndex);
        Dialog dialog = new Dialog(getContext());
        // A transparent window background lets the dialog layout's own background and shape show
        // through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle(R.string.solution);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_solution);
        // The width is set after setContentView so the dialog fills the screen width and wraps its
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        WebView webViewSolution = dialog.findViewById(R.id.webViewSolution);
        // The solution view gets the same scale and cache setup as the question views before zoom
        // is added on top.
        initializeWebView(webViewSolution);

        // Pinch zoom is enabled with the built-in controls, but the on-screen zoom buttons are
        // hidden.
        webViewSolution.getSettings().setSupportZoom(true);
        webViewSolution.getSettings().setBuiltInZoomControls(true);
        webViewSolution.getSettings().setDisplayZoomControls(false);

        StringBuilder builder = new StringBuilder();
        // Unlike the question and options, solution text is appended even when empty. Only null is
        // skipped.
        if (question.getSolution() != null)
            builder.append(question.getSolution());
        if (question.getSolutionImage() != null && !question.getSolutionImage().isEmpty()) {
            builder.append("<img src='");
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getSolutionImage());
            builder.append("'/>");
        }
        webViewSolution.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        // The animation style is set on the window attributes before show() so that it applies
        // when the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * Puts all four options back to their neutral look and hides their labels. It does not touch
     * text in the descriptive view, which the next redraw overwrites.
     */
    private void resetUI() {
        //this method is used to set all answer to unchecked state
        textViewQuestionNo1.setBackgroundResource(R.drawable.question_no_background);
        textViewQuestionNo2.setBackgroundResource(R.drawable.question_no_background);
        textViewQuestionNo3.setBackgroundResource(R.drawable.question_no_background);
        textViewQuestionNo4.setBackgroundResource(R.drawable.question_no_background);
        textViewQuestionNo1.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        textViewQuestionNo2.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        textViewQuestionNo3.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        textViewQuestionNo4.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        relativeLayoutAnswerNo1.setBackgroundResource(R.drawable.bg_answer);
        relativeLayoutAnswerNo2.setBackgroundResource(R.drawable.bg_answer);
        relativeLayoutAnswerNo3.setBackgroundResource(R.drawable.bg_answer);
        relativeLayoutAnswerNo4.setBackgroundResource(R.drawable.bg_answer);
        textViewAnswerSelected1.setVisibility(View.GONE);
        textViewAnswerSelected2.setVisibility(View.GONE);
        textViewAnswerSelected3.setVisibility(View.GONE);
        textViewAnswerSelected4.setVisibility(View.GONE);
    }

    private void getOverviewQuestions() {
        //questions and answers are taken from the user test passed in with the arguments
        totalQuestions = test.getUserTest().getQuestions().size();
        questions = test.getUserTest().getQuestions();
        answers = test.getUserTest().getAnswers();
        // Each load starts at the first question.
        questionIndex = 0;
        setScreenForQuestion();
    }

    /**
     * Opens a dialog where the student picks a reason and writes a message about the question
     * shown at the time the dialog opened, then sends it with reportQuestion.
     */
    private void showReportQuestionDialog() {
        // The question is captured now, so the report targets this question even if the index
        // changes later.
        Question question = questions.get(questionIndex);
        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle(R.string.title_report);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_report_question);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Spinner spinner = dialog.findViewById(R.id.spinnerReason);
        final EditText editTextMessage = dialog.findViewById(R.id.editTextMessage);
        Button buttonReport = dialog.findViewById(R.id.buttonReport);

        // The dialog is dismissed first, and the loading dialog from reportQuestion then takes its
        // place during the request.
        buttonReport.setOnClickListener(view -> {
            dialog.dismiss();
            QuestionReport questionReport = new QuestionReport();
            questionReport.setQuestionID(question.getQuestionID());
            questionReport.setMessage(editTextMessage.getText().toString());
            // The spinner's items must be strings, because the selected item is cast straight to
            // String.
            questionReport.setIssueType((String) spinner.getSelectedItem());
            // The reporter is the student ID stored in shared preferences.
            questionReport.setReportedByStudent(Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID));
            reportQuestion(questionReport);
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * Cancels this fragment's pending network work as its view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Sends one question report as a JSON POST, showing a loading dialog until the response or an
     * error arrives and then showing the outcome in a message dialog.
     */
    private void reportQuestion(QuestionReport questionReport) {
        // Created outside the try block so that the catch can still dismiss it.
        final Dialog loadingDialog = AppConstants.getLoadingDialog(getContext(), getString(R.string.dialog_msg_wait));
        try {
            loadingDialog.show();
            // Gson turns the report into a JSON string and JSONObject parses it back, giving
            // Volley the body type it expects. The parse can throw, which the catch below handles.
            JSONObject jsonBody = new JSONObject(new Gson().toJson(questionReport));
            JsonObjectRequest reportQuestionRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    AppConstants.APP_URL + AppConstants.service_report_question,
                    jsonBody,
                    response -> {
                        loadingDialog.dismiss();
                        // The reply is mapped onto ResultResponse, and its message is shown
                        // whatever the outcome on the server.
                        ResultResponse resultResponse = new Gson().fromJson(response.toString(), ResultResponse.class);
                        if (resultResponse != null) {
                            Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), getContext());
                        } else {
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getContext());
                        }
                    },
                    error -> {
                        // The error is logged only when it is non-null. The loading dialog and the
                        // generic message are shown in every error case.
                        if (error != null)
                            Log.e(TAG, "Error: " + error.getMessage());
                        // An authentication failure also gets a short toast about the expired
                        // token, before the generic message dialog.
                        if (error instanceof AuthFailureError) {
                            Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                        Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getContext());
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the common headers built by AppConstants.
                    return AppConstants.getHeader();
                }
            };
            // Uses the app-wide timeout with Volley's default retry count and backoff multiplier.
            reportQuestionRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagging with TAG is what lets onDestroyView cancel this request.
            Shiksha.getInstance().addToRequestQueue(reportQuestionRequest, TAG);
        } catch (Exception e) {
            // A failure while building the request only logs and closes the loading dialog. No
            // message is shown to the student in this case.
            Log.e(TAG, "Error:" + e.getMessage());
            loadingDialog.dismiss();
        }
    }
}

/*
 * Lists test questions as rows that show the question number, render the question text and an
 * optional image in a WebView, and color the number by answer status. Answers are looked up by
 * question ID in the map given to the constructor; a question with no entry counts as
 * un-attempted. Tapping a row finishes the host activity with RESULT_OK and the question's index
 * in the full question list, so the screen that started it can go to that question. The holder
 * constructor picks a WebView zoom once, based on screen density and the tablet resource flag.
 */
package com.learn.shikshasj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.models.Answer;
import com.learn.shikshasj.models.Question;
import com.learn.shikshasj.utils.AppConstants;

import java.util.HashMap;
import java.util.List;

public class QuestionStatusAdapter extends RecyclerView.Adapter<QuestionStatusAdapter.QuestionStatusHolder> {

    /**
     * All WebView setup happens here once per holder, so binds only load content and set colors.
     */
    static class QuestionStatusHolder extends RecyclerView.ViewHolder {
        TextView textViewQuestionNo;
        WebView webView;
        RelativeLayout relativeLayoutQuestion;

        QuestionStatusHolder(View itemView) {
            super(itemView);
            textViewQuestionNo = itemView.findViewById(R.id.textViewQuestionNo);
            webView = itemView.findViewById(R.id.webViewQuestion);
            // Chooses the larger scale for tablet layouts.
            boolean isTablet = itemView.getContext().getResources().getBoolean(R.bool.isTablet);
            DisplayMetrics metrics = itemView.getContext().getResources().getDisplayMetrics();
            // densityDpi is matched against named platform buckets, and a value not listed keeps
            // the WebView's default scale. Low, medium, TV and high densities use 105 on tablets
            // or 85 otherwise. Densities from 260 through xhigh use 210 or 135. Densities of 340
            // and above use 215 or 217, with the tablet value first in each pair.
            int density = metrics.densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    if (isTablet) {
                        webView.setInitialScale(105);

                    } else {
                        webView.setInitialScale(85);
                    }
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    if (isTablet) {
                        webView.setInitialScale(105);
                    } else {
                        webView.setInitialScale(85);
                    }
                    break;

                case DisplayMetrics.DENSITY_TV:
                    if (isTablet) {
                        webView.setInitialScale(105);
                    } else {
                        webView.setInitialScale(85);
                    }
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    if (isTablet) {
                        webView.setInitialScale(105);
                    } else {
                        webView.setInitialScale(85);
                    }
                    break;

                case DisplayMetrics.DENSITY_300:
                case DisplayMetrics.DENSITY_XHIGH:
                    if (isTablet) {
                        webView.setInitialScale(210);
                    } else {
                        webView.setInitialScale(135);
                    }
                    break;

                case DisplayMetrics.DENSITY_260:
                case DisplayMetrics.DENSITY_280:
                    if (isTablet) {
                        webView.setInitialScale(210);
                    } else {
                        webView.setInitialScale(135);
                    }
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    if (isTablet) {
                        webView.setInitialScale(215);
                    } else {
                        webView.setInitialScale(217);
                    }
                    break;

                case DisplayMetrics.DENSITY_340:
                case DisplayMetrics.DENSITY_360:
                    if (isTablet) {
                        webView.setInitialScale(215);
                    } else {
                        webView.setInitialScale(217);
                    }
                    break;

                case DisplayMetrics.DENSITY_400:
                    if (isTablet) {
                        webView.setInitialScale(215);
                    } else {
                        webView.setInitialScale(217);
                    }
                    break;

                case DisplayMetrics.DENSITY_420:
                    if (isTablet) {
                        webView.setInitialScale(215);
                    } else {
                        webView.setInitialScale(217);
                    }
                    break;

                case DisplayMetrics.DENSITY_440:
                    if (isTablet) {
                        webView.setInitialScale(215);
                    } else {
                        webView.setInitialScale(217);
                    }
                    break;

                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    if (isTablet) {
                        webView.setInitialScale(215);
                    } else {
                        webView.setInitialScale(217);
                    }
                    break;

            }

            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Returning true consumes the long press, so the WebView does not start its own
            // long-press handling, such as text selection.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Alpha 1 out of 255 makes the WebView background almost fully transparent, so the
            // card behind it shows through.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            relativeLayoutQuestion = itemView.findViewById(R.id.relativeLayoutQuestion);
        }
    }

    /**
     * questions supplies the rows; allQuestions is used only to compute the index that a tap
     * returns.
     */
    private List<Question> questions, allQuestions;

    /**
     * Keyed by question ID; rows whose ID is missing get the un-attempted color.
     */
    private HashMap<Long, Answer> answers;

    /**
     * The screen that a tapped row closes with its result.
     */
    private Activity context;

    public QuestionStatusAdapter(List<Question> questions, HashMap<Long, Answer> answers, Activity context, List<Question> allQuestions) {
        super();
        this.questions = questions;
        this.allQuestions = allQuestions;
        this.answers = answers;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public QuestionStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_question_status, parent, false);
        QuestionStatusHolder cvh = new QuestionStatusHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(QuestionStatusHolder holder, final int position) {
        final Question question = questions.get(position);
        Answer answer = answers.get(question.getQuestionID());
        holder.textViewQuestionNo.setText(question.getQuestionNo());

        // Question text is inserted as raw HTML. An image adds an img tag whose source is the
        // question URL prefix with the image path appended directly, so a path q1.png ends up as
        // the prefix followed by q1.png.
        StringBuilder builder = new StringBuilder();
        if (question.getQuestion() != null && !question.getQuestion().isEmpty()) {
            builder.append(question.getQuestion());
        }
        if (question.getQuestionImage() != null && !question.getQuestionImage().isEmpty()) {
            builder.append("<img src='");
            builder.append(AppConstants.APP_URL_FOR_QUESTIONS + question.getQuestionImage());
            builder.append("'/>");
        }
        // With a null base URL, relative links in the HTML have no page to resolve against.
        holder.webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        holder.relativeLayoutQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // indexOf matches by equals, so it returns -1 when the question is not in
                // allQuestions. A null or empty full list sends 0.
                if (allQuestions != null && !allQuestions.isEmpty()) {
                    returnIntent.putExtra("questionIndex", allQuestions.indexOf(question));
                } else {
                    returnIntent.putExtra("questionIndex", 0);
                }
                // The result is set before finish so that it is delivered to the screen that
                // started this one.
                context.setResult(Activity.RESULT_OK, returnIntent);
                context.finish();
            }
        });
        // Starts as un-attempted, so a question with no answer entry gets the gray color. A
        // non-null answer replaces this with its own status, and a null status there makes the
        // switch throw.
        String status = AppConstants.ANSWER_STATUS_UN_ATTEMPTED;
        if (answer != null) {
            status = answer.getAnswerStatus();
        }
        switch (status) {
            case AppConstants.ANSWER_STATUS_ANSWERED:
                holder.textViewQuestionNo.setBackgroundResource(R.color.color_light_green);
                break;
            case AppConstants.ANSWER_STATUS_UN_ATTEMPTED:
            // Any status string that matches no case falls to this gray default, the same as
            // un-attempted.
            default:
                holder.textViewQuestionNo.setBackgroundResource(R.color.darker_gray);
                break;
            case AppConstants.ANSWER_STATUS_REVIEW_LATER:
                holder.textViewQuestionNo.setBackgroundResource(R.color.color_orange);
                break;
            case AppConstants.ANSWER_STATUS_SKIPPED:
                holder.textViewQuestionNo.setBackgroundResource(R.color.color_red);
                break;

        }


    }


    @Override
    public int getItemCount() {
        // The row count follows questions, not allQuestions.
        return questions.size();
    }
}

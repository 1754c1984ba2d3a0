/*
 * Fills one score card per Score in a RecyclerView with answer counts, marks and two derived
 * percentages, accuracy and preparedness. The test duration, submission date, marks-hiding flag
 * and time used come from the constructor and are the same on every card. Only each Score's own
 * flag decides whether its time and date fields are visible. Time used is computed once at
 * construction, and each bind combines it with the Score at that position.
 */
package com.learn.shikshasj.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.models.Score;
import com.learn.shikshasj.utils.AppConstants;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ScoreboardAdapter extends RecyclerView.Adapter<ScoreboardAdapter.ScoreHolder> {
    private final String TAG = "ScoreboardAdapter";
    private ArrayList<Score> scores;
    private Integer testDuration;
    private Date testSubmissionDateTime;
    /**
     * Milliseconds of the test used, fixed at construction and shown on every card; zero when no
     * remaining time was passed in.
     */
    private Long testTimeUtilized;
    private boolean hideMarks;

    public ScoreboardAdapter(ArrayList<Score> scores, Integer testDuration, Date testSubmissionDateTime, boolean hideMarks, Long timeLeft) {
        this.scores = scores;
        this.testDuration = testDuration;
        this.testSubmissionDateTime = testSubmissionDateTime;
        this.hideMarks = hideMarks;
        // Duration is in minutes and timeLeft in milliseconds, e.g. a 30 minute test is 1,800,000
        // ms, and with 600,000 ms left this stores 1,200,000 ms used.
        testTimeUtilized = timeLeft == null ? 0 : TimeUnit.MINUTES.toMillis(testDuration) - timeLeft;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_item_score, parent, false);
        return new ScoreHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreHolder holder, int position) {
        final Score score = scores.get(position);
        holder.textViewSubject.setText(score.getSubject().getSubject());
        holder.textViewTestTime.setText("Duration : " + testDuration + " mins");
        // AppConstants.getTime formats the shared millisecond value, so every card shows the same
        // figure.
        holder.textViewTime.setText("Time Utilized\n" + AppConstants.getTime(testTimeUtilized));
        holder.textViewDate.setText("Test Date\n" + getDate(testSubmissionDateTime));
        // Both branches set visibility because a recycled holder keeps whatever the previous bind
        // left. INVISIBLE, unlike GONE, keeps the hidden views' space in the card.
        if (score.getShowTime()) {
            holder.textViewTime.setVisibility(View.VISIBLE);
            holder.textViewTestTime.setVisibility(View.VISIBLE);
            holder.textViewDate.setVisibility(View.VISIBLE);
        }
        else{
            holder.textViewTime.setVisibility(View.INVISIBLE);
            holder.textViewTestTime.setVisibility(View.INVISIBLE);
            holder.textViewDate.setVisibility(View.INVISIBLE);
        }
        holder.textViewCorrect.setText("" + score.getCorrectlyAnswered());
        holder.textViewInCorrect.setText("" + score.getIncorrectlyAnswered());
        holder.textViewNotAttempted.setText("" + score.getNotAttempted());
        // The total is the sum of the three counts, e.g. 6 correct + 2 incorrect + 2 not attempted
        // gives 10.
        holder.textViewTotalQuestions.setText(""
                + (score.getNotAttempted() + score.getCorrectlyAnswered() + score.getIncorrectlyAnswered()));
        // With marks hidden every mark field, the result and the maximum show a dash, while the
        // answer counts above stay visible.
        if (hideMarks) {
            holder.textViewPositive.setText("-");
            holder.textViewNegative.setText("-");
            holder.textViewNotAttemptedMarks.setText("-");
            holder.textViewTotal.setText("-");
            holder.textViewResult.setText("Result\n" + "-");
            holder.textViewMaxMarks.setText("Max Marks : " + "-");
        } else {
            holder.textViewPositive.setText(score.getPositiveMarks().toString());
            holder.textViewNegative.setText(score.getNegativeMarks().toString());
            // When marks are shown, unattempted questions always display 0 marks.
            holder.textViewNotAttemptedMarks.setText("0");
            holder.textViewTotal.setText(score.getTotalMarks().toString());
            holder.textViewResult.setText("Result\n" + score.getTotalMarks() + "/" + score.getMaxMarks());
            holder.textViewMaxMarks.setText("Max Marks : " + score.getMaxMarks());
        }
        try {
            // The 1.0 factor forces floating-point division, e.g. 6 correct and 2 incorrect give 6
            // / 8 * 100 = 75.00 %. With no attempted answers the double division yields NaN rather
            // than throwing.
            double accuracy = 1.0 * score.getCorrectlyAnswered() / (score.getCorrectlyAnswered() + score.getIncorrectlyAnswered()) * 100;
            holder.textViewAccuracyLevel.setText(String.format("%.2f", accuracy) + " %");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            // Returning here also skips the preparedness text, so an exception in the accuracy
            // step leaves both percentages unset by this bind.
            return;
        }
        try {
            // Preparedness divides by all questions, including unattempted ones, e.g. 6 correct
            // out of 10 gives 60.00 %.
            double preparedness = 1.0 * score.getCorrectlyAnswered() / (score.getCorrectlyAnswered() + score.getIncorrectlyAnswered() + score.getNotAttempted()) * 100;
            holder.textViewPrepLevel.setText(String.format("%.2f", preparedness) + " %");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    private String getDate(Date testSubmissionDateTime) {
        // A new formatter is built on each call, using the date-only pattern from AppConstants.
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME);
        try {
            return dateFormat.format(testSubmissionDateTime);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
        // Reached only when formatting threw, so the card shows an empty date after the "Test
        // Date" label.
        return "";
    }


    /**
     * Looks up every view once when the holder is created, so binds only set text and visibility.
     */
    static class ScoreHolder extends RecyclerView.ViewHolder {
        TextView textViewSubject, textViewMaxMarks, textViewTime, textViewTestTime, textViewDate,
                textViewCorrect, textViewInCorrect, textViewNotAttempted, textViewTotalQuestions,
                textViewTotal, textViewPositive, textViewNegative, testViewMarksTitle, textViewResult, textViewNotAttemptedMarks;
        TextView textViewPrepLevel, textViewAccuracyLevel;

        ScoreHolder(View itemView) {
            super(itemView);
            textViewSubject = itemView.findViewById(R.id.textViewSubject);
            textViewMaxMarks = itemView.findViewById(R.id.textViewMaxMarks);
            textViewTime = itemView.findViewById(R.id.textViewTime);
            textViewTestTime = itemView.findViewById(R.id.textViewTestTime);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewCorrect = itemView.findViewById(R.id.textViewCorrect);
            textViewInCorrect = itemView.findViewById(R.id.textViewInCorrect);
            textViewNotAttempted = itemView.findViewById(R.id.textViewNotAttempted);
            textViewTotalQuestions = itemView.findViewById(R.id.textViewTotalQuestions);
            textViewTotal = itemView.findViewById(R.id.textViewTotal);
            textViewPositive = itemView.findViewById(R.id.textViewPositive);
            textViewNegative = itemView.findViewById(R.id.textViewNegative);
            testViewMarksTitle = itemView.findViewById(R.id.testViewMarksTitle);
            textViewResult = itemView.findViewById(R.id.textViewResult);
            textViewNotAttemptedMarks = itemView.findViewById(R.id.textViewNotAttemptedMarks);
            textViewPrepLevel = itemView.findViewById(R.id.textViewPrepLevel);
            textViewAccuracyLevel = itemView.findViewById(R.id.textViewAccuracyLevel);
        }
    }
}

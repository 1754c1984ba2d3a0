/*
 * Shows one card per test result with the date, test type, topic, obtained and total marks, and a
 * percentage. A negative obtained mark switches the card to an absent display that hides the total
 * and the "out of" label. Otherwise the percentage is computed in float arithmetic from obtained
 * and total marks and colored by the band it falls in. Each branch sets visibility and text color
 * itself, so recycled cards do not keep the previous row's display.
 */
package com.learn.shikshasj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.TestResult;
import com.learn.shikshasj.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestResultsAdapter extends RecyclerView.Adapter<TestResultsAdapter.TestResultsHolder> {

    private List<TestResult> testResults;
    private Context context;

    public TestResultsAdapter(List<TestResult> testResults, Context context) {
        this.testResults = testResults;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public TestResultsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_test_results, parent, false);
        return new TestResultsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TestResultsHolder holder, int position) {
        // Both marks are boxed, and the comparison and the string conversions below unbox or
        // dereference them.
        Long totalMarks = testResults.get(position).getTotalMarks();
        Double obtainedMarks = testResults.get(position).getObtainedMarks();
        holder.textViewDate.setText(testResults.get(position).getExamDate());
        holder.textViewTestType.setText(testResults.get(position).getTestType());
        holder.textViewTopic.setText(testResults.get(position).getTopic());

        // negative marks mark an absent student
        if (obtainedMarks < 0) {
            // The absent layout hides the total and the "out of" label; the non-absent branch
            // makes them visible again.
            holder.textViewOutOf.setVisibility(View.GONE);
            holder.textViewTotalMarks.setVisibility(View.GONE);
            holder.textViewObtainedMarks.setText("ABSENT");
            holder.textViewPercentage.setText("ABSENT");
            // The color is reset explicitly because a recycled card may still hold a band color.
            holder.textViewPercentage.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        } else {
            holder.textViewOutOf.setVisibility(View.VISIBLE);
            holder.textViewTotalMarks.setVisibility(View.VISIBLE);
            holder.textViewObtainedMarks.setText(obtainedMarks.toString());
            holder.textViewTotalMarks.setText(totalMarks.toString());
            // For example, 45 out of 60 gives 4500 / 60 = 75.0, which is colored magenta. A total
            // of 0 yields Infinity, which is green, or NaN for 0 out of 0, which matches no band
            // and leaves the earlier color.
            Float percentage = getPercentage(totalMarks, obtainedMarks.floatValue());
            holder.textViewPercentage.setText(percentage+" %");
            // Bands: 0 up to 60 is red, above 60 up to 85 is magenta, above 85 is green.
            if (percentage >= 0 && percentage <= 60f) {
                holder.textViewPercentage.setTextColor(Color.RED);
            } else if (percentage > 60 && percentage <= 85) {
                holder.textViewPercentage.setTextColor(Color.MAGENTA);
            } else if (percentage > 85) {
                holder.textViewPercentage.setTextColor(Color.parseColor("#34a853"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return testResults.size();
    }

    /**
     * Formats a date with the display pattern and returns null if formatting throws, for example
     * on a null date.
     */
    public String getDate(Date date) {
        try {
            SimpleDateFormat displayDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_FOR_DISPLAY);
            return displayDateFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The long total is widened to float for the division, so 17.5 out of 20 gives 1750 / 20 =
     * 87.5.
     */
    public Float getPercentage(Long totalMarks, Float obtainedMarks) {
        return (obtainedMarks * 100) / totalMarks;
    }


    /**
     * Caches the result card's text views once per inflated layout.
     */
    public static class TestResultsHolder extends RecyclerView.ViewHolder {
        TextView textViewDate;
        TextView textViewTestType;
        TextView textViewTopic;
        TextView textViewObtainedMarks;
        TextView textViewTotalMarks;
        TextView textViewPercentage;
        TextView textViewOutOf;

        TestResultsHolder(@NonNull View itemView) {
            super(itemView);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewTestType = itemView.findViewById(R.id.textViewTestType);
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewObtainedMarks = itemView.findViewById(R.id.textViewObtainedMarks);
            textViewTotalMarks = itemView.findViewById(R.id.textViewTotalMarks);
            textViewPercentage = itemView.findViewById(R.id.textViewPercentage);
            textViewOutOf  = itemView.findViewById(R.id.textViewOutOf);
        }
    }

}

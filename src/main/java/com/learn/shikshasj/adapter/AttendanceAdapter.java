/*
 * Renders monthly attendance records as cards with class counts, a month-year label and a
 * two-slice pie chart of present versus absent percentages. onCreateViewHolder loads both
 * typefaces from assets and inflates the card. The holder constructor then applies fixed chart
 * styling once, reading the static light typeface that was just set. onBindViewHolder computes the
 * percentages, builds new chart data, sizes value text by the device's smallest width, and
 * animates the chart on every bind. getMonth turns the 1-based month number into a short label.
 */
package com.learn.shikshasj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.Attendance;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceHolder> {

    private List<Attendance> attendances;

    private Context context;

    /**
     * Static, assigned in onCreateViewHolder before the holder constructor reads it.
     */
    private static Typeface typefaceLight;

    /**
     * Used by binds for the slice value text; it is loaded from assets again every time a new
     * holder is created.
     */
    private Typeface typefaceRegular;


    public AttendanceAdapter(List<Attendance> attendances, Context context) {
        super();
        this.attendances = attendances;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_attendance, parent, false);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
        AttendanceHolder cvh = new AttendanceHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position) {
        Integer totalClasses = attendances.get(position).getTotalClasses();
        Integer attendedClasses = attendances.get(position).getAttendedClasses();
        holder.textViewTotalClasses.setText(totalClasses.toString());
        holder.textViewTotalAttended.setText(attendedClasses.toString());
        // A month outside 1 to 12 gives an empty name, so the label becomes a space followed by
        // the year.
        String date = getMonth(attendances.get(position).getAttendanceMonth()) + " " + attendances.get(position).getAttendanceYear();
        holder.textViewDate.setText(date);
        holder.pieChart.setCenterText(date);

        // Float division, so 2 of 3 classes gives 66.67. A month with no classes shows 0 present,
        // and a null count throws on unboxing.
        float presentPercentage = totalClasses == 0 ? 0 : attendedClasses * 100f / totalClasses;
        float absentPercentage = 100 - presentPercentage;

        ArrayList<Entry> values = new ArrayList<Entry>();
        // The second Entry argument is the x index, which ties each value to the label at the same
        // position in xVals: 0 is Present and 1 is Absent.
        values.add(new Entry(presentPercentage, 0));
        values.add(new Entry(absentPercentage, 1));

        ArrayList<String> xVals = new ArrayList<String>();

        xVals.add("Present");
        xVals.add("Absent");

        PieDataSet dataSet = new PieDataSet(values, "Classes");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // present and absent slice colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#1ABB9C"));
        colors.add(Color.parseColor("#E74C3C"));
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // With setUsePercentValues(true) set in the holder, slices are drawn as shares of the
        // total, and PercentFormatter adds the percent sign to each value label.
        data.setValueFormatter(new PercentFormatter());
        // Value text size steps with the smallest screen width in dp. For example, a 411 dp phone
        // gets 11, a 600 dp tablet gets 16, and 720 dp or more gets 22.
        int screenSize = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (screenSize < 600) {
            dataSet.setValueTextSize(11f);
            data.setValueTextSize(11f);
        } else if (screenSize >= 600 && screenSize < 720) {
            dataSet.setValueTextSize(16f);
            data.setValueTextSize(16f);
        } else if (screenSize >= 720) {
            dataSet.setValueTextSize(22f);
            data.setValueTextSize(22f);
        }
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(typefaceRegular);

        holder.pieChart.setData(data);

        // undo all highlights
        holder.pieChart.highlightValues(null);

        holder.pieChart.invalidate();

        // Replays a 1.5 second vertical animation each time the row is bound, including when it
        // scrolls back into view.
        holder.pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        // Legend settings are applied again on every bind, even though they do not depend on the
        // row.
        Legend l = holder.pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);


    }


    @Override
    public int getItemCount() {
        return attendances.size();
    }

    /**
     * Uses float division because attendedClasses is a Float, so 3 of 4 gives 75.0. A total of
     * zero gives Infinity, or NaN for 0 of 0, instead of throwing. A null argument throws on
     * unboxing.
     */
    public Float getPercentage(Integer totalClasses, Float attendedClasses) {
        return (attendedClasses * 100 / totalClasses);
    }

    private String getMonth(int month) {
        switch (month) {
            case 1:
                return "Jan";

            case 2:
                return "Feb";

            case 3:
                return "Mar";

            case 4:
                return "Apr";

            case 5:
                return "May";

            case 6:
                return "Jun";

            case 7:
                return "Jul";

            case 8:
                return "Aug";

            case 9:
                return "Sept";

            case 10:
                return "Oct";

            case 11:
                return "Nov";

            case 12:
                return "Dec";
            default:
                return "";

        }
    }

    public static class AttendanceHolder extends RecyclerView.ViewHolder {

        TextView textViewTotalClasses, textViewTotalAttended, textViewDate;

        PieChart pieChart;

        /**
         * Chart styling is applied once per holder and kept across recycling; only the data,
         * center text and legend change per bind.
         */
        AttendanceHolder(View itemView) {
            super(itemView);

            textViewTotalClasses = itemView.findViewById(R.id.textViewTotalClasses);
            textViewTotalAttended = itemView.findViewById(R.id.textViewTotalAttended);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            pieChart = itemView.findViewById(R.id.pieChart);
            pieChart.setUsePercentValues(true);
            pieChart.setDescription("");

            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setCenterTextTypeface(typefaceLight);

            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColorTransparent(true);

            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleAlpha(110);

            // The hole covers 58 percent of the radius and the translucent ring reaches 61
            // percent. This leaves a thin white band at alpha 110 around the center text.
            pieChart.setHoleRadius(58f);
            pieChart.setTransparentCircleRadius(61f);

            pieChart.setDrawCenterText(true);

            pieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            pieChart.setRotationEnabled(true);

        }
    }

}

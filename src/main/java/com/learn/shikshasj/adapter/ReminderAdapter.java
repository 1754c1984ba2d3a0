/*
 * Shows reminders as cards of title, date and message, built from a list of reminder-and-activity
 * records. Each bind parses the event date with getDate and displays it in java.sql.Date form, or
 * shows the raw string when parsing fails.
 */
package com.learn.shikshasj.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.RemindersAndActivity;
import com.learn.shikshasj.utils.AppConstants;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderHolder> {

    private final String TAG = "ReminderAdapter";

    /**
     * Read on every bind and count, so changes the caller makes appear only after the adapter is
     * notified.
     */
    private ArrayList<RemindersAndActivity> reminders;


    public ReminderAdapter(ArrayList<RemindersAndActivity> reminders) {
        super();
        this.reminders = reminders;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ReminderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_reminder, parent, false);
        ReminderHolder cvh = new ReminderHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(ReminderHolder holder, int position) {
        holder.textViewTitle.setText(reminders.get(position).getTitle());
        // Displays java.sql.Date.toString, which is in yyyy-mm-dd format. A date that does not
        // parse is shown as it came.
        Date eventDate = getDate(reminders.get(position).getEventDate());
        holder.textViewDate.setText(eventDate != null ? eventDate.toString() : reminders.get(position).getEventDate());
        holder.textViewReminder.setText(reminders.get(position).getMessage());

    }


    @Override
    public int getItemCount() {
        return reminders.size();
    }

    /**
     * Each call builds a new formatter with the no-time pattern. parse throws on null or malformed
     * input; the error is logged and null is returned.
     */
    public Date getDate(String inputDate) {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME);
        Date date = null;
        try {
            date = new Date(format.parse(inputDate).getTime());
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
        return date;
    }

    /**
     * Views are looked up once when the holder is created and reused as the holder is recycled.
     */
    public static class ReminderHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle, textViewDate, textViewReminder;

        ReminderHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewReminder = itemView.findViewById(R.id.textViewReminder);
        }
    }

}

/*
 * Binds a list of reminder-and-activity records into notification cards, one card per record,
 * showing the title, message and event date. onCreateViewHolder inflates a card, and the holder
 * looks up its four text views once. onBindViewHolder then fills them from the record at that
 * position. The event date string is parsed with getDate, moved late into its day, compared with
 * the time stored at construction, and reformatted for display. The list is read again on each
 * bind and count, so the adapter must be notified after the caller changes it.
 */
package com.learn.shikshasj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.RemindersAndActivity;
import com.learn.shikshasj.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ActivitiesHolder> {

    private final String TAG = "ActivitiesAdapter";

    private List<RemindersAndActivity> activities;

    private Context context;

    /**
     * Display pattern used by every bind; parsing uses the separate no-time pattern in getDate.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_FOR_DISPLAY);

    /**
     * Set once in the constructor, so an adapter kept open past midnight still compares against
     * its creation time.
     */
    private Date today;


    public ActivitiesAdapter(List<RemindersAndActivity> activities, Context context) {
        super();
        this.activities = activities;
        this.context = context;
        today = new Date();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ActivitiesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_notification, parent, false);
        ActivitiesHolder cvh = new ActivitiesHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(ActivitiesHolder holder, int position) {
        holder.textViewTitle.setText(activities.get(position).getTitle());
        holder.textViewDescription.setText(activities.get(position).getMessage());
        // getDate returns null when the string does not parse; the date is then shown as it came.
        Date eventDate = getDate(activities.get(position).getEventDate());
        if (eventDate == null) {
            holder.textViewDate.setText(activities.get(position).getEventDate());
            holder.textViewUpcoming.setVisibility(View.GONE);
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(eventDate.getTime());
        // Adds 86040 seconds (23 h 54 min) to the parsed instant, so a parsed midnight becomes
        // 23:54 on the same day. An event dated today then still compares as not before today, and
        // the formatted date keeps its day.
        cal.add(Calendar.SECOND, 86040);
        eventDate = cal.getTime();
        if (eventDate.after(today) || eventDate.equals(today)) {
            holder.textViewDate.setText(displayDateFormat.format(eventDate));
            holder.textViewUpcoming.setVisibility(View.GONE);
        } else {
            holder.textViewDate.setText(displayDateFormat.format(eventDate));
            holder.textViewUpcoming.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new formatter with the no-time pattern on each call. A null or malformed string
     * makes parse throw; the error is logged and null is returned.
     */
    private Date getDate(String inputDate) {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME);
        Date date = null;
        try {
            date = new Date(format.parse(inputDate).getTime());
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
        return date;
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    static class ActivitiesHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle, textViewDate, textViewDescription, textViewUpcoming;

        ActivitiesHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewDescription = itemView.findViewById(R.id.textViewDescription);
            textViewUpcoming = itemView.findViewById(R.id.textViewUpcoming);
        }
    }

}

/*
 * Shows Subjects in a spinner, drawing both the closed view and each drop-down entry with one
 * custom row that displays the subject's name. The list given to the constructor goes to
 * ArrayAdapter and is also kept here for that custom row.
 */
package com.learn.shikshasj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.Subject;

import java.util.ArrayList;

public class SubjectsAdapter extends ArrayAdapter<Subject> {
    // Your sent context
    private Activity activity;
    // Subjects shown in the spinner
    private ArrayList<Subject> data;
    private LayoutInflater inflater;

    /**
     * The list is a raw ArrayList that is both handed to ArrayAdapter and stored as the Subject
     * list read by getCustomView.
     */
    public SubjectsAdapter(Activity activity, int textViewResourceId, ArrayList data) {
        super(activity, textViewResourceId, data);
        this.activity = activity;
        this.data = data;
        // The inflater comes from the activity's system service and is reused for every row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Drop-down entries and the selected view below share one layout by both delegating to
     * getCustomView.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each call returns
        // a separate view.
        View row = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView textViewSubject =row.findViewById(R.id.textViewSubject);
        textViewSubject.setText(data.get(position).getSubject());
        return row;
    }
}

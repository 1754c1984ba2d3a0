/*
 * Dialog fragment that shows a holo-style date picker preset to today, with no later date allowed,
 * and with its day column hidden when that view can be found. The listener passed to setCallBack
 * is handed to the dialog in onCreateDialog, so it must be set before the fragment is shown.
 */
package com.learn.shikshasj.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSetListener;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog= new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, onDateSetListener, year, month, day)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Looks up the platform's internal id for the day spinner; a result of 0 means no
                // such id, and then the day column stays visible.
                int dayId = getContext().getResources().getIdentifier("android:id/day", null, null);
                if (dayId != 0) {
                    View dayPickerView = findViewById(dayId);
                    if (dayPickerView != null) {
                        dayPickerView.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The upper limit is the current moment, so dates after today cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        return datePickerDialog;
    }
}

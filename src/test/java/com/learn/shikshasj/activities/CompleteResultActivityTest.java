/*
 * Checks the results chart screen in three stages. Before the results screen has stored any
 * subjects, a month draws nothing. Afterwards, a chosen month draws one data set per subject, with
 * day-of-month labels and integer scores, and the chart can be saved as an image. The search
 * helper drives the date picker and the search button and returns the chart's new data, and the
 * lines helper flattens that data into strings that can be compared. A paused test is finished on
 * the stub server first, so the current month has a result to plot.
 */
package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.fragments.TestResultsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A month's results as a chart, from the results screen's menu; saved to the gallery. */
public class CompleteResultActivityTest extends AppTest {

    /** Picks the month in the month picker (null: keep the current one) and searches; returns the chart's data. */
    private static LineData search(CompleteResultActivity activity, Integer year, Integer month) {
        // The old data object is kept so that the final wait can detect, by identity, that the
        // search replaced it; a new object counts even if its contents are equal.
        LineChart chart = activity.findViewById(R.id.chart);
        LineData before = chart.getData();
        EditText date = activity.findViewById(R.id.editTextDate);
        // The wait after confirming relies on the confirmed month differing from this text, so a
        // search for the month already shown would never return.
        String picked = date.getText().toString();
        date.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, matching the Calendar constants that callers pass.
        if (year != null) picker.updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.getText().toString().equals(picked));
        activity.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> chart.getData() != before);
        return chart.getData();
    }

    private static List<String> lines(LineData data) {
        List<String> out = new ArrayList<>();
        for (LineDataSet set : data.getDataSets()) {
            StringBuilder line = new StringBuilder(set.getLabel());
            // Each entry prints as its x label and its value, with the label looked up through the
            // entry's index into the shared x values. Entries keep their stored order, and the int
            // cast drops any fraction of the value.
            for (Entry e : set.getYVals()) line.append(' ').append(data.getXVals().get(e.getXIndex())).append(':').append((int) e.getVal());
            out.add(line.toString());
        }
        return out;
    }

    @Test
    public void pickedMonthDrawsOneLinePerSubjectAndSavesToGallery() throws Exception {
        logInAsha();
        // before the results screen has stored the subjects, a month draws no line
        assertEquals(List.of(), lines(search(Robolectric.buildActivity(CompleteResultActivity.class).setup().get(), 2025, Calendar.MARCH)));

        post("tests/updateTestStatus", "{\"userTestID\":5002,\"testStatus\":\"FINISHED\"}"); // Asha's paused test 203
        HomeActivity home = openHome("RESULTS");
        waitFor(() -> shown(home) instanceof TestResultsFragment);
        Spinner subjects = shown(home).getView().findViewById(R.id.spinnerSubjects);
        // The results screen has loaded its subjects once the spinner has an adapter, and only
        // after that can the chart screen draw any lines.
        waitFor(() -> subjects.getAdapter() != null);
        shadowOf(home).clickMenuItem(R.id.actionCompleteResult);
        Intent next = nextStarted(home);
        assertEquals(CompleteResultActivity.class.getName(), next.getComponent().getClassName());
        CompleteResultActivity activity = Robolectric.buildActivity(CompleteResultActivity.class, next).setup().get();

        // this month: test 203 just submitted, Physics 4 of 32 (12 %), Chemistry and Mathematics 0 of 8
        Calendar now = Calendar.getInstance();
        LineData data = search(activity, null, null);
        // The month is added as an int, so it is not zero-padded: March shows as 3, not 03.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1),
                ((EditText) activity.findViewById(R.id.editTextDate)).getText().toString());
        int day = now.get(Calendar.DAY_OF_MONTH);
        // The x labels are day-of-month numbers, so the just-submitted result is labelled with
        // today's day, and the subjects appear in this fixed order.
        assertEquals(List.of("Physics " + day + ":12", "Chemistry " + day + ":0", "Mathematics " + day + ":0"), lines(data));

        // March 2025: Physics class test (16 of 20) on the 14th, Kinematics (7 of 16) on the 10th;
        // Chemistry's class test was missed (absent) and draws no line
        data = search(activity, 2025, Calendar.MARCH);
        // Entries stay in stored order, so the 14th comes before the 10th; 16 of 20 correct gives
        // 80.
        assertEquals(List.of("Physics 14:80 10:43"), lines(data));

        shadowOf(activity).clickMenuItem(R.id.actionSave);
        assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Only the newest insert is checked, because earlier steps may have recorded others.
        // Unlike the attendance export, the name carries no per-chart index.
        ShadowContentResolver.InsertStatement saved = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertTrue(saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("Result_\\d+\\.jpg"));
    }
}

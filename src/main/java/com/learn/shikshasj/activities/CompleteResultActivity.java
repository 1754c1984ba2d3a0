/*
 * Shows one month of a student's test results as a line chart, with one line per subject. The user
 * picks a month and year in a date picker, which writes them into the date field. The search
 * button turns that text into a first-of-month date and, when the device is online, requests
 * results for the stored student ID. A successful, non-empty reply goes to setChart, which matches
 * each result to the subjects cached in shared preferences and plots percentages against the day
 * of the month. The options menu can save the drawn chart to the gallery.
 */
package com.learn.shikshasj.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.dto.TestResult;
import com.learn.shikshasj.fragments.DatePickerFragment;
import com.learn.shikshasj.responseobject.SubjectResponse;
import com.learn.shikshasj.responseobject.TestResultsResponse;
import com.learn.shikshasj.utils.AppConstants;
import com.learn.shikshasj.utils.MyValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class CompleteResultActivity extends AppCompatActivity implements OnChartValueSelectedListener {
  private final String TAG = CompleteResultActivity.class.getName();

  /**
   * Set in onCreate; setChart and the save menu action both draw on it, so they must only run
   * after onCreate.
   */
  private LineChart mChart;
  private EditText editTextDate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complete_result);
    // Block screenshots and screen recording of this screen
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    getSupportActionBar().setElevation(0);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(false);

    editTextDate = findViewById(R.id.editTextDate);
    editTextDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDatePicker();
      }
    });

    mChart = findViewById(R.id.chart);
    mChart.setOnChartValueSelectedListener(this);
    // An empty string blanks the chart's description text.
    mChart.setDescription("");
    mChart.setDrawGridBackground(false);

    findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(Shiksha.getInstance().isConnectedToNetwork(CompleteResultActivity.this)) {
          String selectedDate = editTextDate.getText().toString();
          // The field holds year and month with an unpadded month, as written by
          // onDateSetListener, so a month shown as "-5" is sent as "-5-01". An empty field sends
          // just "-01".
          String date = selectedDate + "-01";
          // The student ID comes from shared preferences rather than the screen, so it must have
          // been stored before this search.
          Long studentID = Shiksha.getInstance().getLongFromSharedPreference(AppConstants.PREF_STUDENT_ID);
          getResults(date, studentID);
        }
        else {
          Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_no_internet), CompleteResultActivity.this);
        }
      }
    });
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_all_attendance, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.actionSave:
        // The current time in milliseconds gives each save its own file name; 50 is the image
        // quality passed to the library, and the boolean result picks which toast is shown.
        if (mChart.saveToGallery("Result_" + System.currentTimeMillis(), 50))
          Toast.makeText(getApplicationContext(), "Saved Successfully!",
              Toast.LENGTH_SHORT).show();
        else
          Toast.makeText(getApplicationContext(), "Unable To Save File",
              Toast.LENGTH_SHORT).show();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Called after super so the slide animation applies to this screen closing.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  private void showDatePicker() {
    DatePickerFragment fragment = new DatePickerFragment();
    fragment.setCallBack(onDateSetListener);
    fragment.show(getSupportFragmentManager(), "Select Month &amp; Year");
  }

  private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(year);
      stringBuilder.append("-");
      // DatePicker months are zero-based, so 1 is added. The day is ignored, and the month is not
      // zero-padded.
      stringBuilder.append((monthOfYear + 1));
      editTextDate.setText(stringBuilder.toString());
    }
  };

  /**
   * Sends a GET for one student's results from the given date and reacts on the main thread. The
   * loading dialog is shown first and dismissed on every path: reply, error or exception while
   * building the request.
   */
  private void getResults(final String date, Long studentID) {

    final Dialog loadingDialog = AppConstants.getLoadingDialog(this, getString(R.string.dialog_msg_result));
    try {
      loadingDialog.show();
      String studentId = String.valueOf(studentID);

      JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
          AppConstants.APP_URL + AppConstants.service_all_results + "?studentID=" + studentId + "&date="+date,
          null, new Response.Listener<JSONObject>() {

        @Override public void onResponse(JSONObject response) {
          loadingDialog.dismiss();
          // Gson maps the JSON reply onto TestResultsResponse, so its field names must match the
          // server's keys.
          TestResultsResponse resultResponse = new Gson().fromJson(response.toString(), TestResultsResponse.class);

          if (resultResponse != null) {
            if (resultResponse.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
              ArrayList<TestResult> results = resultResponse.getResults();
              if (results != null && !results.isEmpty()) {
                setChart(results);
              }
              else {
                Shiksha.getInstance().showMessageDialog(CompleteResultActivity.this.getString(R.string.dialog_msg_result_not_found), CompleteResultActivity.this);
              }
            }
            else {
              // A non-success status shows the server's own message instead of drawing anything.
              Shiksha.getInstance().showMessageDialog(resultResponse.getMessage(), CompleteResultActivity.this);
            }
          }
          else {
            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), CompleteResultActivity.this);
          }
        }
      }, new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          if (error != null) {
            Log.d(TAG, "Error: " + error.getMessage());
          }

          // An auth failure adds a toast before the same generic error dialog that every other
          // failure gets.
          if (error instanceof AuthFailureError) {
            Toast.makeText(CompleteResultActivity.this, getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
          }

          loadingDialog.dismiss();

          Shiksha.getInstance().showMessageDialog(CompleteResultActivity.this.getString(R.string.error_msg_processing), CompleteResultActivity.this);
        }
      }) {

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          // Each request carries the shared headers from AppConstants.
          return AppConstants.getHeader();
        }
      };

      // The app's timeout is combined with Volley's default retry count and backoff multiplier.
      jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // Adding request to request queue
      Shiksha.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }
    catch (Exception e) {
      Log.d(TAG, "Error:" + e.getMessage());
      loadingDialog.dismiss();
      // Cancels by the same TAG used when queuing, dropping any request this screen has queued.
      Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }
  }

  /**
   * Rebuilds the chart from scratch: it styles the axes, then builds one coloured line per cached
   * subject that has at least one usable result, and finally animates the new data in.
   */
  private void setChart(ArrayList<TestResult> results) {
    int smallestScreenWidth = getResources().getConfiguration().smallestScreenWidthDp;
    Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

    XAxis xAxis = mChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTypeface(typeface);
    xAxis.setDrawGridLines(false);
    xAxis.setDrawAxisLine(true);

    MyValueFormatter myValueFormatter = new MyValueFormatter();

    YAxis leftAxis = mChart.getAxisLeft();
    leftAxis.setTypeface(typeface);
    leftAxis.setLabelCount(8, false);
    leftAxis.setValueFormatter(myValueFormatter);
    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    leftAxis.setSpaceTop(15f);

    YAxis rightAxis = mChart.getAxisRight();
    rightAxis.setDrawGridLines(false);
    rightAxis.setTypeface(typeface);
    rightAxis.setLabelCount(8, false);
    rightAxis.setValueFormatter(myValueFormatter);
    rightAxis.setSpaceTop(15f);

    // Text size follows the smallest screen width in dp. For example, 600 falls in the middle
    // bucket and gets 16, while 720 and above get 22.
    if (smallestScreenWidth < 600) {
      rightAxis.setTextSize(11);
      leftAxis.setTextSize(11);
    }
    else if (smallestScreenWidth >= 600 && smallestScreenWidth < 720) {
      rightAxis.setTextSize(16);
      leftAxis.setTextSize(16);
    }
    else if (smallestScreenWidth >= 720) {
      rightAxis.setTextSize(22);
      leftAxis.setTextSize(22);
    }

    // No stored subjects (the results screen has not loaded them) draws no line.
    ArrayList<Subject> subjects = new ArrayList<>();
    String subjectJson = Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_SUBJECTS);
    if (subjectJson != null && !subjectJson.isEmpty()) {
      SubjectResponse subjectResponse = new Gson().fromJson(subjectJson, SubjectResponse.class);
      subjects = subjectResponse.getSubjects();
    }

    // X axis labels are the days of the month
    ArrayList<String> xVals = new ArrayList<String>();
    // Always 31 labels, whatever the month's length, so x indexes run from 0 to 30.
    for (int i = 1; i <= 31; i++) {
      xVals.add(i + "");
    }
    ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
    LineDataSet lineDataSet;
    for (int i = 0; i < subjects.size(); i++) {
      Subject subject = subjects.get(i);
      if (subject != null) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int j = 0; j < results.size(); j++) {
          TestResult result = results.get(j);
          // Objects.equals also matches two null IDs without throwing. Results with negative
          // obtained marks are skipped.
          if ((Objects.equals(result.getSubjectID(), subject.getSubjectID())) && (result.getObtainedMarks() >= 0)) {
            // The cast truncates. For example, 45 of 60 gives 4500 / 60 = 75, and 2 of 3 gives 66.
            int percentage = (int) ((result.getObtainedMarks() * 100) / result.getTotalMarks());
            // This is the day of the month from the exam date. A date that cannot be parsed gives
            // 0. Day 1 is the label at index 0.
            int xValue = getDayOfExam(result.getExamDate());
            // The first argument is the plotted percentage, and the second is the label index. For
            // example, day 15 lands on index 14.
            Entry entry = new Entry(percentage, xValue - 1);
            entries.add(entry);
          }
        }

        // A subject with no matching results adds no data set, so it gets no line and no legend
        // entry.
        if (entries.size() > 0) {
          lineDataSet = new LineDataSet(entries, subject.getSubject());
          lineDataSet.setCircleColor(Color.DKGRAY);
          lineDataSet.setLineWidth(2f);
          lineDataSet.setCircleSize(4.5f);
          lineDataSet.setFillAlpha(65);
          lineDataSet.setDrawCircleHole(false);
          // The colour comes from the subject's position i, which also counts subjects skipped
          // above, and wraps around the palette by modulo.
          lineDataSet.setColor(ColorTemplate.COLORFUL_COLORS[i % ColorTemplate.COLORFUL_COLORS.length]);
          lineDataSet.setFillColor(ColorTemplate.COLORFUL_COLORS[i % ColorTemplate.COLORFUL_COLORS.length]);
          lineDataSet.setHighLightColor(ColorTemplate.COLORFUL_COLORS[i % ColorTemplate.COLORFUL_COLORS.length]);
          lineDataSet.setDrawValues(false);
          if (smallestScreenWidth < 600) {
            lineDataSet.setValueTextSize(11);
          }
          else if (smallestScreenWidth >= 600 && smallestScreenWidth < 720) {
            lineDataSet.setValueTextSize(16);
          }
          else if (smallestScreenWidth >= 720) {
            lineDataSet.setValueTextSize(22);
          }
          dataSets.add(lineDataSet);
        }
      }
    }

    // Pairs the 31 labels with every built line. invalidate redraws, then the x axis animates in
    // over 750 ms.
    LineData lineData = new LineData(xVals, dataSets);
    mChart.setData(lineData);
    mChart.invalidate();
    mChart.animateX(750);
  }

  /**
   * Parses the date with the display format and returns its day of the month, from 1 to 31. A
   * parse failure is logged and gives 0.
   */
  private int getDayOfExam(String examDate) {
    try {
      Date date = new SimpleDateFormat(AppConstants.DATE_FORMAT_FOR_DISPLAY).parse(examDate);
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      return cal.get(Calendar.DATE);
    }
    catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }

  @Override public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

  }

  @Override public void onNothingSelected() {

  }
}

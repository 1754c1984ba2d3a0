/*
 * Reports a test's time to the server while running as a foreground service. onCreate promotes the
 * service to the foreground first, then onHandleIntent reads a UserTest from the "USER_TEST" extra
 * on the worker thread, and updateTimeForTest posts it as JSON through the application's Volley
 * queue. Replies and errors are only logged.
 */
package com.learn.shikshasj.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.models.UserTest;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Map;

import org.json.JSONObject;

public class UpdateTimeIntentService extends IntentService {

    private static final String TAG = UpdateTimeIntentService.class.getName();

    public UpdateTimeIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8.0 and later the notification is built on the app's default channel; older
        // releases get an empty Notification under id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startServiceInForeground();
        } else {
            startForeground(1, new Notification());
        }

    }

    private void startServiceInForeground() {
        // Minimum priority and the service category keep the ongoing "Updating Data..." notice
        // unobtrusive while the service runs under id 2.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Updating Data...")
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE);
        Notification notification = notificationBuilder.build();
        startForeground(2, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        UserTest userTest = (UserTest) intent.getSerializableExtra("USER_TEST");
        updateTimeForTest(userTest);
    }

    private void updateTimeForTest(UserTest test) {
        try {
            // Gson writes Date fields in the "dd MMM yyyy" pattern, so the posted JSON carries
            // only the day, month and year.
            Gson gson = new GsonBuilder().setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create();
            JSONObject request = new JSONObject(gson.toJson(test));
            String service = AppConstants.service_update_time;

            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    AppConstants.APP_URL + service, request,
                    response -> {
                        // Logs at debug level, and only when a reply body arrives.
                        if (response != null) {
                            Log.d(TAG, "Time updated");
                        }
                    }, error -> {
                if (error != null) {
                    Log.e(TAG, "Error: " + error.getMessage());
                }
            }) {
                // Headers are rebuilt for each request, so the access token most recently saved to
                // preferences goes into the Authorization header.
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            myReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue sends the request asynchronously, so onHandleIntent returns before the
            // server replies.
            Shiksha.getInstance().addToRequestQueue(myReq, TAG);

        } catch (Exception e) {
            // Catches failures while the request is built, such as JSON conversion errors, and
            // logs them at error level.
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

}

package com.learn.shikshasj.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.HomeActivity;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.utils.AppConstants;

import java.util.Random;

/**
 * Receives FCM tokens and data messages; only messages with a data payload produce a notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getName();

    /**
     * Called when a new registration token is generated; stores it in shared preferences.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // The token is stored under "GCM_ID", and "GOT_GCM_ID" records that one has been received.
        Shiksha.getInstance().addToSharedPreference(AppConstants.GCM_ID, token);
        Shiksha.getInstance().addBooleanToSharedPreference(AppConstants.GOT_GCM_ID, true);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null) return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            // A failure while building or posting the notification is logged so it does not
            // propagate out of the service.
            try {
                String message = remoteMessage.getData().get("message");
                String messageFor = remoteMessage.getData().get("messageFor");

                sendNotification(message, messageFor);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message received.
     * @param messageFor target passed on to the home screen.
     */
    private void sendNotification(String message, String messageFor) {
        Intent intent = new Intent(this, HomeActivity.class);
        // HomeActivity reads "MESSAGE_FOR" to decide what to open.
        intent.putExtra(AppConstants.MESSAGE_FOR, messageFor);
        // Reuses an existing HomeActivity instance instead of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Ids range from 0 to 49; a new notification with an id already on screen replaces that
        // one.
        int id = getRandomID();
        // The request code is the notification id, so each notification keeps its own target; one
        // that replaces another under the same id updates the target. The intent is one-shot, so
        // the pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // The channel id comes from resources; on newer Android the notification shows only if a
        // channel with this id exists.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setOngoing(false)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    private int getRandomID() {
        Random random = new Random();
        return random.nextInt(50);
    }
}

/*
 * Exercises the messaging service directly, built through Robolectric, at its two entry points.
 * onNewToken stores the token under GCM_ID. Opening Home with phone-state permission granted then
 * sends the token, which the test sees as the GCM_STORED_TO_SERVER flag and as the token in the
 * student's server record. onMessageReceived turns the message and messageFor data fields into a
 * notification on the default channel. Its immutable tap intent opens Home with MESSAGE_FOR set,
 * and Home redirects to Login once preferences are cleared. Several pending notifications each
 * keep their own MESSAGE_FOR.
 */
package com.learn.shikshasj.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.HomeActivity;
import com.learn.shikshasj.activities.LoginActivity;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Push messages: the token reaches the server, and a data message posts a notification that opens home. */
public class MyFirebaseMessagingServiceTest extends AppTest {

    private static MyFirebaseMessagingService service() {
        // create() runs only onCreate; each call makes a new service instance, so every message
        // below goes through a separate instance.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newTokenIsStoredAndSentToTheServerByHome() {
        logInAsha();
        service().onNewToken("push-token-asha");
        assertEquals("push-token-asha", Shiksha.getInstance().getFromSharedPreference("GCM_ID"));

        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before Home is built, so the token upload the test waits for
        // runs with the permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The upload completes asynchronously, so the test polls for the stored flag before
        // reading the server record.
        waitFor(() -> Shiksha.getInstance().getBooleanFromSharedPreference("GCM_STORED_TO_SERVER"));
        assertEquals("push-token-asha", student(1001).get("gcmToken").getAsString());
    }

    @Test
    public void dataMessagePostsANotificationThatOpensHome() throws Exception {
        logInAsha();
        Application app = RuntimeEnvironment.getApplication();
        service().onMessageReceived(new RemoteMessage.Builder("institute")
                .addData("message", "Your attendance for May is updated.")
                .addData("messageFor", "ATTENDANCE").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: this test has posted nothing else yet.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel must be registered with the manager, not only named on the notification.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("Your attendance for May is updated.", shadowOf(notification).getContentText().toString());

        PendingIntent tap = notification.contentIntent;
        assertTrue(tap.isImmutable());
        // send() fires the saved intent; the start it causes then appears as the app's next
        // started activity.
        tap.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ATTENDANCE", opened.getStringExtra("MESSAGE_FOR"));

        // the same tap after logout goes to login instead
        Shiksha.getInstance().clearPreferences();
        // The same intent is reused, so the redirect depends only on the cleared login state;
        // create() alone is enough for Home to start Login and finish.
        HomeActivity loggedOut = Robolectric.buildActivity(HomeActivity.class, opened).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());

        // two more messages before any is opened: each notification opens its own screen
        service().onMessageReceived(new RemoteMessage.Builder("institute")
                .addData("message", "Results for March are out.").addData("messageFor", "RESULTS").build());
        service().onMessageReceived(new RemoteMessage.Builder("institute")
                .addData("message", "The second installment is due.").addData("messageFor", "INSTALLMENT").build());
        Map<String, String> targets = Map.of("Your attendance for May is updated.", "ATTENDANCE",
                "Results for March are out.", "RESULTS", "The second installment is due.", "INSTALLMENT");
        // Three notifications are posted in all. Matching each saved intent to its own text,
        // rather than by list order, catches pending intents that share extras, where a later
        // message would change what an earlier tap opens.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            assertEquals(targets.get(shadowOf(posted).getContentText().toString()),
                    shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("MESSAGE_FOR"));
        }
    }
}

// Stand-in for the push client's FirebaseMessaging: no push server is reachable here, so getToken() hands out a
// token made once on this device (a random UUID kept in a preferences file of its own) and topic subscriptions succeed at once
// (the subscribed topics are kept in that same file).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = application().getSharedPreferences("push_messaging_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    /** Completes at once; the topic is kept in the token's preferences file ("topics"), as the device's subscriptions. */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        SharedPreferences prefs = application().getSharedPreferences("push_messaging_token", Context.MODE_PRIVATE);
        java.util.Set<String> topics = new java.util.TreeSet<>(prefs.getStringSet("topics", java.util.Collections.emptySet()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    /**
     * The running application's context. There is no app-level init object here to hand one over, so this is
     * the stand-in's one use of reflection: ActivityThread.currentApplication() (works on devices and in Robolectric).
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the push client's FirebaseMessagingService: a plain Service whose callbacks subclasses override;
// with no push server here nothing delivers messages to it (tests call onMessageReceived directly).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

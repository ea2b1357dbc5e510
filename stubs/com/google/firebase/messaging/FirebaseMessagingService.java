/*
 * Stand-in for Firebase Cloud Messaging's service (Google's push service and Play services are not
 * on these machines). Each Intent the service is started with is delivered as FCM delivers a data
 * message: its extras become the RemoteMessage handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Called at once on the caller's thread, unlike Firebase, which calls onMessageReceived on
        // a background thread.
        onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

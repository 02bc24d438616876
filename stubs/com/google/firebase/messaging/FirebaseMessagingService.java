/*
 * Stand-in for Firebase (push messaging, instance ids and analytics need Google Play services and
 * Google's servers, which cannot be had here). The host, or a test acting as it, drives it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the host hands each push message to, through onMessageReceived. */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

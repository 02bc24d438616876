/*
 * Stand-in for Firebase (push messaging, instance ids and analytics need Google Play services and
 * Google's servers, which cannot be had here). The host, or a test acting as it, drives it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the host calls onTokenRefresh on when the token is made or changes. */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

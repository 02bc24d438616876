/*
 * Stand-in for Firebase (push messaging, instance ids and analytics need Google Play services and
 * Google's servers, which cannot be had here). The host, or a test acting as it, drives it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Takes the app's events and sends them nowhere. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }
}

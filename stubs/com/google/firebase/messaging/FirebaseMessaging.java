/*
 * Stand-in for Firebase (push messaging, instance ids and analytics need Google Play services and
 * Google's servers, which cannot be had here). The host, or a test acting as it, drives it.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the topics this device subscribed to. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getTopics() {
        return topics;
    }
}

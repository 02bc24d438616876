/*
 * Stand-in for Firebase (push messaging, instance ids and analytics need Google Play services and
 * Google's servers, which cannot be had here). The host, or a test acting as it, drives it.
 */
package com.google.firebase.iid;

import java.util.UUID;

/** This device's instance id token, made here once and kept for the process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}

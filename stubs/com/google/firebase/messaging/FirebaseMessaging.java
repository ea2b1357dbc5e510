/*
 * Stand-in for Firebase Cloud Messaging's topic subscriptions: Google's push server can't be had
 * here, so a subscription goes nowhere.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns void here, unlike Firebase's, which returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}

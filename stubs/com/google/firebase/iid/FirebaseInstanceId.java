/*
 * Stand-in for Firebase's instance id: tokens are issued by Google's servers, which can't be had
 * here, so there is never a token (null, as before one is issued).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

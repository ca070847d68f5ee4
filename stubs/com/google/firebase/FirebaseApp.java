/*
 * Stand-in for Firebase's FirebaseApp (Firebase is not served by Maven Central). It only hands out
 * the one app instance that FirebaseInstanceId is asked for.
 */
package com.google.firebase;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }
}

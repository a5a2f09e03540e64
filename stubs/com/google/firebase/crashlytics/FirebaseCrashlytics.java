// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): the real SDK needs its Gradle
// plugin's build id and a Firebase project's configuration, neither of which exists here. It only keeps the
// collection switch the app sets; nothing is reported.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}

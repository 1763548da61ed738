// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): analytics is an outside service with no
// server here, so events are logged to nowhere. Only the members the launcher calls (EventLogger).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** No analytics server: the event is dropped. */
    public void logEvent(String name, Bundle params) {}

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** The app instance id the analytics server would assign; there is none without the server. */
    public String getFirebaseInstanceId() {
        return null;
    }
}

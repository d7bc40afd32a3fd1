// Stand-in for Firebase Analytics (outside code); see README.
package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics (not served to this build): collects nothing. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}

// Stand-in for the Firebase Crashlytics SDK (com.google.firebase:firebase-crashlytics), which the
// configured repository does not serve. Nothing is uploaded: the custom keys and the user id are
// kept in memory for the life of the process and logged.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    /**
     * One instance per process, created on first use. No FirebaseApp initialisation is needed.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "custom key " + key + " = " + value);
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "user id = " + identifier);
    }
}

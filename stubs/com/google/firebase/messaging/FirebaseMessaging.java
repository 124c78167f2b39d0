// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which the
// configured repository does not serve. There is no push service here, so every token request
// ends as a failed Task (the Task type is the real one from play-services-tasks).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The task is already complete and unsuccessful; its exception says why.
     */
    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}

// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), which the
// configured repository does not serve. There is no messaging service here, so registration fails
// as it does on a device without one.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Always throws: no service can hand out a registration id for the given senders.
     */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}

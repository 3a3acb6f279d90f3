/*
 * Stand-in for Firebase Cloud Messaging (stubs/, see README): the real library is not served here,
 * and the push server is a host. Whoever plays the push server delivers a message as the
 * MESSAGING_EVENT intent with the data as string extras.
 */
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its data payload. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}

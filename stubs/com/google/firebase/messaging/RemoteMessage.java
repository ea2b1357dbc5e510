/*
 * Stand-in for Firebase Cloud Messaging's message: "from" is the sender, every other extra a data field.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            // Only "from" is dropped here, while Firebase's getData also leaves out its reserved
            // google. and gcm. keys.
            if (!key.equals("from")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}

// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push
// message with its data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    // The message's data: every string entry except the push service's own (google.*, gcm.*, from,
    // collapse_key, message_type).
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}

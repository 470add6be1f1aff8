// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push
// message with its data map. A test builds one as the push service would deliver it, with
// new RemoteMessage.Builder(to).addData(key, value).build().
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

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<String, String>();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            Bundle message = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                message.putString(entry.getKey(), entry.getValue());
            }
            return new RemoteMessage(message);
        }
    }
}

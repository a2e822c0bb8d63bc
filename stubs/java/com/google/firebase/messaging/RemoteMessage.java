/* Stand-in for Firebase's RemoteMessage (not served here): a push message read from an intent's extras. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private static final String KEY_TITLE = NOTIFICATION_PREFIX + "title";
    private static final String KEY_BODY = NOTIFICATION_PREFIX + "body";

    /**
     * Firebase's Notification has getTitle and getBody; this one has neither.
     */
    public static class Notification {
        private final String mTitle;
        private final String mBody;

        private Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + mTitle + ", body=" + mBody + "}";
        }
    }

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * Reads the message from a bundle: "from" is the sender, "gcm.notification.title" and
     * "gcm.notification.body" the notification, and the other string extras the data.
     */
    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle extras) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only "from" and "gcm.notification." keys are kept out of the data here; Firebase's
            // getData also drops its other reserved keys, such as "google."-prefixed ones.
            if (value instanceof String && !KEY_FROM.equals(key) && !key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, (String) value);
            }
        }
        mData = Collections.unmodifiableMap(data);
        mFrom = extras.getString(KEY_FROM);
        String title = extras.getString(KEY_TITLE);
        String body = extras.getString(KEY_BODY);
        mNotification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + mFrom + ", data=" + mData + ", notification=" + mNotification + "}";
    }
}

// Stand-in for Firebase Cloud Messaging (not served here): a push message, its data and its notification.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> m_mData;
    private final Notification m_nNotification;

    public RemoteMessage(Map<String, String> data, String title, String body) {
        m_mData = data;
        // a data-only message (no title, no body) has no notification part
        m_nNotification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return m_mData;
    }

    public Notification getNotification() {
        return m_nNotification;
    }

    public static class Notification {
        private final String m_strTitle;
        private final String m_strBody;

        Notification(String title, String body) {
            m_strTitle = title;
            m_strBody = body;
        }

        public String getTitle() { return m_strTitle; }
        public String getBody() { return m_strBody; }
    }
}

// Stand-in for Firebase Cloud Messaging (not served here): keeps the set of subscribed topics.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging s_fmInstance = new FirebaseMessaging();

    private final Set<String> m_sTopics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return s_fmInstance;
    }

    /**
     * Any name is accepted here, where Firebase rejects invalid topic names.
     */
    public synchronized void subscribeToTopic(String topic) {
        m_sTopics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        m_sTopics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed from " + topic);
    }

    /** The topics this install is subscribed to. */
    public synchronized Set<String> getSubscribedTopics() {
        return new TreeSet<>(m_sTopics);
    }
}

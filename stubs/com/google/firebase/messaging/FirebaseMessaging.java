// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.FirebaseMessaging. Hands
// out one registration token per process and keeps the subscribed topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance = null;
    /**
     * A new random token for each process, unlike FCM, whose token lasts until it is rotated or
     * deleted.
     */
    private final String mToken = "fcm-" + UUID.randomUUID().toString();
    private final Set<String> mTopics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseMessaging();
        return sInstance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        mTopics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
        return Tasks.forResult(null);
    }
}

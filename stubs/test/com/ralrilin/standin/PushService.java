package com.ralrilin.standin;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Stand-in for the push service (FCM), which can't run on this machine: it delivers a message or
 * a new token straight to the app's messaging service, created the way Android creates it.
 */
public final class PushService {
    private PushService() {
    }

    public static <T extends FirebaseMessagingService> T deliver(Class<T> service, String messageId,
                                                                Map<String, String> data) {
        T instance = Robolectric.setupService(service);
        instance.onMessageReceived(new RemoteMessage.Builder("device@push")
                .setMessageId(messageId).setData(data).build());
        return instance;
    }

    public static <T extends FirebaseMessagingService> T newToken(Class<T> service, String token) {
        T instance = Robolectric.setupService(service);
        instance.onNewToken(token);
        return instance;
    }
}

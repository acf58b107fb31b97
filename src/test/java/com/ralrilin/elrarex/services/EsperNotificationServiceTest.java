package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** Once enabled, the listener clears the listed apps' notifications and leaves the others. */
@RunWith(RobolectricTestRunner.class)
public class EsperNotificationServiceTest {

    @Test
    public void listedAppsNotificationsAreClearedOnConnect() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + EsperNotificationService.class.getName());
        EsperNotificationService service = Robolectric.setupService(EsperNotificationService.class);
        ShadowNotificationListenerService shadow = shadowOf(service);
        Notification notification = new Notification.Builder(app, "alerts").setContentTitle("n").build();
        shadow.addActiveNotification("io.esper.remoteviewer", 1, notification);
        shadow.addActiveNotification("com.example.other", 2, notification);

        service.onListenerConnected();

        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.example.other", left[0].getPackageName());
    }
}

package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrilin.elrarex.utils.ServiceUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starting the keep-alive service binds it, puts it in the foreground with its notification and tells
 * the waiting listeners (the dashboard starts the device's services on that signal).
 */
@RunWith(RobolectricTestRunner.class)
public class EsperFgServiceTest {

    @Test
    public void startedServiceGoesForegroundAndNotifiesListeners() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(EsperFgService.class).create().get();
        Intent intent = new Intent(app, EsperFgService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, EsperFgService.class), service.onBind(intent));
        AtomicBoolean started = new AtomicBoolean();
        ServiceUtils.startServiceOrSubscribe((before, now) -> started.set(Boolean.TRUE.equals(now)));

        ServiceUtils.startEsperForegroundServiceSafely();
        for (int i = 0; i < 100 && !started.get(); i++) {
            // The started signal follows a second after the service goes foreground.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        assertTrue(started.get());
        assertTrue(EsperFgService.running);
        assertEquals(1234, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("The agent is running",
                String.valueOf(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle()));
    }
}

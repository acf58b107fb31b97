package com.ralrilin.elrarex.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrilin.selvarex_monitoring.status.models.ShutDownEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.selvarex.commons.CommonsUtils;

/** A shutdown broadcast is recorded as a clean shutdown whose status push is pending. */
@RunWith(RobolectricTestRunner.class)
public class ShutdownTrackerTest {

    @Test
    public void shutdownBroadcastIsRecordedAsCleanAndPendingSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        new ShutdownTracker().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        ShutDownEvent event = ShutdownTracker.getShutdownEvent(app);
        // The shared data store writes in the background.
        for (int i = 0; i < 100 && event.getTimestamp() < before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            event = ShutdownTracker.getShutdownEvent(app);
        }
        assertTrue(event.getTimestamp() >= before);
        assertFalse(event.getDirtyShutdown());
        assertTrue(CommonsUtils.isSyncPending(app));
    }
}

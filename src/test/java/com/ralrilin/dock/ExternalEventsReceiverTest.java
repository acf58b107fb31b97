package com.ralrilin.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Six quick screen on/off events open the dock; a pause restarts the count. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventsReceiverTest {

    @Test
    public void sixQuickScreenEventsStartTheDockWithShowDock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName overlaySettings = new ComponentName("com.android.settings", "Overlay");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(overlaySettings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(overlaySettings,
                new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        ExternalEventsReceiver receiver = new ExternalEventsReceiver(app);
        for (int i = 0; i < 5; i++) {
            receiver.onPreReceive(app, new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        }
        assertNull(nextDockStart(app));

        receiver.onPreReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = nextDockStart(app);
        assertEquals(DockService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("SHOW_DOCK", false));
    }

    /** The next start of the dock; the app's other services (the logger's) are skipped. */
    private static Intent nextDockStart(Application app) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !DockService.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }
}

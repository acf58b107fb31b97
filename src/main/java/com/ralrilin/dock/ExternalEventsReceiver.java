/*
 * Turns rapid screen on/off toggling into a gesture that reveals the dock. Each screen event
 * within two seconds of the last one adds to a counter, and a longer gap restarts it at one. At
 * six, unless lockdown is on, it starts DockService with SHOW_DOCK. If the overlay-permission
 * screen can't be resolved and a kiosk app is installed, it opens MainActivity with a count-down
 * exit extra instead. Events that pass the geofence check also reapply saved device settings on a
 * background executor.
 */
package com.ralrilin.dock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;

import com.ralrilin.elrarex.utils.DeviceLockdownUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.PersistDeviceSettings;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.shoonyasettings.activities.MainActivity;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

class ExternalEventsReceiver extends BaseReceiver {

    /**
     * Events in the current burst; only the two gesture branches reset it to 0.
     */
    private int tapCount;
    private long lastEventTime;

    public ExternalEventsReceiver(Context context) {
        super(context);
        tapCount = 0;
        lastEventTime = 0;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    protected void onPreReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("ExternalEventsReceiver", "onReceiveIntent: " + action);
        if(DpcUtils.isGeofenceEnabled(context)) {
            Logger.debug("ExternalEventsReceiver", "onReceiveIntent: geo-fence lock is active, ignoring request");
            return;
        }

        // Gaps are measured from the previous event. Six events each within 2000 ms reach 6; a gap
        // of 2500 ms restarts at 1. Each screen off-on pair counts as two events.
        long now = System.currentTimeMillis();
        if ((now - lastEventTime) > 2000L) {
            Logger.debug("ExternalEventsReceiver", "onReceiveIntent: reset to 1");
            tapCount = 1;
        } else {
            tapCount++;
            Logger.debug("ExternalEventsReceiver", "onReceiveIntent: incremented to " + tapCount);
        }
        lastEventTime = now;

        // Runs for every event that gets past the geofence check, whether or not the gesture
        // completes.
        ExecutorUtils.runDefault(() -> {
            PersistDeviceSettings.INSTANCE.applySavedSettings(context);
        });

        // Uses >= because a count that reached six with neither branch taken isn't reset, so later
        // quick events still trigger.
        if(tapCount >= 6 &&
                !DeviceLockdownUtils.isLockdownEnabled(context)) {
            // Whether the overlay-permission settings screen can be resolved decides between
            // showing the dock and the kiosk fallback.
            if (DpcUtils.canResolveIntent(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))) {
                Bundle extras = new Bundle();
                extras.putBoolean("SHOW_DOCK", true);
                DockService.startWithExtras(context, extras);
                Logger.debug("ExternalEventsReceiver", "onReceiveIntent: fired DockService launch intent");
                // The next reveal needs six fresh events.
                tapCount = 0;
            } else {
                if (PolicyUtils.isKioskAppInstalled(context)) {
                    Logger.debug("ExternalEventsReceiver", "onReceiveIntent: Settings ACTION_MANAGE_OVERLAY_PERMISSION not present in the device");
                    Bundle extras = new Bundle();
                    extras.putBoolean("EnableCountDownExit", true);
                    final Intent mainActivityIntent = new Intent(context, MainActivity.class);
                    mainActivityIntent.putExtras(extras);
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainActivityIntent);
                    tapCount = 0;
                }
            }
        }
    }
}

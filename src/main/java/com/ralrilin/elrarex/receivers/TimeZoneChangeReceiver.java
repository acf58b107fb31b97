/*
 * Registers for ACTION_TIMEZONE_CHANGED and, when the broadcast arrives, calls
 * DpcUtils.updateDeviceDetails to refresh the device details.
 */
package com.ralrilin.elrarex.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

/*
 * Triggers a device details update when the timezone changes
 */
public class TimeZoneChangeReceiver extends BaseReceiver {

    private static final String TAG = "TimeZoneChangeReceiver";

    /**
     * One static filter with a single action, shared by all instances.
     */
    private static final IntentFilter timezoneFilter = new IntentFilter();

    static {
        timezoneFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    public TimeZoneChangeReceiver(Context context) {
        super(context);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return timezoneFilter;
    }

    @Override
    protected void onReceiveInBackground(Context context, Intent intent) {
        // A null intent, a null action or any other action is ignored. The action is checked even
        // though the filter admits only this one, so anything else delivered here does nothing.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            Logger.info(TAG, "onReceiveIntent: timezone changed, triggering device object update");
            DpcUtils.updateDeviceDetails(context);
        }
    }

}

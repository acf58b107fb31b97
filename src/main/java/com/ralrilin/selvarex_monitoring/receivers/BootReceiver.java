/*
 * Acts after boot only when the selvarexMonitor preference enabled is true and the action is
 * BOOT_COMPLETED. It asks for a security-state refresh, starts a full device status update tagged
 * with the boot trigger, and re-arms the periodic report alarm through ScheduledReportReceiver.
 * With monitoring off, or with any other action, it does nothing beyond the base class handling.
 */
package com.ralrilin.selvarex_monitoring.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.PrefsHelper;

import app.logging2.Logger;

public class BootReceiver extends BaseReceiver {

    @Override
    protected void onReceiveInBackground(Context context, Intent intent) {

        super.onReceiveInBackground(context, intent);

        // A missing preference counts as monitoring disabled, and then nothing is sent.
        boolean monitoringEnabled = PrefsHelper.getPreferences(context, "selvarexMonitor", Context.MODE_PRIVATE).getBooleanOrDefault("enabled", false);

        if (monitoringEnabled) {
            Logger.info("BootReceiver", "Sending boot completed heartbeat");

            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                // update security checks
                Intent broadcast = new Intent("UPDATE_SECURITY_STATE");
                // A local broadcast reaches only receivers in this process that are registered for
                // the UPDATE_SECURITY_STATE action.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);

                // full device status update
                new DeviceStatusUpdateTask(context, CommonConstants.UpdateTrigger.BOOT_COMPLETED, CommonConstants.UpdateMode.UPDATE_FULL).startJob();

                // reschedule the periodic report alarm
                ScheduledReportReceiver.forceScheduleAlarm(context);
            }
        }
    }
}

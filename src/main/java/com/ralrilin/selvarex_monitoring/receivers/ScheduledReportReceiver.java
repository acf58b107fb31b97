/*
 * Keeps a periodic report loop running with one-shot exact alarms. forceScheduleAlarm replaces any
 * pending alarm. Each delivered SCHEDULED_ALARM intent sends a heartbeat status update, runs the
 * task processor, retries the kiosk app sync if needed, bumps the monitoring tick count and arms
 * the next alarm. Because each alarm fires once, the loop continues only while scheduleNextAlarm
 * manages to set one. A separate SELVAREX_ALARM_SECURITY action only triggers a local
 * security-state refresh.
 */
package com.ralrilin.selvarex_monitoring.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.selvarex_monitoring.MonitoringState;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.elrarex.manager.SpecialAccessManager;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.LazyFlagHolder;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.elrarex.utils.TimeUtils;
import com.ralrilin.task.processor.TaskProcessor;
import com.ralrilin.task.processor.exception.TaskProcessorNotInitializedException;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import remoteconfig.RemoteManager;

public class ScheduledReportReceiver extends BaseReceiver {

    /**
     * Defaults to 65000 ms and is overwritten with DeviceStatusUpdateTask.getMinimumUpdateInterval
     * on every forced schedule and every handled alarm. scheduleNextAlarm does not read it: the
     * alarm delay comes from the remote alarmManagerInterval value.
     */
    public static long alarmIntervalMs = 65000L;

    /**
     * FLAG_CANCEL_CURRENT cancels the existing PendingIntent for this component, this action and
     * request code 0 before a new one is made. As a result, an alarm armed earlier with the old
     * PendingIntent is dropped and only the alarm set here fires.
     */
    public static void forceScheduleAlarm(Context context) {

        Intent intent = new Intent(context.getApplicationContext(), ScheduledReportReceiver.class);

        RemoteManager.getInstance(context);

        intent.setAction("com.ralrilin.elrarex.action.SCHEDULED_ALARM");

        PendingIntent pIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | DpcBaseUtils.getPendingIntentFlags(false));
        Logger.info("ScheduledReportReceiver", "Force setting new alarm schedule");
        // schedule the next report using the alarm manager

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Fetch update interval from config
            alarmIntervalMs = DeviceStatusUpdateTask.getMinimumUpdateInterval(context, false);

            scheduleNextAlarm(context, alarmManager, pIntent);

        } else {
            // Without an AlarmManager nothing is armed, so the report loop stays stopped until
            // this method runs again.
            LoggerKt.logFailure("AlarmManager is dead! Cannot schedule tasks", FailureEvents.necessaryDataMissingFailure("ScheduledReportReceiver", "Device Status", null));
        }
    }

    @SuppressLint("NewApi")
    static void scheduleNextAlarm(Context context, AlarmManager alarmManager, PendingIntent pIntent) {
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.S) {
            if (!SpecialAccessManager.hasScheduleExactAlarmAccess(context)) {
                Logger.error("ScheduledReportReceiver", "scheduleNextAlarm: Device doesn't have SCHEDULE_EXACT_ALARM permission");
                Throwable throwable = new Throwable("Device doesn't have SCHEDULE_EXACT_ALARM permission isGMsDevice: " + LazyFlagHolder.INSTANCE.isEnabled());
                String failureMsg = "scheduleNextAlarm: " + throwable.getMessage();
                LoggerKt.logFailureThrowable(failureMsg, throwable, FailureEvents.handledRuntimeExceptionFailure("ScheduledReportReceiver", "Updater", "App Update"));
                return;
            }
        }
        // The delay defaults to 60000 ms. With elapsed realtime at 1,000,000 ms, the alarm fires
        // at 1,060,000 ms.
        long delta = RemoteManager.getInstance(context).getLong(
                "esper.tenant.alarmManagerInterval", 60000L);
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            boolean forceStopDoze = RemoteManager.getInstance(context).getBoolean(
                    "esper.dpc.forceStopDoze", false);

            // setAlarmClock takes wall-clock time, hence currentTimeMillis here, while the other
            // branches use elapsed realtime with ELAPSED_REALTIME_WAKEUP.
            // setExactAndAllowWhileIdle can fire during Doze but is rate limited by the system.
            if (forceStopDoze) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(TimeUtils.currentTimeMillis() + delta, pIntent), pIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, TimeUtils.elapsedRealtime() + delta, pIntent);
            }
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, TimeUtils.elapsedRealtime() + delta, pIntent);
        }
    }


    @Override
    protected void onReceiveInBackground(Context context, Intent intent) {

        super.onReceiveInBackground(context, intent);

        if (intent.getAction() != null && intent.getAction().equals("com.ralrilin.elrarex.action.SCHEDULED_ALARM")) {

            if (context != null) {

                Logger.debug("ScheduledReportReceiver", "onReceiveIntentBackground: ALARM received");

                AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

                RemoteManager.getInstance(context);

                if (alarmManager != null) {

                    alarmIntervalMs = DeviceStatusUpdateTask.getMinimumUpdateInterval(context, false);

                    // Send heartbeat
                    new DeviceStatusUpdateTask(context, null, CommonConstants.UpdateMode.UPDATE_EVERY_MINUTE).startJob();

                    // If the processor is not initialized, that is logged inside the call and does
                    // not stop the code below from rearming the alarm.
                    initiateTaskProcessor(context);

                    // The kiosk app info sync is retried on every alarm until PolicyUtils reports
                    // it as synced.
                    if (!PolicyUtils.isKioskInfoSynced(context)) {
                        Logger.debug("ScheduledReportReceiver", "onReceiveIntentBackground: Trying to Sync Kiosk Application Info");
                        PackageSyncManager.getInstance().syncPendingQuietly();
                    }

                    Logger.debug("ScheduledReportReceiver", "onReceiveIntentBackground: Schedule completes, setting new alarm");

                    // Rebuilt with the same component, action and request code 0 as in
                    // forceScheduleAlarm, so the new alarm takes the place of the one that just
                    // fired.
                    intent = new Intent(context.getApplicationContext(), ScheduledReportReceiver.class);
                    intent.setAction("com.ralrilin.elrarex.action.SCHEDULED_ALARM");

                    PendingIntent pIntent = PendingIntent.getBroadcast(
                            context.getApplicationContext(), 0, intent,
                            DpcBaseUtils.getPendingIntentFlags(false));

                    // The tick count rises once per handled alarm, before scheduling. It therefore
                    // still counts a round whose next alarm could not be armed.
                    MonitoringState.setTickCount(MonitoringState.getTickCount() + 1);

                    scheduleNextAlarm(context, alarmManager, pIntent);
                }
            }
        } else {
            // On the security alarm path, UPDATE_SECURITY_STATE is sent locally only when Google
            // Play Services is available. Otherwise the intent is ignored.
            if (intent.getAction() != null && intent.getAction().equals("SELVAREX_ALARM_SECURITY")) {

                if (DpcUtils.isGooglePlayServicesAvailable(context)) {
                    Logger.debug("ScheduledReportReceiver", "onReceiveIntentBackground: Schedule Security Update task");

                    if (context != null) {
                        Intent broadcast = new Intent("UPDATE_SECURITY_STATE");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                    }
                }
            }
        }
    }

    /**
     * TaskProcessor.getProcessor throws TaskProcessorNotInitializedException until the processor
     * is set up. Catching and logging it here lets onReceiveInBackground go on to reschedule the
     * next alarm.
     */
    void initiateTaskProcessor(Context context) {
        if (context == null) {
            Logger.error("ScheduledReportReceiver", "initiateTaskProcessor: Error: context is null.");
            return;
        }
        try {
            TaskProcessor processor = TaskProcessor.getProcessor();
            processor.onProcessed(context);
        } catch (TaskProcessorNotInitializedException e) {
            Logger.errorWithThrowable("ScheduledReportReceiver", "initiateTaskProcessor: Exception occurred in initiating task processor.", e);
        }
    }

}

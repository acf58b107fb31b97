/*
 * Watches status bar notifications and removes those posted by three hard-coded packages.
 * Clearable ones are cancelled, and non-clearable ones are snoozed on Android O and later. When
 * the listener connects, the notifications already showing go through the same path as each newly
 * posted one. processNotification wraps a single notification in an array for
 * processNotifications, which checks that the listener is enabled, filters by package and calls
 * handleNotification for each match. Removals are only logged.
 */
package com.ralrilin.elrarex.services

import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.logging2.Logger
import com.ralrilin.elrarex.utils.isNotificationListenerEnabled

/**
 * Clears or snoozes status bar notifications posted by a fixed set of packages.
 */
class EsperNotificationService : NotificationListenerService() {
    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        Logger.debug(TAG, "onListenerConnected")

        // when connected, get the active notifications
        processNotifications(activeNotifications)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        Logger.debug(TAG, "onNotificationPosted: ${sbn.packageName}")
        processNotification(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        Logger.info(TAG, "onNotificationRemoved: " + sbn.id + " \t " + sbn.notification.tickerText + " \t " + sbn.packageName)
    }

    fun processNotification(notification: StatusBarNotification) {
        processNotifications(arrayOf(notification))
    }

    fun processNotifications(notifications: Array<StatusBarNotification>?) {
        // Null and empty input both return here, before the listener-enabled check is made.
        if (notifications.isNullOrEmpty()) {
            Logger.debug(TAG, "processNotifications: No notifications to process!")
            return
        }

        if (!isNotificationListenerEnabled(this)) {
            Logger.debug(TAG, "processNotifications: Esper notification listener service is not enabled")
            return
        }

        val handledPackages = setOf(
            "io.selvarex.elrarex",
            "io.selvarex.helper",
            "io.esper.remoteviewer"
        )
        // An exception from any notification ends the whole loop, so notifications after the
        // failing one in the array are not handled. The error is only logged.
        try {
            notifications
                .filter { notification -> handledPackages.contains((notification.packageName)) }
                .forEach { notification -> handleNotification(notification) }

        } catch (e: Exception) {
            Logger.error(TAG, "processNotifications: Couldn't handle notification: ${e.message}")
        }
    }

    fun handleNotification(sbn: StatusBarNotification) {
        val canClear = sbn.isClearable
        val name = sbn.notification.tickerText?.toString() ?: sbn.packageName

        Logger.debug(TAG, "handleNotification: tickerText: $name, can clear: $canClear")
        if (canClear) {
            Logger.debug(TAG, "handleNotification: $name, clearing notification")
            cancelNotification(sbn.key)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // snoozeNotification takes a duration in milliseconds. Long.MAX_VALUE minus now is the
            // longest duration whose end time, now + timeout, still fits in a Long. For example,
            // with now = 1000 the end time is exactly Long.MAX_VALUE.
            val timeout = Long.MAX_VALUE - System.currentTimeMillis()

            Logger.debug(TAG, "handleNotification: $name, snoozing notification for time: $timeout")
            snoozeNotification(sbn.key, timeout)
        }
    }

    companion object {
        private const val TAG = "EsperNotificationService"
    }
}

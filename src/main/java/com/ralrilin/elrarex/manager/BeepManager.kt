package com.ralrilin.elrarex.manager

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import app.logging2.Logger
import com.ralrilin.elrarex.services.AlarmService
import java.util.concurrent.TimeUnit

/**
 * This class is to manage the beep alarm that can start/stop itself after a certain amount of time
 * using the CountDownTimer.
 * A client can register for the [BeepListener] which will be notified when the beep stops.
 */
class BeepManager(private val context: Context, private val listener: BeepListener?) {
    private val TAG = "BeepManager"

    /**
     * Wrapper class on the [CountDownTimer] to send notifications to the registered [BeepListener].
     */
    private var beepCountDownTimer: BeepCountDownTimer? = null

    /**
     * Interface that defines the callback function to be called when the beep stops.
     */
    interface BeepListener {
        fun onBeepFinished()
    }

    /**
     * Inner class to wrap the [CountDownTimer] with the registered [BeepListener]
     */
    private inner class BeepCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val listener: BeepListener?,
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        private val tag = "BeepTimer"

        override fun onTick(millisUntilFinished: Long) {
            Logger.debug(tag, "onTick: $millisUntilFinished")
        }

        override fun onFinish() {
            Logger.debug(tag, "onFinish: Notifying to stop the beep and exit.")
            // This clears beepCountDownTimer and sends the stop action before the listener is
            // told.
            stopBeep()
            listener?.onBeepFinished()
        }
    }

    private fun cancelBeepTimer() {
        // cancel() returns Unit, so the elvis branch runs only when the timer is null.
        beepCountDownTimer?.cancel()
            ?: Logger.debug(TAG, "cancelBeepTimer: beepCountDownTimer is null")
    }

    private fun initCountDownTimer(countDownTimeInSeconds: Int) {
        Logger.debug(
            TAG,
            "initCountDownTimer: Initialize beep timer for countdown time = $countDownTimeInSeconds"
        )
        val countDownTimeInMillis = TimeUnit.SECONDS.toMillis(countDownTimeInSeconds.toLong())
        // The interval equals the total, so onTick fires once at the start. For example, 30 s
        // gives one tick and onFinish after 30000 ms.
        beepCountDownTimer = BeepCountDownTimer(countDownTimeInMillis, countDownTimeInMillis, listener)
    }

    /**
     * Start the alarm by sending the start alarm action to the [AlarmService].
     * And, start the countdown timer to stop the alarm after a specific time of [countDownTimeInSeconds].
     * @param countDownTimeInSeconds is a positive number of seconds after which the
     * beep will stop.
     */
    fun startBeep(countDownTimeInSeconds: Int) {
        // Zero or negative durations return before any alarm action, so no alarm starts.
        if (countDownTimeInSeconds <= 0) {
            Logger.debug(TAG, "startBeep: Invalid beep duration provided: $countDownTimeInSeconds")
            return
        }

        sendAlarmAction(alarmActionToStart = true)

        startBeepTimer(countDownTimeInSeconds)
    }

    /**
     * Unlike startBeep, this neither checks the duration nor sends a start action. Any earlier
     * timer is cancelled first, so only one timer can later call stopBeep.
     */
    fun startBeepTimer(countDownTimeInSeconds: Int) {
        if (beepCountDownTimer != null) {
            stopBeepTimer()
        }

        initCountDownTimer(countDownTimeInSeconds)
        Logger.debug(TAG, "startBeepTimer: Starting the beep count down timer...")
        // Non-null here because initCountDownTimer has just assigned it.
        beepCountDownTimer!!.start()
    }

    /**
     * Sends the start or stop alarm action to the [AlarmService]: 0 starts the alarm, 1 stops it.
     */
    fun sendAlarmAction(alarmActionToStart: Boolean) {
        val alarmService = Intent(context.applicationContext, AlarmService::class.java)
        val action = if (alarmActionToStart) 0 else 1
        alarmService.putExtra("alarm_action", action)
        context.applicationContext.startService(alarmService)
    }

    /**
     * Stops the beep being played by sending the stop alarm action to the [AlarmService] and also
     * stops the beep timer, if running.
     */
    fun stopBeep() {
        // The stop action is sent even if no alarm was started.
        sendAlarmAction(alarmActionToStart = false)

        stopBeepTimer()
    }

    /**
     * Stops the beep timer, if running.
     */
    fun stopBeepTimer() {
        if (beepCountDownTimer != null) {
            Logger.debug(TAG, "stopBeepTimer: Cancelling the active beep countdown timer...")
            cancelBeepTimer()
            // Clearing the field makes later calls treat the timer as inactive.
            beepCountDownTimer = null
        } else {
            Logger.debug(TAG, "stopBeepTimer: Beep timer is not active.")
        }
    }
}

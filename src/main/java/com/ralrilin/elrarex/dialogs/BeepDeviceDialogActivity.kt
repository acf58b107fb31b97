/*
 * Shows a dialog over the lock screen that plays a beep for a number of seconds and closes itself
 * when the beep ends, on the stop button, on back, on certain keys or when the screen turns off.
 * onCreate reads the duration, taking it from saved state first and then from the launching
 * intent, and sets pendingBeep. onStart takes a wake lock timed to that duration.
 * onWindowFocusChanged starts the beep once the window gains focus. onStop releases the lock and
 * stops the beep. A new intent with a valid duration restarts the beep at once.
 * beepDurationInSeconds and pendingBeep are the state these callbacks share.
 */
package com.ralrilin.elrarex.dialogs

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_HOME
import android.view.KeyEvent.KEYCODE_POWER
import android.view.KeyEvent.KEYCODE_VOLUME_DOWN
import android.view.KeyEvent.KEYCODE_VOLUME_UP
import android.view.WindowManager.LayoutParams
import com.ralrilin.elrarex.databinding.BeepDeviceDialogBinding
import com.ralrilin.elrarex.manager.BeepManager
import com.ralrilin.elrarex.utils.WakeLockHolder
import io.selvarex.commons.BaseActivity
import io.selvarex.commons.CommonsUtils
import app.logging2.Logger
import java.util.concurrent.TimeUnit

class BeepDeviceDialogActivity : BaseActivity() {

    private lateinit var binding: BeepDeviceDialogBinding

    private lateinit var wakeLock: WakeLockHolder
    /**
     * Set in onCreate when a valid duration is found and cleared after the first start, so focus
     * changing back and forth never starts the beep a second time.
     */
    private var pendingBeep = false

    private val logTag = "BeepDeviceDialogActivity"

    /**
     * -1 means no valid duration. Only handleIntent and handleSavedInstanceState change it, and
     * only to values above zero.
     */
    private var beepDurationInSeconds = -1

    /**
     * Built while the activity is being constructed. Its listener ends the activity when playback
     * completes.
     */
    private val beepPlayer = BeepManager(
        this,
        object : BeepManager.BeepListener {
            override fun onBeepFinished() {
                finish() // finishing the activity when the beep ends
            }
        }
    )

    /**
     * The lock times out after the beep length, e.g. 30 seconds becomes 30000 ms. It is skipped
     * while no valid duration is set.
     */
    private fun acquireWakeLock() {
        if (beepDurationInSeconds <= 0) {
            Logger.debug(logTag, "acquireWakeLock: invalid beep duration")
            return
        }
        wakeLock.acquire(
            TimeUnit.SECONDS.toMillis(beepDurationInSeconds.toLong())
        )
    }

    private fun inflateContentView() {
        binding = BeepDeviceDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    @SuppressLint("NewApi")
    private fun configureWindow() {
        setFinishOnTouchOutside(false)
        /*
         * setShowWhenLocked and setTurnScreenOn functions are added since api level 27 i.e 8.1
         * And for device below 8.1 we have to use the window.addFlags().
         * */
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                LayoutParams.FLAG_TURN_SCREEN_ON or
                        LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }

        // These two flags are added on every API level, not only in the older-device branch.
        window.addFlags(
            LayoutParams.FLAG_KEEP_SCREEN_ON or
                    LayoutParams.FLAG_DISMISS_KEYGUARD
        )
    }

    private fun setupCloseButton() {
        binding.stopBeepButton.setOnClickListener { finish() }
    }

    private fun stopBeep() {
        Logger.debug(logTag, "stopBeep: stop beep called")
        beepPlayer.stopBeep()
    }

    /**
     * Reads the BEEP_DURATION extra; a missing extra defaults to -1. The value is stored and true
     * returned only when it is positive. A null intent or a zero or negative value leaves the
     * field unchanged and returns false.
     */
    fun handleIntent(intent: Intent?): Boolean {
        if (intent == null) {
            Logger.debug(
                logTag,
                "handleIntent: Can't handle the given intent because it is null."
            )
            return false
        }
        val tempBeepDuration = intent.getIntExtra(BEEP_DURATION, -1)

        if (tempBeepDuration <= 0) {
            Logger.debug(
                logTag,
                "handleIntent: Invalid beep duration | beepDurationInSeconds = $tempBeepDuration"
            )
            return false
        }
        beepDurationInSeconds = tempBeepDuration
        return true
    }

    /**
     * Same check as handleIntent, but reads the private saved-state key written by
     * onSaveInstanceState.
     */
    fun handleSavedInstanceState(savedInstanceState: Bundle?): Boolean {
        if (savedInstanceState == null) {
            Logger.debug(
                logTag,
                "handleSavedInstanceState: Can't handle the given intent because it is null."
            )
            return false
        }

        val tempBeepDuration = savedInstanceState.getInt(
            SAVED_BEEP_DURATION,
            -1
        )

        if (tempBeepDuration <= 0) {
            Logger.debug(
                logTag,
                "handleSavedInstanceState: Invalid beep duration | beepDurationInSeconds = $tempBeepDuration"
            )
            return false
        }
        beepDurationInSeconds = tempBeepDuration
        return true
    }

    /**
     * The duration is passed to BeepManager in seconds, as stored.
     */
    fun startBeep(beepDuration: Int) {
        beepPlayer.startBeep(beepDuration)
    }

    override fun getLogTag(): String {
        return logTag
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.debug(logTag, "onCreate: onCreate called...")

        inflateContentView()

        configureWindow()

        setupCloseButton()


        // Unregistered in onDestroy. The receiver property is declared below but is initialised
        // during construction, so it already exists here.
        registerReceiver(screenOffReceiver, IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
            }
        )

        // Must be created in onCreate because onStart and onStop use this lateinit field.
        wakeLock = WakeLockHolder(
            this,
            PowerManager.SCREEN_DIM_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "$logTag:BeepDialogWakeLockTag"
        )
        // take the beep duration from the saved state, falling back to the launching intent

        val restoredFromPreviousState = handleSavedInstanceState(savedInstanceState)
        // Saved state wins. The intent is read only when no valid saved duration exists; e.g.
        // after recreation with a saved 10, the intent's value is ignored.
        val handledNewIntent = if (!restoredFromPreviousState) handleIntent(intent) else false

        if (!restoredFromPreviousState && !handledNewIntent) {
            finish() // no valid beep duration, nothing to beep for
        } else {
            pendingBeep = true // beep will be started as soon as the window has focus
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug(logTag, "onDestroy: called...")
        unregisterReceiver(screenOffReceiver)
    }

    /**
     * The listed keys finish the activity, but the event is still passed on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyDown(keyCode, event)
        }
        /*
         * Finish the activity if the home, power or a volume button is pressed.
         * */
        when (event.keyCode) {
            KEYCODE_HOME -> finish()
            KEYCODE_VOLUME_UP,
            KEYCODE_VOLUME_DOWN,
            KEYCODE_POWER -> finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent == null) {
            Logger.debug(
                logTag,
                "onNewIntent: Received intent is null"
            )
            return
        }

        // A valid new duration replaces the old one and restarts the beep at once without waiting
        // for focus. An invalid one leaves the current beep running.
        val handledNewIntent = handleIntent(intent)

        if (handledNewIntent) {
            startBeep(beepDurationInSeconds)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored even when it is -1, and handleSavedInstanceState then rejects it.
        outState.putInt(SAVED_BEEP_DURATION, beepDurationInSeconds)
    }

    override fun onStart() {
        super.onStart()
        Logger.debug(logTag, "onStart: called...")
        acquireWakeLock()
    }

    override fun onStop() {
        super.onStop()
        Logger.debug(logTag, "onStop: called...")
        // A later onStart takes the wake lock again, but the beep does not restart once
        // pendingBeep has been cleared.
        wakeLock.release()
        stopBeep()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.debug(logTag, "onWindowFocusChanged: activity has focus: $hasFocus")
        // Will start the beep only if window is on focus
        // Beep will not start if the activity doesn't have focus.
        if (hasFocus && pendingBeep) {
            startBeep(beepDurationInSeconds)
            pendingBeep = false
        }
    }

    // Finishes the activity when the screen is turned off
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            // Only the screen-off action ends the activity; the context argument is not used.
            if (Intent.ACTION_SCREEN_OFF == intent?.action) {
                Logger.debug(logTag, "onReceive: action screen off received")
                finish()
            }
        }
    }

    companion object {
        /**
         * Public extra key that callers use to pass the beep length in whole seconds.
         */
        const val BEEP_DURATION = "BeepDurationInSeconds"
        private const val SAVED_BEEP_DURATION = "SavedBeepDurationInSeconds"
    }
}

/*
 * Keeps update-suspension data in the SUSPEND_UPDATES preferences file. saveSuspension writes the
 * state, timeout, start and end time, and the readers fetch the state flag and the end time. A
 * null Context is tolerated by both readers, which then return 0 or false, and by suspendUpdates,
 * which then does nothing.
 */
package io.selvarex.commons

import android.content.Context

object UpdateSuspension {

    /**
     * A null context gives 0 without touching preferences; 0 is also the default passed for an
     * absent key.
     */
    fun getSuspensionEndTime(context: Context?): Long {
        return context?.let {
            PrefsHelper.getPreferences(it, "SUSPEND_UPDATES", Context.MODE_PRIVATE)
                .getLongOrDefault("UPDATE_SUSPENSION_END_TIME", 0)
        } ?: 0
    }

    @JvmStatic
    fun isUpdateSuspended(context: Context?): Boolean {
        return context?.let {
            PrefsHelper.getPreferences(it, "SUSPEND_UPDATES", Context.MODE_PRIVATE)
                .getBooleanOrDefault("UPDATE_SUSPENSION_STATE", false)
        } ?: false
    }

    /**
     * Turns suspension off: the state is written at once, so the next isUpdateSuspended reads false.
     */
    @JvmStatic
    fun suspendUpdates(context: Context?) {
        context?.let {
            val prefs = PrefsHelper.getPreferences(it, "SUSPEND_UPDATES", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("UPDATE_SUSPENSION_STATE", false)
        }
    }

    /**
     * Unlike the other methods, this one needs a non-null Context.
     */
    @JvmStatic
    fun saveSuspension(
        context: Context,
        state: Boolean,
        timeout: Long,
        startTime: Long,
        endTime: Long
    ) {
        val sharedPrefs = PrefsHelper.getPreferences(context, "SUSPEND_UPDATES", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        // The state and end-time keys match those the readers use; the timeout and start time have
        // no reader here.
        editor.putBoolean("UPDATE_SUSPENSION_STATE", state)
        editor.putLong("UPDATE_SUSPENSION_TIMEOUT", timeout)
        editor.putLong("UPDATE_SUSPENSION_START_TIME", startTime)
        editor.putLong("UPDATE_SUSPENSION_END_TIME", endTime)
    }
}

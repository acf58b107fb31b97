/*
 * Reads and sets device audio state through the system AudioManager, fetched again from the given
 * Context on each public call. getVolume maps the shared stream enum onto an AudioManager stream
 * and reports its level as a whole percentage of that stream's maximum. Failures become -1 in the
 * getters and are only logged in setRingerMode.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.media.AudioManager
import app.logging2.Logger
import io.selvarex.commons.CommonConstants

object AudioUtils {
    private const val LOG_TAG = "AudioUtils"

    private fun getVolumePercent(mgr: AudioManager,
                                 stream: Int): Int {
        // Integer math truncates, so volume 7 of a maximum of 15 gives 700 / 15 = 46. A zero
        // maximum yields 0 instead of dividing by zero.
        val streamMax = mgr.getStreamMaxVolume(stream)
        return if (streamMax > 0) {
            (mgr.getStreamVolume(stream) * 100) / streamMax
        } else {
            0
        }
    }

    private fun getAlarmVolume(mgr: AudioManager): Int {
        return getVolumePercent(mgr, AudioManager.STREAM_ALARM)
    }

    private fun getMusicVolume(mgr: AudioManager): Int {
        return getVolumePercent(mgr, AudioManager.STREAM_MUSIC)
    }

    private fun getRingVolume(mgr: AudioManager): Int {
        return getVolumePercent(mgr, AudioManager.STREAM_RING)
    }

    private fun getNotificationVolume(mgr: AudioManager): Int {
        return getVolumePercent(mgr, AudioManager.STREAM_NOTIFICATION)
    }

    @JvmStatic
    fun getRingerMode(context: Context): Int {
        val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // -1 means that reading the mode threw, and callers must handle it apart from the real
        // ringer mode values.
        return try {
            mgr.ringerMode
        } catch (exc: RuntimeException) {
            Logger.errorWithThrowable(LOG_TAG, "getRingerMode: ", exc)
            -1
        }
    }

    @JvmStatic
    fun getVolume(context: Context, audioStreamType: CommonConstants.AudioStreamType): Int {
        val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return when (audioStreamType) {
            CommonConstants.AudioStreamType.STREAM_ALARM -> getAlarmVolume(mgr)
            CommonConstants.AudioStreamType.STREAM_MUSIC -> getMusicVolume(mgr)
            CommonConstants.AudioStreamType.STREAM_RING -> getRingVolume(mgr)
            CommonConstants.AudioStreamType.STREAM_NOTIFICATION -> getNotificationVolume(mgr)
            else -> {
                Logger.error(LOG_TAG, "getVolume: No getter available for ${audioStreamType.name}")
                -1
            }
        }
    }

    @JvmStatic
    fun setRingerMode(context: Context,
                      mode: Int) {
        val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            // A SecurityException is only logged, so callers get no signal that the mode stayed
            // unchanged.
            mgr.ringerMode = mode
        } catch (se: SecurityException) {
            Logger.errorWithThrowable(LOG_TAG,
                    "setRingerMode: Exception while setting ringer mode: ",
                    se)
        }
    }
}

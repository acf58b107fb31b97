/*
 * Four getters, each passing a fixed stream type to AudioUtils.getVolume and returning its result
 * unchanged, with no caching.
 */
package com.ralrilin.security

import android.content.Context
import com.ralrilin.elrarex.utils.AudioUtils
import io.selvarex.commons.CommonConstants

/**
 * Reads the current level of each stream, in whatever units and range AudioUtils.getVolume
 * returns.
 */
object StreamVolumeReader {
    fun getRingVolume(context: Context): Int {
        return AudioUtils.getVolume(context, CommonConstants.AudioStreamType.STREAM_RING)
    }

    fun getAlarmVolume(context: Context): Int {
        return AudioUtils.getVolume(context, CommonConstants.AudioStreamType.STREAM_ALARM)
    }

    fun getMusicVolume(context: Context): Int {
        return AudioUtils.getVolume(context, CommonConstants.AudioStreamType.STREAM_MUSIC)
    }

    fun getNotificationVolume(context: Context): Int {
        return AudioUtils.getVolume(context, CommonConstants.AudioStreamType.STREAM_NOTIFICATION)
    }
}

/*
 * Plays a looping alarm sound while forcing the ringer to normal and the music stream to full
 * volume, then restores both when stopped. onCreate picks the media: the bundled beep, else the
 * system default alarm tone, else the service stops itself and leaves mediaPlayer uninitialized.
 * onStartCommand reads an alarm_action extra and hands it to handleAlarmAction through
 * ExecutorUtils.runDefault; 0 starts playback and 1 stops it. The original ringer mode and volume
 * are kept in fields that hold ERROR when nothing is saved, so each restore runs at most once per
 * save.
 */
package com.ralrilin.elrarex.services

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.IBinder
import android.os.PowerManager

import com.ralrilin.elrarex.branding.DeviceSettingProcessor
import com.ralrilin.elrarex.utils.AudioUtils
import com.ralrilin.elrarex.utils.ExecutorUtils

import io.selvarex.commons.BaseService
import io.selvarex.commons.CommonConstants.AudioStreamType
import io.selvarex.elrarex.R

import app.logging2.Logger

class AlarmService : BaseService() {

    /**
     * Assigned in onCreate only when a player could be created; onStartCommand and
     * releaseResources check isInitialized before touching it.
     */
    lateinit var mediaPlayer: MediaPlayer

    override fun releaseResources() {
        if(this::mediaPlayer.isInitialized){
            mediaPlayer.stop()
            mediaPlayer.release()
        }
        super.releaseResources()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.error(TAG,"Creating Alarm")
        val mediaPlayer: MediaPlayer? = MediaPlayer.create(applicationContext, R.raw.beep_sound)
        if (mediaPlayer != null) {
            Logger.error(TAG, "Using Beep Alert for geofence")
            this.mediaPlayer = mediaPlayer
        } else {
            val defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            val alarmRingtone: MediaPlayer? =
                MediaPlayer.create(applicationContext, defaultRingtoneUri)
            if (alarmRingtone != null) {
                Logger.error(TAG, "Using alarm tone for geofence")
                this.mediaPlayer = alarmRingtone
            } else {
                Logger.error(TAG, "Unable to create media player for given media")
                stopSelf()
            }
        }
    }

    private var action: Int? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug(TAG,"onStartCommand")
        // Without a player there is nothing to play, so the command is passed on without
        // scheduling any action.
        if (!this::mediaPlayer.isInitialized) {
            Logger.error(TAG,"Media player is not initialized")
            return super.onStartCommand(intent, flags, startId)
        }
        // A missing extra defaults to 0 and therefore starts the alarm; a null intent gives a null
        // action, and nothing is scheduled.
        action = intent?.getIntExtra("alarm_action", 0)
        // The task captures this local copy, so a later command that overwrites the field cannot
        // change which action it runs.
        val currentAction = action
        ExecutorUtils.runDefault {
            currentAction?.let {
                handleAlarmAction(it)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Instance synchronization keeps a start and a stop scheduled close together from interleaving
     * their ringer and volume changes.
     */
    @Synchronized
    fun handleAlarmAction(action: Int) {
        super.onServiceStop()
        // 0 starts the alarm
        if (action == 0) {
            Logger.error(TAG,"Starting Alarm")
            // Any exception from prepareAsync is ignored, so the start sequence carries on.
            try {
                mediaPlayer.prepareAsync();
            } catch (e: Exception){
                //fail silently
            }
            applyNormalRingerMode()
            saveAndMaxMusicVolume()
            // Waits three seconds after the ringer and volume changes before playback begins,
            // holding the instance lock the whole time.
            Thread.sleep(3000)
            mediaPlayer.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
            mediaPlayer.setLooping(true)
            mediaPlayer.setVolume(100F, 100F)
            mediaPlayer.start()
        }
        // 1 stops the alarm
        if (action == 1) {
            Logger.error(TAG,"Stopping Alarm")
            // Stop is called only on a playing player; the restore steps run either way and do
            // nothing when nothing was saved.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            restoreMusicVolume()
            revertNormalRingerMode()
        }
    }

    private var originalRingerMode = ERROR

    private var originalMusicVolume = ERROR

    private fun applyNormalRingerMode() {
        // The companion lock is shared by all instances, unlike the instance lock used for volume.
        synchronized(lock) {
            val currentRingerMode = AudioUtils.getRingerMode(applicationContext)
            Logger.debug(
                TAG,
                "applyNormalRingerModeIfApplicable: currentRingerMode = $currentRingerMode"
            )

            // A mode of ERROR from AudioUtils leaves the ringer untouched. A non-normal mode, such
            // as silent, is saved before switching to normal, and a normal mode saves nothing.
            if (currentRingerMode != ERROR) {
                if (currentRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                    originalRingerMode = currentRingerMode
                    Logger.debug(
                        TAG,
                        "applyNormalRingerModeIfApplicable: originally device is in " +
                            "[$originalRingerMode] ringer mode, changing the ringer mode to NORMAL"
                    )
                    AudioUtils.setRingerMode(applicationContext, AudioManager.RINGER_MODE_NORMAL)
                }
            }
        }
    }

    private fun revertNormalRingerMode() {
        synchronized(lock) {
            if (originalRingerMode != ERROR) {
                Logger.debug(
                    TAG,
                    "revertNormalRingerModeIfApplicable: reverting device ringer mode " +
                        "to [$originalRingerMode]"
                )
                AudioUtils.setRingerMode(applicationContext, originalRingerMode)
                originalRingerMode = ERROR
            }
        }
    }

    @Synchronized
    private fun saveAndMaxMusicVolume() {
        val currentMusicVolume = AudioUtils.getVolume(
            applicationContext,
            AudioStreamType.STREAM_MUSIC
        )
        // Example: a music volume of 40 is saved and raised to 100, and restoreMusicVolume later
        // sets 40 back and resets the field to ERROR. At 100 nothing is saved, so no restore
        // happens.
        if (currentMusicVolume != 100) {
            originalMusicVolume = currentMusicVolume
            val deviceSettingProcessor = DeviceSettingProcessor(applicationContext)
            deviceSettingProcessor
                .setVolume(100, AudioStreamType.STREAM_MUSIC.name)
        }
    }

    @Synchronized
    private fun restoreMusicVolume() {
        if (originalMusicVolume != ERROR) {
            val deviceSettingProcessor = DeviceSettingProcessor(applicationContext)
            deviceSettingProcessor
                .setVolume(originalMusicVolume, AudioStreamType.STREAM_MUSIC.name)
            originalMusicVolume = ERROR
        }
    }

    companion object {
        private const val TAG = "AlarmService"
        private const val ERROR = -1
        private val lock: Any = Any()
    }
}

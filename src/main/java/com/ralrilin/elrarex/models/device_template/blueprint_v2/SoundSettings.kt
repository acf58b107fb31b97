/*
 * Groups four nested sound setting objects, each read by Gson from its own snake_case key; any
 * missing section stays null, so callers must null-check each one.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class SoundSettings(
    @SerializedName("alarm_settings")
    val alarmSettings: AlarmSettings? = null,

    @SerializedName("music_settings")
    val musicSettings: MusicSettings? = null,

    @SerializedName("ringtone_settings")
    val ringtoneSettings: RingtoneSettings? = null,

    @SerializedName("notification_settings")
    val notificationSettings: NotificationSettings? = null
)

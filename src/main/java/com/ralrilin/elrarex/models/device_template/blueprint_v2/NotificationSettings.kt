/*
 * Holds the notification_volume number from JSON, or null if the key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class NotificationSettings(
        @SerializedName("notification_volume")
        val notificationVolume: Int? = null
)

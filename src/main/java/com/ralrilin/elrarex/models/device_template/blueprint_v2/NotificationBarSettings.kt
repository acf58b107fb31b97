/*
 * Carries the allow_notification_bar flag from JSON; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class NotificationBarSettings(
        @SerializedName("allow_notification_bar")
        val allowNotificationBar: Boolean? = null
)

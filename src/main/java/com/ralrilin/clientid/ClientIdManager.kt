package com.ralrilin.clientid

import android.content.Context
import android.text.TextUtils
import app.logging2.Logger
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import java.util.UUID

/**
 * Manages the client ID used for MQTT communication.
 *
 * This singleton generates and stores a client ID based on the device ID and a random UUID.
 * The client ID is stored in a preferences file and reused across app restarts.
 */
internal object ClientIdManager {
    private const val TAG = "ClientIdManager"

    /**
     * Gets the client ID for MQTT communication.
     *
     * If a client ID doesn't exist, it generates one based on the device ID and a random UUID,
     * then stores it for future use.
     *
     * @param context The application context
     * @return The client ID string
     */
    @JvmStatic
    fun getClientId(context: Context): String {
        val packageName = context.packageName
        // Each package gets its own preferences file, so the two ID formats below never share or
        // overwrite one stored ID.
        val preferences = PrefsHelper.getPreferences(context, getPrefsName(packageName), Context.MODE_PRIVATE)
        var clientId = preferences.getStringOrDefault("clientId", "")

        // An empty string stands for "not stored yet", so an empty saved value is regenerated just
        // like a missing one.
        if (TextUtils.isEmpty(clientId)) {
            // Generate new client ID
            val deviceId = CommonsUtils.getDeviceId(context)
            // The random UUID makes each generated ID unique even for the same device ID. The
            // result reads "<deviceId>-<uuid>", with a fixed prefix for the one package matched
            // below.
            val uuid = UUID.randomUUID().toString()

            // Format differs for Tesseract vs other apps
            clientId = if ("io.esper.tesseract" == packageName) {
                "Tesseract-$deviceId-$uuid"
            } else {
                "$deviceId-$uuid"
            }

            Logger.debug(TAG, "getClientId: generated ID: $clientId")

            // Store the new client ID
            preferences
                .edit()
                .putString("clientId", clientId)
        }

        return clientId!!
    }

    /**
     * Gets the preferences file name for storing the client ID.
     *
     * @param packageName The package name of the app
     * @return The preferences file name
     */
    private fun getPrefsName(packageName: String): String = when (packageName) {
        "io.esper.tesseract" -> "client.id.Tesseract.ClientIdManager"
        else -> "iot.manager.ClientIdManager"
    }
}

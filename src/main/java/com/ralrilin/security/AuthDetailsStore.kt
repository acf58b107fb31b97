/*
 * Lets an implementer supply a log tag. Saver copies the user ID URL and Google auth token from a
 * Bundle into preferences and logs under that tag. The callback completes in both cases: after the
 * userIdUrl write when both keys are present, or right away otherwise.
 */
package com.ralrilin.security

import android.os.Bundle
import app.logging2.Logger
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.UpdateCallback

interface AuthDetailsStore {

    fun getLogTag(): String

    class Saver {
        fun saveAuthDetails(
            store: AuthDetailsStore,
            preferences: SharedDataWrapper,
            authData: Bundle,
            callback: UpdateCallback
        ) {
            Logger.debug(store.getLogTag(), "saveAuthDetailsInPrefs: containsKeyUserId: ${authData.containsKey("userIdUrl")}")
            Logger.debug(store.getLogTag(), "saveAuthDetailsInPrefs: containsKeyGoogleAuthToken: ${authData.containsKey("googleUserAuthToken")}")

            // Both keys must be present; if either one is missing, nothing is written.
            if (authData.containsKey("userIdUrl") && authData.containsKey("googleUserAuthToken")) {

                // The token write has no callback. Completion is tied only to the userIdUrl write,
                // so the caller is not told when the token write finishes.
                preferences.edit().putString("googleUserAuthToken", authData.getString("googleUserAuthToken"))
                preferences.edit().putStringWithCallback("userIdUrl", authData.getString("userIdUrl"), object : UpdateCallback {
                    override fun onComplete() {

                        Logger.error(store.getLogTag(), "saveAuthDetailsInPrefs: complete")

                        callback.onComplete()
                    }

                })
            } else {
                callback.onComplete()
            }

        }
    }
}

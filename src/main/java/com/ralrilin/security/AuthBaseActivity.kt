package com.ralrilin.security

import android.os.Bundle
import com.ralrilin.commons.FinishableActivity
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.UpdateCallback

abstract class AuthBaseActivity : FinishableActivity(), AuthDetailsStore {

    /**
     * Delegates to AuthDetailsStore.Saver and passes this activity as the store, so its getLogTag()
     * tags the log lines.
     */
    open fun saveAuthDetails(preferences: SharedDataWrapper, authData: Bundle, callback: UpdateCallback) {
        val saver = AuthDetailsStore.Saver()
        saver.saveAuthDetails(this, preferences, authData, callback)
    }
}

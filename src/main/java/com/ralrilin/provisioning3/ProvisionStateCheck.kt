/*
 * Reports provisioning data as present exactly when the stored group URL is neither null nor
 * empty.
 */
package com.ralrilin.provisioning3

import android.content.Context
import com.ralrilin.elrarex.utils.DpcBaseUtils

object ProvisionStateCheck {
    @JvmStatic
    fun hasValue(context: Context): Boolean {
        val groupUrl = DpcBaseUtils.getGroupUrl(context)
        return !groupUrl.isNullOrEmpty()
    }
}

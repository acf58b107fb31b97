/*
 * Runs the DpcUtils availability check once, on the first isEnabled read, and caches the result.
 */
package com.ralrilin.elrarex.utils

import com.ralrilin.SelvarexApplication

object LazyFlagHolder {
    private val lazyFlag = lazy<Boolean> { DpcUtils.isGooglePlayServicesAvailable(SelvarexApplication.context) }

    val isEnabled: Boolean
        get() = lazyFlag.value
}

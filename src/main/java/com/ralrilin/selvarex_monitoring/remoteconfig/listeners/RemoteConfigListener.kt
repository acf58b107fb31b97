/*
 * Base class for remote config listeners: dispatchIfChanged runs onChanged only when hasChanged
 * reports true.
 */
package com.ralrilin.selvarex_monitoring.remoteconfig.listeners

abstract class RemoteConfigListener {
    protected abstract fun hasChanged(): Boolean

    protected abstract fun onChanged()

    /**
     * The lock is per instance, so the check and the action never interleave on one listener.
     */
    @Synchronized
    fun dispatchIfChanged() {
        if (hasChanged()) {
            onChanged()
        }
    }
}

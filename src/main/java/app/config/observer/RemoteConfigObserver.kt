/*
 * Reacts to a change in observed content: runs the caller's callback, logs it, and, only when
 * RemoteManager returns a provider, asks that provider to refresh after a 5000 ms delay through
 * scheduleTask.
 */
package app.config.observer

import android.database.ContentObserver
import android.os.Handler
import app.config.remote.scheduleTask
import app.logging2.Logger
import remoteconfig.RemoteManager

class RemoteConfigObserver(handler: Handler?, private val onChangeCallback: () -> Unit) :
    ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        onChangeCallback()
        Logger.debug(
            "RemoteConfigContentObserver",
            "onChange: cache cleared, new data arrived"
        )
        RemoteManager.getProvider()?.let { source ->
            scheduleTask({
                source.refresh()
            }, 5000.toLong())
        }
    }
}

/*
 * Lazily creates one shared RemoteConfigSource under a lock with double-checked null tests; only
 * the first caller's context is kept, and later contexts are ignored.
 */
package app.config.remote

import android.content.Context

object RemoteConfigSourceHolder {
    private val lock = Any()
    private var instance: RemoteConfigSource? = null

    fun getInstance(context: Context): RemoteConfigSource {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = RemoteConfigSource(context)
                }
            }
        }
        return instance!!
    }
}

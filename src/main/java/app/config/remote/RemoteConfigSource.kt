/*
 * Implements ConfigProvider by handing every typed lookup, with its key and default, to the
 * RemoteManager instance for a context. When a getter's context argument is null, the context
 * given at construction is used instead.
 */
package app.config.remote

import android.content.Context
import app.analytics.core.ConfigProvider
import io.esper.analytics.db.EventCounter
import io.selvarex.commons.eventdb.EventEntityDbAccessor
import remoteconfig.RemoteManager

class RemoteConfigSource(private val context: Context) : ConfigProvider {
    override fun getInt(
        context: Context?,
        key: String,
        defaultValue: Int
    ): Int {
        return RemoteManager.getInstance(context?:this.context).getInt(key, defaultValue)
    }

    /**
     * Ignores the stored context and builds a new EventEntityDbAccessor on every call.
     */
    override fun getDatabase(context: Context): EventCounter {
        return EventEntityDbAccessor(context)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return RemoteManager.getInstance(context?:this.context).getLong(key, defaultValue)
    }

    override fun getString(
        context: Context?,
        key: String,
        defaultValue: String
    ): String {
        // Strings go through getStringWithDefault rather than a plain getter.
        return RemoteManager.getInstance(context?:this.context).getStringWithDefault(key, defaultValue)
    }

    override fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return RemoteManager.getInstance(context?:this.context).getBoolean(key, defaultValue)
    }

}

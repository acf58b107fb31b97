/*
 * Implements EventCounter by handing each insert, delete, paged read and count to
 * EventEntityContentProviderHelper. Each call is wrapped in runBlocking, so every method blocks
 * its caller until the helper returns and gives a plain synchronous result.
 */
package io.selvarex.commons.eventdb

import android.content.ContentUris
import android.content.Context
import io.esper.analytics.db.EventCounter
import io.esper.analytics.db.EventEntity
import io.selvarex.commons.contentproviderhelper.EventEntityContentProviderHelper
import kotlinx.coroutines.runBlocking

class EventEntityDbAccessor(val context: Context) : EventCounter {
    override fun insertEvent(eventEntity: EventEntity): Long {
        return runBlocking {
            val uri = EventEntityContentProviderHelper.insert(context, eventEntity)
            // The insert yields the new row's URI, and its trailing numeric ID becomes the result.
            // A null URI, meaning nothing was inserted, gives -1 instead.
            return@runBlocking uri?.let {
                ContentUris.parseId(it)
            } ?: -1
        }
    }

    fun deleteSyncedTillId(id: Int): Int {
        return runBlocking {
            EventEntityContentProviderHelper.deleteSyncTillId(context, id)
        }
    }

    fun getAllPaged(offset: Int, limit: Int) : List<EventEntity> {
        return runBlocking {
            EventEntityContentProviderHelper.getAllPaged(context, offset, limit)
        }
    }

    override val count: Long
        get() = runBlocking {
            EventEntityContentProviderHelper.getCount(context)
        }

}

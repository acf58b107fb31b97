package app.sync

import io.esper.analytics.db.BaseDao
import io.esper.analytics.db.EventDao

abstract class AbstractRecordStore<T> : EventDao<T>, BaseDao<T> {

    override fun update(item: T): Int = updateEntity(item)

    open fun upsert(record: T) {
        // An ignored insert gives -1, meaning the row is already there, so it is updated instead.
        if (insertOrIgnore(record) == -1L) {
            updateEvent(record)
        }
    }

    abstract fun insertOrIgnore(record: T): Long

    abstract fun updateEvent(record: T): Int

    abstract fun updateEntity(record: T): Int

    abstract fun updateRecords(records: List<T>)

    abstract fun insertOrReplace(record: T): Long
}

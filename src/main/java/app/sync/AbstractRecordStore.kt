package app.sync

import io.esper.analytics.db.EventDao

abstract class AbstractRecordStore<T> : EventDao<T> {

    override fun insertIfAbsent(record: T) {
        // A row id of -1 means the record is absent; for any other id nothing is written.
        if (queryRowId(record) == -1L) {
            insertRecord(record)
        }
    }

    abstract fun queryRowId(record: T): Long

    abstract fun insertRecord(record: T): Int

    abstract fun updateRecord(record: T)

    abstract fun updateRecords(records: List<T>)

    abstract fun updateExisting(record: T): Long
}

package app.sync

import android.content.Context
import app.logging2.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Base class for sync workers: runs tasks on two single-thread executors,
 * tracks their futures and starts a sync run when items are pending.
 */
abstract class SyncWorker<T> {
    /**
     * Tasks on each executor run one at a time in submission order, while DB work and other work
     * can run alongside each other.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Separate executor dedicated to DB tasks
    private val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // Futures submitted to the DB executor
    protected val dbFutures: MutableList<Future<*>> = ArrayList<Future<*>>()

    // Futures submitted to the main executor
    protected val executorFutures: MutableList<Future<*>> = ArrayList<Future<*>>()

    // Pending item ids to sync
    protected val pendingIds: MutableList<Int?> = ArrayList<Int?>()

    protected var syncParams: MutableMap<String, Any>? = null

    /**
     * Held across submit and add, so a sweep of executorFutures never misses a task that was
     * already submitted.
     */
    private val executorLock = Any()

    /**
     * Same rule as executorLock, applied to dbFutures.
     */
    private val dbLock = Any()

    abstract val logTag: String?

    protected fun removeCompletedDbFutures() {
        synchronized(dbLock) {
            dbFutures.removeAll { f -> f.isDone || f.isCancelled }
        }
    }

    protected fun removeCompletedExecutorFutures() {
        synchronized(executorLock) {
            executorFutures.removeAll { f -> f.isDone || f.isCancelled }
        }
    }

    private var lastSyncTime: Long = 0

    protected fun startSyncWork(context: Context) {
        // Don't proceed if we have pending ids and a sync is already in progress
        if (!pendingIds.isEmpty() && isSyncInProgress(context)) {
            Logger.debug(logTag, "startSyncWork: skipping sync: WorkInProgress")
            return
        }

        // Reached when no ids are pending or no sync is running; isSyncInProgress is not called
        // when pendingIds is empty.
        val count = countPending(context)
        if (count > 0) {
            // Cleared so performSync never sees parameters left from an earlier run.
            syncParams = null
            lastSyncTime = System.currentTimeMillis()
            // Saved before performSync, so the time is recorded even if the sync throws.
            saveLastSyncTime(lastSyncTime)
            performSync(context)
        } else {
            Logger.debug(logTag, "startSyncWork: Nothing to be synced")
        }
    }

    protected abstract fun performSync(context: Context)

    protected abstract fun countPending(context: Context): Long

    protected abstract fun isSyncInProgress(context: Context): Boolean

    /**
     * Hook to sync items given the context and a provided list of items.
     */
    protected abstract fun syncItems(context: Context, items: List<T>)

    protected abstract fun markItemsSynced(context: Context, items: List<T>)

    protected abstract fun saveLastSyncTime(lastSyncTime: Long)

    protected abstract fun onSyncFinished(context: Context)

    /**
     * Submit a DB task to the dedicated `dbExecutor` and keep the Future for tracking.
     */
    protected fun submitDbTask(runnable: Runnable) {
        synchronized(dbLock) {
            dbFutures.add(dbExecutor.submit { runnable.run() })
        }
    }

    /**
     * Submit a generic task to the main `executor` and keep the Future for tracking.
     */
    protected fun submitExecutorTask(runnable: Runnable) {
        synchronized(executorLock) {
            executorFutures.add(executor.submit { runnable.run() })
        }
    }
}

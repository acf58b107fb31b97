package com.ralrilin.elrarex.tasks

import android.content.Context
import remoteconfig.RemoteManager
import app.logging2.Logger
import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.database.dao.FileDetailsDao
import com.ralrilin.elrarex.database.fileinfo.FileInfo
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.FileUtils2
import io.selvarex.commons.UpdateCallback
import java.io.File
import kotlin.jvm.internal.Ref

object FileSyncTask {
    private const val TAG = "FileSyncTask"
    /**
     * Errors accumulate during a sync run. They are handed to the result and cleared when the
     * result is delivered.
     */
    private val pendingErrors: MutableList<String> = ArrayList()

    private fun database(context: Context): FileDetailsDao {
        return ElraRexDatabase.getInstance(context).fileDetailsDao()
    }

    /**
     * This method receives the list of files to be deleted,
     * deletes the required files and then syncs back the data in the db
     *
     * @param filesToDelete list of files to be removed
     * @param callback      notified after each file has been handled.
     */
    fun deleteFiles(filesToDelete: List<FileInfo>,
        context: Context, callback: UpdateCallback?) {
        // Empty input still calls onComplete once, so a waiting SyncCompletionListener with a list
        // size of 0 finishes.
        if (filesToDelete.isEmpty()) {
            Logger.debug(TAG, "deleteFiles: no files to delete")
            callback?.onComplete()
            return
        }
        Logger.debug(TAG, "deleteFiles: files = $filesToDelete")
        for (fileInfo in filesToDelete) {
            val finalPath: File
            finalPath = File(
                FileUtils2.joinPath(fileInfo.path, fileInfo.name)
            )

            // The target is deleted first. If a local copy was saved, it is then copied back to
            // the same path and the saved copy is removed.
            FileUtils2.deleteFileRecursively(finalPath)
            val db = database(context)
            Logger.debug(TAG, "deleteFiles: File " + fileInfo + ", deletion complete")
            if (fileInfo.doesLocalCopyExist) {
                if (!FileUtils2.copyFileWithOverwrite(
                        fileInfo.localCopySavedPath,
                        FileUtils2.joinPath(fileInfo.path, fileInfo.name),
                        true
                    )
                ) {
                    Logger.debug(TAG,
                        "deleteFiles: restoring the local version of the File "
                                + fileInfo.name + " failed.")
                    // A failed restore does not stop the loop. The error is reported with the
                    // final result.
                    synchronized(pendingErrors) { pendingErrors.add("Failed to restore the local version of the file " + fileInfo.name) }
                }
                //deleting the local copy also
                FileUtils2.deleteFileRecursively(File(fileInfo.localCopySavedPath.toString()))
            }


            // The database row is cleared whether or not the delete or restore succeeded.
            db.clearFileDetails(fileInfo.fileId)
            // Called once per file. With 3 files, the listener delivers the result on the third
            // call.
            callback?.onComplete()
        }
    }

    /**
     * This method receives the files from the json payload and
     * syncs the file data with the db
     *
     * @param files    files from the json payload.
     */
    @Synchronized
    fun initBlueprintSync(context: Context?, files: List<com.ralrilin.elrarex.models.device_template.blueprint.File>?, callback: TaskResultCallback?) {
        // The callback, if present, is still notified so the caller is not left waiting.
        if (context == null || files == null || callback == null) {
            Logger.debug(TAG, "initBlueprintFileSyncTask: invalid params")
            callback?.onResult()
            return
        }
        // A remote flag that defaults to true when not set.
        val isFileSyncTaskEnabled = RemoteManager.getInstance(context).getBoolean("esper.dpc.settings.blueprintFileSyncTask", true)
        if (!isFileSyncTaskEnabled) {
            Logger.debug(TAG, "initBlueprintFileSyncTask: file sync disabled")
            callback.onResult()
            return
        }
        Logger.debug(TAG, "initBlueprintFileSyncTask: File Sync Initiated")
        val filesToDelete: MutableList<FileInfo> = ArrayList()

        //Getting the ids of all the files existing in the payload.
        val payloadFilePaths: MutableList<String?> = ArrayList(files.size)
        for (file in files) {
            // The lookup keys are the payload file_id values.
            payloadFilePaths.add(file.file_id)
        }
        //picking the matching files in the db that exist on disk
        //and deleting them.
        val dbFiles = database(context).getDownloadedFilesExcept(payloadFilePaths.filterNotNull())
        if (dbFiles != null) {
            var dbFilesToDelete: MutableList<FileInfo> = ArrayList()
            for (database_file in dbFiles) {
                // Only records whose file exists on disk are deleted. The other records stay in
                // the database.
                if (FileUtils2.doesFileExist(
                        FileUtils2.joinPath(
                            database_file.path,
                            database_file.name
                        )
                    )
                ) {
                    dbFilesToDelete.add(database_file)
                }
            }
            //for all the files to be deleted, this also has to be deleted from the db.
            Logger.debug(TAG, "initBlueprintFileSyncTask: removing $dbFilesToDelete")
            filesToDelete.addAll(dbFilesToDelete)
        }

        val countLock = Any()
        // The counter and lock are new for each sync, so overlapping runs count separately.
        val counter = Ref.IntRef()
        counter.element = 0
        deleteFiles(filesToDelete, context, SyncCompletionListener(countLock, counter, filesToDelete, callback))
    }

    class SyncCompletionListener(private val lock: Any,
                                 private val counter: Ref.IntRef, private val list: List<FileInfo>,
                                 private val callback: TaskResultCallback) : UpdateCallback {
        override fun onComplete() {
            synchronized(lock) {
                counter.element++
                Logger.debug(TAG, "complete called - Uninstall sync counter : "
                        + counter.element + " - total - " + list.size)
                // Uses >= so the empty case, with a list size of 0, completes on its first call.
                if (counter.element >= this.list.size) {
                    Logger.debug(TAG,
                        "initBlueprintFileSyncTask: files synced successfully")
                    // The result is always delivered on the main thread.
                    val errors: MutableList<String> = synchronized(pendingErrors) {
                        ArrayList<String>(pendingErrors).also { pendingErrors.clear() }
                    }
                    ExecutorUtils.runOnMainThread(object : Runnable {
                        override fun run() {
                            callback.onResult(errors)
                        }
                    })
                }
            }
        }

    }
}

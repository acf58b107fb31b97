package com.ralrilin.devicesettings

import android.content.Context
import app.logging2.Logger
import com.alviza.installer.download.ContentInfo
import com.alviza.installer.download.Download
import com.alviza.installer.download.DownloadInfoBuilder
import com.google.gson.Gson
import com.ralrilin.SelvarexApplication
import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.models.PathStatus
import com.ralrilin.elrarex.models.device_template.blueprint.File
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.selvarex_monitoring.api.ResultListener
import io.selvarex.commons.FileUtils2

/**
 * Downloads one content file of a blueprint to its destination through the app's download
 * manager (content downloads, type 7, whose stored hash lets an identical file skip the transfer)
 * and reports once to the listener: success, or the file's name with the reason. A completed file
 * is marked downloaded in the file info table, where FileSyncTask finds it once a blueprint drops it.
 */
class ContentDownloader(
    private val context: Context,
    private val file: File,
    private val listener: ResultListener
) {

    fun execute() = start()

    fun start() {
        val status = try {
            FileUtils2.verifyAndGetPathStatus(context, file.destination_path, file.destinationType)
        } catch (e: IllegalStateException) {
            PathStatus(false, file.destination_path, e.message, false)
        }
        if (status == null) {
            report(false, "cannot create ${file.destination_path}")
        } else {
            createDeferredRunnable(file, status).run()
        }
    }

    /**
     * The download for a checked destination; also run later, once the storage permission a
     * SAF destination needs has been granted.
     */
    fun createDeferredRunnable(value: Any?, status: PathStatus): Runnable = Runnable {
        val url = file.fileUrl ?: file.url
        if (!status.isSuccess || url.isNullOrEmpty()) {
            report(false, status.message ?: "no url")
            return@Runnable
        }
        val info = DownloadInfoBuilder(url, 7)
            .setPath(status.path)
            .setLocalName(file.name)
            .setMimeType(file.kind)
            .setRequiresSAF(status.requiresSAF())
            .setContentInfo(ContentInfo(file.hash ?: "", url, Gson().toJson(file)))
            .build()
        val download = SelvarexApplication.downloader.createDownload(info)
        if (download == null) {
            report(false, "download not created")
            return@Runnable
        }
        download.addListener(object : Download.DownloadObserver {
            override fun post(runnable: Runnable) {
                ExecutorUtils.runDefault(runnable)
            }

            override fun onQueued(download: Download) {}

            override fun onStarted(download: Download) {}

            override fun onStopped(download: Download) {}

            override fun onProgress(download: Download, commit: Boolean) {}

            override fun onFailed(download: Download) {
                download.removeListener(this)
                report(false, download.lastError)
            }

            override fun onCompleted(download: Download) {
                download.removeListener(this)
                ElraRexDatabase.getInstance(context).fileDetailsDao().markDownloaded(file.file_id)
                report(true, null)
            }
        })
        download.start()
    }

    private fun report(success: Boolean, reason: String?) {
        Logger.debug(TAG, "${file.name}: success = $success, reason = $reason")
        listener.onResult(success, if (success) null else "${file.name}: $reason")
    }

    private companion object {
        const val TAG = "ContentDownloader"
    }
}
